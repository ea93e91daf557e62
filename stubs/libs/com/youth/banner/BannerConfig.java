// Stand-in for the Banner library (com.youth.banner 1.4.x): the banner style constant the app uses.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}
