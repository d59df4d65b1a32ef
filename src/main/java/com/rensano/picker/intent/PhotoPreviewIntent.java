package com.rensano.picker.intent;

import android.content.Context;
import android.content.Intent;

import com.rensano.picker.view.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Intent aimed at PhotoPreviewActivity. Each setter only stores one extra under a fixed key, so the
 * key strings must match what the receiving screen reads.
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int currentItem) {
        putExtra("extra_current_item", currentItem);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra("extra_photos", paths);
    }
}
