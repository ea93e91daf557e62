// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.PictureSelector): opens the platform image picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Only images are offered (the app passes PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    /**
     * Reads the uris the picker returned (at most maxSelectNum of the last forResult). Nothing is
     * compressed here: when the last forResult asked for compression, the picked file stands as its
     * own compressed copy (compress path = path).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel request = PictureSelectionModel.lastRequest;
        for (Uri uri : uris) {
            if (uri == null || (request != null && result.size() >= request.maxSelectNum)) {
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(uri.toString());
            if (request != null && request.compress) {
                media.setCompressPath(uri.toString());
            }
            result.add(media);
        }
        return result;
    }
}
