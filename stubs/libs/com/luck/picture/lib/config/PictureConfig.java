// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.config.PictureConfig).
package com.luck.picture.lib.config;

public final class PictureConfig {
    public final static int MULTIPLE = 2;
    public final static int CHOOSE_REQUEST = 188;
}
