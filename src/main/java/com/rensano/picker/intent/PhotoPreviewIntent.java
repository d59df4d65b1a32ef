/*
 * Builds the explicit intent that opens the photo preview screen: create it with a context, call
 * the two setters for the start page and the photo paths, then start it.
 */
package com.rensano.picker.intent;

import android.content.Context;
import android.content.Intent;

import com.rensano.picker.view.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Intent aimed at PhotoPreviewActivity. Each setter only stores one extra, under the key that the
 * screen itself reads.
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    /**
     * Left unset, the preview opens on page 0, the default it reads for this extra.
     */
    public void setCurrentItem(int currentItem) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
