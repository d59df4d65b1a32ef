/*
 * Binds a list of Image entities to a grid through the multi-item quick adapter, picking an image
 * or video cell layout from each item's type. convert hands each cell to bindImage or bindVideo,
 * which load a Glide thumbnail of mItemSize pixels and set the cell container's height to match.
 * Selection lives in mSelectedImages: select toggles an item, rebuilds mTotalSize and redraws
 * every cell, so each selected image shows its 1-based position in selection order.
 */
package com.rensano.picker.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensano.picker.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DataGridAdapter extends BaseMultiItemQuickAdapter<Image, BaseViewHolder> {

    /**
     * The index in this list is the badge number, and lookups go through Image.equals, which
     * compares paths ignoring case.
     */
    private List<Image> mSelectedImages = new ArrayList<>();//当前已经选中的图片
    private int mItemSize;
    private long mTotalSize;

    /**
     * columnWidth is used both as the Glide override size and as the cell height.
     */
    public DataGridAdapter(int columnWidth) {
        super(new ArrayList<Image>());
        mItemSize = columnWidth;
        addItemType(Image.TYPE_IMAGE, R.layout.item_select_image);
        addItemType(Image.TYPE_VIDEO, R.layout.item_select_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, Image item) {
        switch (helper.getItemViewType()) {
            case Image.TYPE_IMAGE:
                bindImage(helper, item);
                break;
            case Image.TYPE_VIDEO:
                bindVideo(helper, item);
                break;
            default:
                break;
        }
    }

    private void bindImage(BaseViewHolder helper, Image item) {
        File imageFile = new File(item.path);
        ImageView image = helper.getView(R.id.image);
        Glide.with(mContext).load(imageFile).asBitmap()
                .placeholder(R.drawable.default_error)//占位图片
                .error(R.drawable.default_error)//错误图片
                .override(mItemSize, mItemSize)
                .centerCrop()
                .into(image);
        helper.addOnClickListener(R.id.image);

        // Badges are renumbered on every bind. For example, with A, B and C selected, deselecting
        // A makes B show 1 and C show 2.
        if (mSelectedImages.contains(item)) {// 设置选中状态
            helper.setBackgroundRes(R.id.checkmark, R.drawable.seek_select_bg);
            int num = mSelectedImages.indexOf(item) + 1;
            helper.setText(R.id.checkmark, String.valueOf(num));
            helper.setGone(R.id.mask, true);
        } else {
            helper.setBackgroundRes(R.id.checkmark, R.drawable.seek_unselect_bg);
            helper.setText(R.id.checkmark, "");
            helper.setGone(R.id.mask, false);
        }

        View container = helper.getView(R.id.image_container);
        container.setPadding(5, 5, 5, 5);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Layout params are written back only when the height differs, which avoids a layout
        // request on every bind.
        if (params.height != mItemSize) {// 适应大小
            params.height = mItemSize;
            container.setLayoutParams(params);
        }
    }

    private void bindVideo(BaseViewHolder helper, Image item) {
        File imageFile = new File(item.path);
        ImageView image = helper.getView(R.id.video);
        // With a non-positive width no thumbnail is requested here, while bindImage always loads
        // one.
        if (mItemSize > 0) {
            Glide.with(mContext).load(imageFile).asBitmap()
                    .placeholder(R.drawable.default_error)
                    .error(R.drawable.default_error)
                    .override(mItemSize, mItemSize)
                    .centerCrop()
                    .into(image);
        }
        helper.setText(R.id.time, formatTimeFromProgress(item.duration));
        helper.addOnClickListener(R.id.video);

        View container = helper.getView(R.id.video_container);
        container.setPadding(5, 5, 5, 5);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params.height != mItemSize) {// 适应大小
            params.height = mItemSize;
            container.setLayoutParams(params);
        }
    }

    /**
     * Converts milliseconds to mm:ss, dropping partial seconds: 125,500 ms gives 125 s, min 2 and
     * sec 5, so "02:05". Minutes are not capped, so 6,000,000 ms gives "100:00".
     */
    private String formatTimeFromProgress(long progress) {
        progress = progress / 1000;
        long min = progress / 60;
        long sec = progress % 60;
        String minString = min < 10 ? ("0" + min) : ("" + min);
        String secString = sec < 10 ? ("0" + sec) : ("" + sec);
        return minString + ":" + secString;
    }

    /**
     * 获取原图大小
     */
    public String getTotalSize() {
        // Bytes are floored to whole KB before dividing. For example, 2,100,000 bytes is 2050 KB,
        // about 2.002 MB, shown as "原图(2.0M)". With nothing selected the label reads "原图(0.0M)".
        long origion = mTotalSize / 1024;// kb
        float origionM = origion / 1024.0f;// m

        DecimalFormat dfs = new DecimalFormat("0.0");
        String megabytes = dfs.format(origionM);
        StringBuffer sb = new StringBuffer();
        sb.append("原图(").append(megabytes).append("M)");
        return sb.toString();
    }

    /**
     * 重新计算所有选中图片的大小
     */
    private void measureTotalSize() {
        mTotalSize = 0;
        for (int i = 0; i < mSelectedImages.size(); i++) {
            mTotalSize += mSelectedImages.get(i).size;
        }
    }

    public void select(Image image) {
        // A new pick is appended to the end, so it gets the next badge number.
        if (mSelectedImages.contains(image)) {
            mSelectedImages.remove(image);
        } else {
            mSelectedImages.add(image);
        }

        measureTotalSize();
        // A full refresh is needed because removing one item changes the badge numbers of every
        // item selected after it.
        notifyDataSetChanged();
    }

}
