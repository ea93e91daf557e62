// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.config.PictureMimeType).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public final static String PNG = ".png";

    public static int ofImage() {
        return 1;
    }
}
