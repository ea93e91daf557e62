// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.PictureSelectionModel): the builder options the app sets; forResult opens the platform picker.
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {
    /** The model whose forResult opened the picker last; obtainMultipleResult reads its options. */
    static PictureSelectionModel lastRequest;

    private final PictureSelector selector;
    int maxSelectNum = 9;
    boolean compress;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /**
     * Ignored here, like every setter but compress and maxSelectNum; the library applies each
     * option.
     */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel imageFormat(String suffixType) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        this.compress = isCompress;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int size) {
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int cropCompressQuality) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(int requestCode) {
        lastRequest = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The platform picker has no count limit; obtainMultipleResult drops uris past
        // maxSelectNum.
        if (maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
