// Stand-in for Umeng's statistics SDK set-up (com.umeng.umsdk:common): the served 9.5.2 jar fails
// bytecode verification under Robolectric, and the statistics service is not rebuilt here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /** Records nothing: no statistics are sent from this machine. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
