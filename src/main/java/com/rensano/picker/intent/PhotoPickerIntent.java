package com.rensano.picker.intent;

import android.content.Context;
import android.content.Intent;

import com.rensano.picker.view.PhotoPickerActivity;

import java.util.ArrayList;

/**
 * Intent aimed at PhotoPickerActivity. Each setter only stores one extra under a fixed key, so the
 * key strings must match what the receiving screen reads.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setMaxTotal(int total) {
        putExtra("max_select_count", total);
    }

    public void setSelectType(int type) {
        putExtra("select_type", type);
    }

    public void showCamera(boolean showPaiShe) {
        putExtra("show_camera", showPaiShe);
    }

    public void showLuxiang(boolean showLuxiang) {
        putExtra("show_filming", showLuxiang);
    }

    /**
     * 设置已经选中的图片路径
     */
    public void setSelectedPaths(ArrayList<String> imagePathis) {
        putStringArrayListExtra("default_result", imagePathis);
    }
}
