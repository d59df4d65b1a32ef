/*
 * Feeds a grid of media tiles through a BaseAdapter, with up to two action tiles placed before the
 * Image items. setShowPaisheAndLuxiang decides which action tiles exist, and setData puts one null
 * placeholder per enabled tile ahead of the images. getItemViewType maps each position to one of
 * four view types using the same flags. getView inflates or recycles the matching layout, binds it
 * through ImageHolder or VideoHolder, and sets every cell's height to mItemSize.
 */
package com.rensano.picker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensano.picker.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list may begin with null placeholders for the action tiles, so index 0 is not always an
     * Image.
     */
    private List<Image> mImages = new ArrayList<>();// 取决与setData

    private List<Image> mSelectedImages = new ArrayList<>();//当前已经选中的图片
    private int mItemSize;
    private long mTotalSize;

    private boolean showPaiShe;
    private boolean showLuXiang;

    public ImageGridAdapter(Context context, int columnWidth) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemSize = columnWidth;
    }

    /**
     * The first call for an item appends it and a second call removes it. List order decides the
     * badge numbers drawn by ImageHolder, so every cell is refreshed.
     */
    public void select(Image image) {
        if (mSelectedImages.contains(image)) {
            mSelectedImages.remove(image);
        } else {
            mSelectedImages.add(image);
        }

        measureTotalSize();
        notifyDataSetChanged();
    }

    /**
     * 重新计算所有选中图片的大小
     */
    private void measureTotalSize() {
        // The total is summed from zero each time, so removals need no subtraction.
        mTotalSize = 0;
        for (int i = 0; i < mSelectedImages.size(); i++) {
            mTotalSize += mSelectedImages.get(i).size;
        }
    }

    /**
     * 获取原图大小
     */
    public String getTotalSize() {
        // Rounds like DataGridAdapter: 1,572,864 bytes → "原图(1.5M)". Remainders under 1 KB are
        // dropped first.
        long origion = mTotalSize / 1024;// kb
        float origionM = origion / 1024.0f;// m

        DecimalFormat dfs = new DecimalFormat("0.0");
        String megabytes = dfs.format(origionM);
        StringBuffer sb = new StringBuffer();
        sb.append("原图(").append(megabytes).append("M)");
        return sb.toString();
    }

    /**
     * 设置是否显示拍摄和录像入口
     */
    public void setShowPaisheAndLuxiang(boolean showPaiShe, boolean showLuXiang) {
        // Call this before setData. Placeholders are inserted only in setData, while
        // getItemViewType reads these flags on every call, so the two must agree.
        this.showPaiShe = showPaiShe;
        this.showLuXiang = showLuXiang;
    }

    public void setData(List<Image> images) {
        // Any new list starts with nothing selected and a zero total. A null or empty list stops
        // right after this reset.
        mSelectedImages.clear();
        measureTotalSize();
        if (images == null || images.size() <= 0) {
            return;
        }

        mImages.clear();
        if (showPaiShe) {
            // Null entries reserve the action-tile positions. getItem returns null at those
            // positions, and both holders skip null data.
            mImages.add(null);
        }
        if (showLuXiang) {
            mImages.add(null);
        }

        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void setItemSize(int columnWidth) {
        // An unchanged width skips the refresh. A new width redraws every cell, so thumbnails
        // reload at the new override size.
        if (mItemSize == columnWidth) {
            return;
        }

        this.mItemSize = columnWidth;
        notifyDataSetChanged();
    }

    //类型
    private static final int TYPE_CAMERA_IMAGE = 0;
    private static final int TYPE_CAMERA_VIDEO = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 3;

    @Override
    public int getViewTypeCount() {
        // This must cover the four constants 0 to 3, since BaseAdapter expects each view type to
        // be below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With both flags on, positions 0 and 1 are the photo and video action tiles and the first
        // Image sits at position 2. With one flag on, only position 0 is an action tile.
        if (showPaiShe && showLuXiang) {
            if (position == 0) {
                return TYPE_CAMERA_IMAGE;
            } else if (position == 1) {
                return TYPE_CAMERA_VIDEO;
            }
        } else if (showPaiShe) {
            if (position == 0) {
                return TYPE_CAMERA_IMAGE;
            }
        } else if (showLuXiang) {
            if (position == 0) {
                return TYPE_CAMERA_VIDEO;
            }
        }

        // 其余位置按媒体类型区分
        int type = mImages.get(position).getItemType();
        // Types other than the two known values fall back to the image layout.
        if (type == Image.TYPE_IMAGE) {
            return TYPE_IMAGE;
        } else if (type == Image.TYPE_VIDEO) {
            return TYPE_VIDEO;
        } else {
            return TYPE_IMAGE;
        }
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Image getItem(int i) {
        return mImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so ids shift whenever placeholders or data change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_CAMERA_IMAGE:
                // Action tiles carry only a fixed icon, so a recycled view of the same type is
                // reused without rebinding.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_camera, viewGroup, false);
                    ImageView iv_content = convertView.findViewById(R.id.iv_content);
                    iv_content.setImageResource(R.drawable.seek_paishe);
                }
                break;
            case TYPE_CAMERA_VIDEO:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_camera, viewGroup, false);
                    ImageView iv_content = convertView.findViewById(R.id.iv_content);
                    iv_content.setImageResource(R.drawable.seek_luxiang);
                }
                break;
            case TYPE_IMAGE:
                ImageHolder imageHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_select_image, viewGroup, false);
                    imageHolder = new ImageHolder(convertView);
                } else {
                    // The holder was attached with setTag in its constructor, so a recycled view
                    // of this type returns it here.
                    imageHolder = (ImageHolder) convertView.getTag();
                }

                if (imageHolder != null) {
                    imageHolder.bindData(getItem(position));
                }
                break;
            case TYPE_VIDEO:
                VideoHolder videoHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_select_video, viewGroup, false);
                    videoHolder = new VideoHolder(convertView);
                } else {
                    videoHolder = (VideoHolder) convertView.getTag();
                }

                if (videoHolder != null) {
                    videoHolder.bindData(getItem(position));
                }
                break;
            default:
                break;
        }

        // Applies to every view type, including action tiles. The height is written back only when
        // it differs, which avoids extra layout requests.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        if (params.height != mItemSize) {// 适应大小
            params.height = mItemSize;
            convertView.setLayoutParams(params);
        }

        return convertView;
    }

    class ImageHolder {
        ImageView image;    //图片
        TextView indicator;//选中标示
        View mask;//遮盖

        ImageHolder(View view) {
            this.image = view.findViewById(R.id.image);
            this.indicator = view.findViewById(R.id.checkmark);
            this.mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bindData(final Image data) {
            if (data == null) {
                return;
            }

            // Uses the same numbering as DataGridAdapter: the badge shows the 1-based index in
            // mSelectedImages, and the mask is visible only while the item is selected.
            if (mSelectedImages.contains(data)) {
                indicator.setBackgroundResource(R.drawable.seek_select_bg);
                int num = mSelectedImages.indexOf(data) + 1;
                indicator.setText(String.valueOf(num));
                mask.setVisibility(View.VISIBLE);
            } else {
                indicator.setBackgroundResource(R.drawable.seek_unselect_bg);
                indicator.setText("");
                mask.setVisibility(View.GONE);
            }
            loadThumbnail(image, data);
        }
    }

    class VideoHolder {
        ImageView image;    //图片
        View mask;//遮盖
        TextView duration;//时间

        VideoHolder(View view) {
            this.image = view.findViewById(R.id.video);
            this.mask = view.findViewById(R.id.mask);
            this.duration = view.findViewById(R.id.time);
            view.setTag(this);
        }

        void bindData(final Image data) {
            if (data == null) {
                return;
            }

            // Video cells get only their duration text; bindData sets no selection badge.
            duration.setText(formatTimeFromProgress(data.duration));
            loadThumbnail(image, data);
        }
    }

    private void loadThumbnail(ImageView image, Image data) {
        File imageFile = new File(data.path);
        // No load starts while the width is non-positive. A later setItemSize with a positive
        // width triggers a redraw, and that redraw loads the thumbnails.
        if (mItemSize > 0) {
            Glide.with(mContext).load(imageFile)
                    .placeholder(R.drawable.default_error)
                    .error(R.drawable.default_error)
                    .override(mItemSize, mItemSize)
                    .centerCrop()
                    .into(image);
        }
    }

    /**
     * Uses the same conversion as DataGridAdapter: 59,999 ms floors to 59 s and shows "00:59",
     * while 60,000 ms shows "01:00".
     */
    private String formatTimeFromProgress(long progress) {
        progress = progress / 1000;
        long min = progress / 60;
        long sec = progress % 60;
        String minString = min < 10 ? ("0" + min) : ("" + min);
        String secString = sec < 10 ? ("0" + sec) : ("" + sec);
        return minString + ":" + secString;
    }
}
