/*
 * Builds the launch Intent for PhotoPickerActivity. A caller creates it with a Context, calls any
 * of the setters in any order, and then starts it. Calling the same setter twice overwrites the
 * earlier value, because each setter writes a single key.
 */
package com.rensano.picker.intent;

import android.content.Context;
import android.content.Intent;

import com.rensano.picker.view.PhotoPickerActivity;

import java.util.ArrayList;

/**
 * Intent aimed at PhotoPickerActivity. Each setter only stores one extra, under the key that the
 * screen itself reads.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, total);
    }

    public void setSelectType(int type) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_TYPE, type);
    }

    public void showCamera(boolean showPaiShe) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showPaiShe);
    }

    public void showLuxiang(boolean showLuxiang) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_FILMING, showLuxiang);
    }

    /**
     * 设置已经选中的图片路径
     */
    public void setSelectedPaths(ArrayList<String> imagePaths) {
        // The paths are stored as a string ArrayList extra, which the screen reads back as the
        // initial selection.
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, imagePaths);
    }
}
