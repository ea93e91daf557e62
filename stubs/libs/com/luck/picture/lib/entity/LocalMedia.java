// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.entity.LocalMedia): one picked image.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * Derived from compressPath here; the library keeps a separate flag.
     */
    public boolean isCompressed() {
        return compressPath != null;
    }
}
