/*
 * Shows a grid of the device's images, videos or both, read from the media store, and returns the
 * paths the user picked. onCreate builds the views, reads the extras and starts one or two cursor
 * loaders, then attaches the click listeners. The shared loader callback merges rows from each
 * loader into mDataList, sorts them newest first and hands them to the adapter, which then marks
 * the caller's default picks once. resultList holds the picked paths; grid clicks, the preview
 * button and the done button all read it, and complete returns it. Optional header cells start the
 * system camera or video recorder, and a photo taken with the camera is added to the media store
 * and to the top of the grid.
 */
package com.rensano.picker.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensano.picker.R;
import com.rensano.picker.intent.PhotoPreviewIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PhotoPickerActivity extends AppCompatActivity {
    private Context mCxt;
    public final static String TAG = PhotoPickerActivity.class.getName();
    /**
     * Intent extra keys the caller uses to set the pick limit, the media type, the two header
     * cells and the paths already picked.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_TYPE = "select_type";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SHOW_FILMING = "show_filming";

    /**
     * Values for EXTRA_SELECT_TYPE; any other value starts no loader, so the grid stays empty.
     */
    public static final int SELECT_TYPE_IMAGE = 2;
    public static final int SELECT_TYPE_VIDEO = 3;
    public static final int SELECT_TYPE_ALL = 4;

    /**
     * Pick limit used when the caller passes no EXTRA_SELECT_COUNT.
     */
    public static final int DEFAULT_MAX_TOTAL = 9;

    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Picked paths in the order they were picked, without duplicates; this list is the activity's
     * result.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Rows from both loaders merged into one list, newest first, which the adapter shows.
     */
    private ArrayList<Image> mDataList = new ArrayList<>();

    /**
     * Loader ids; onLoadFinished uses them both to choose the projection and to know which rows to
     * replace.
     */
    private static final int LOADER_IMAGE = 0;
    private static final int LOADER_VIDEO = 1;

    private RecyclerView mDataRlv;
    private Button btnPreview;
    private Button mBtnDone;
    private CheckBox mCheckBox;
    private TextView mTotalSize;
    /**
     * Maximum number of picks, shown in the done button as the second count.
     */
    private int mDesireImageCount;

    /**
     * Set when each loader has delivered once; in SELECT_TYPE_ALL mode the grid is filled only
     * after both are set.
     */
    private boolean imageLoad;
    private boolean videoLoad;
    private int selectType;

    private Toolbar mToolbar;

    private TextView mTitle;
    private TextView mSave;
    /**
     * Set from EXTRA_SHOW_CAMERA and EXTRA_SHOW_FILMING; each true flag adds one header cell.
     */
    private boolean showPaishe;
    private boolean showLuxiang;
    private boolean isOriginal;//是否为原图
    private View mCameraView;
    private View mFilmingView;
    /**
     * Cell width and height in pixels, computed once in initDatas and used by both header cells
     * and the adapter.
     */
    private int mItemSize;
    private DataGridAdapter mAdapter;
    /**
     * Makes selectDefaultImages run only once, so later reloads don't toggle the defaults off
     * again.
     */
    private boolean defaultImagesShown;

    /**
     * Target file for the camera photo, set in showCameraAction and read in onActivityResult.
     */
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        setContentView(R.layout.activity_photopicker);
        // The order matters: initDatas sets text on views that initViews finds, and initEvent
        // attaches listeners to the adapter that initDatas creates.
        initViews();
        initDatas();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen, and its result needs the file again.
        outState.putSerializable("file", file);
    }

    private void initViews() {
        mCxt = this;
        //title bar
        mToolbar = findViewById(R.id.toolBar);
        mToolbar.setNavigationIcon(R.drawable.user_setting_back_icon);

        mTitle = findViewById(R.id.toolbar_title);
        mSave = findViewById(R.id.toolbar_right);

        mDataRlv = findViewById(R.id.rlv);
        // The column count comes from getNumColumns, which is also used for the cell size, so the
        // cells fill the screen width.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, getNumColumns());
        mDataRlv.setLayoutManager(manager);


        btnPreview = findViewById(R.id.btnPreview);

        mTotalSize = findViewById(R.id.total_size);
        mBtnDone = findViewById(R.id.btn_sure);

        mCheckBox = findViewById(R.id.checkbox);
    }

    private View getCameraView() {
        // Inflated with no parent, so it gets explicit square layout params of the computed cell
        // size.
        mCameraView = LayoutInflater.from(this).inflate(R.layout.item_camera, null);
        ImageView imageView = mCameraView.findViewById(R.id.iv_content);
        imageView.setImageResource(R.drawable.seek_paishe);
        mCameraView.setPadding(5, 5, 5, 5);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        mCameraView.setLayoutParams(layoutParams);
        mCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera with a fresh output file; the result comes back as request
                // 5223.
                showCameraAction();
            }
        });
        return mCameraView;
    }

    private View getFilmingView(){
        // Built like the camera cell, but with the recorder icon and a click that starts video
        // capture.
        mFilmingView = LayoutInflater.from(this).inflate(R.layout.item_camera, null);
        ImageView imageView = mFilmingView.findViewById(R.id.iv_content);
        imageView.setImageResource(R.drawable.seek_luxiang);
        mFilmingView.setPadding(5, 5, 5, 5);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        mFilmingView.setLayoutParams(layoutParams);
        mFilmingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilmingAction();
            }
        });
        return mFilmingView;
    }

    private void initDatas() {

        mTitle.setText("相机胶卷");
        mSave.setVisibility(View.VISIBLE);
        mSave.setText("取消");

        // Defaults to SELECT_TYPE_ALL, which starts both loaders; their results are merged in
        // onLoadFinished.
        selectType = getIntent().getIntExtra(EXTRA_SELECT_TYPE, SELECT_TYPE_ALL);

        showPaishe = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        showLuxiang = getIntent().getBooleanExtra(EXTRA_SHOW_FILMING, false);

        //loading
        if (selectType == SELECT_TYPE_IMAGE) {
            getSupportLoaderManager().initLoader(LOADER_IMAGE, null, mLoaderCallback);
        } else if (selectType == SELECT_TYPE_VIDEO) {
            getSupportLoaderManager().initLoader(LOADER_VIDEO, null, mLoaderCallback);
        } else if (selectType == SELECT_TYPE_ALL) {
            getSupportLoaderManager().initLoader(LOADER_IMAGE, null, mLoaderCallback);
            getSupportLoaderManager().initLoader(LOADER_VIDEO, null, mLoaderCallback);
        }

        // The cell size must be known before the adapter and the header views are built, since
        // both take it.
        mItemSize = getItemImageWidth();
        // The limit has to be read before refreshActionStatus, which shows it in the done button.
        mDesireImageCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX_TOTAL);
        ArrayList<String> defaultSelected = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaultSelected != null) {
            // Paths picked earlier count toward the limit and the done button at once; their cells
            // are marked only after the data loads.
            resultList.addAll(defaultSelected);
        }
        mAdapter = new DataGridAdapter(mItemSize);
        mAdapter.setHeaderViewAsFlow(true);
        mDataRlv.setAdapter(mAdapter);
        refreshActionStatus();
        setTotalSize(mAdapter.getTotalSize());

        // The camera header is added first, so it sits before the filming header when both are
        // shown.
        if (showPaishe) {
            mAdapter.addHeaderView(getCameraView());
        }

        if(showLuxiang){
            mAdapter.addHeaderView(getFilmingView());
        }
    }

    private void initEvent() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Image cells toggle the pick; a video cell opens a video preview instead and is
                // never added to resultList.
                Image image = mAdapter.getItem(position);
                int type = image.getItemType();
                if (type == Image.TYPE_IMAGE) {
                    selectImageFromGrid(image);
                } else if (type == Image.TYPE_VIDEO) {
                    // A video can't be previewed while any image is picked; the user sees a toast
                    // and nothing opens.
                    if (resultList.size() > 0) {
                        Toast.makeText(mCxt, R.string.msg_image_video_choose, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Intent intent = new Intent(PhotoPickerActivity.this, VideoPreViewActivity.class);
                        intent.putExtra(VideoPreViewActivity.EXTRA_VIDEO_PATH, image.path);
                        startActivity(intent);
                    }
                }
            }
        });
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the picked paths, starting from the first one.
                PhotoPreviewIntent intent = new PhotoPreviewIntent(mCxt);
                intent.setCurrentItem(0);
                intent.setPhotoPaths(resultList);
                startActivityForResult(intent, 99);
            }
        });
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the original-size choice in isOriginal and swaps the box's icon to match.
                isOriginal = isChecked;
                if(isChecked){
                    mCheckBox.setButtonDrawable(R.drawable.picker_original);
                } else {
                    mCheckBox.setButtonDrawable(R.drawable.seek_unselect_bg);
                }
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult, here and on the back arrow, leaves the caller with
                // RESULT_CANCELED.
                PhotoPickerActivity.this.finish();
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerActivity.this.finish();
            }
        });

    }

    /**
     * Adds the path only if it is absent, so a second call with the same path does not add a
     * duplicate; the button state is refreshed either way.
     */
    public void onImageSelected(String path) {
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // update UI
        refreshActionStatus();
    }

    /**
     * Removing a path that is absent does nothing, but the button state is still refreshed.
     */
    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        refreshActionStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so a photo the user discarded adds no record.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5223://picture capture
                    // The file field is set by showCameraAction before the camera starts, and kept
                    // in the saved state; the record is only added when the camera wrote the file.
                    if (file.exists()){
                        long size = file.length();
                        String storageState = Environment.getExternalStorageState();
                        ContentValues values = new ContentValues();
                        // 拍摄时间就是当前时间，结果是时间戳类型，并不是某个格式的时间
                        long date = System.currentTimeMillis() / 1000;
                        String path = file.getAbsolutePath();
                        String name = file.getName();

                        values.put(MediaStore.Images.ImageColumns.DATA, path);
                        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                        values.put(MediaStore.Images.ImageColumns.SIZE, size);
                        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, date);
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                        // When external storage is not mounted, the record goes to the internal
                        // media table instead.
                        if(Environment.MEDIA_MOUNTED.equals(storageState)){
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

                        }else {
                            getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,values);
                        }

                        Image image = new Image(path,name,date,size);
                        // The new photo is placed at the front of the grid, where the newest-first
                        // order would put it.
                        mAdapter.addData(0,image);
                    }
                    break;

                default:
                    break;
            }
        }
        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //展示照相机界面
    private void showCameraAction() {

        // 跳转到系统照相机，并通过FileProvider把保存结果的地址传递给相机程序
        String storage = Environment.getExternalStorageDirectory()+File.separator+"images";
        // The name is the current time in milliseconds, so each capture gets a new file.
        String fileName = new Date().getTime()+".png";

        file = new File(storage,fileName);
        // The folder is created first, since the camera app writes the file but does not create
        // its parent.
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        Uri imageUri = FileProvider.getUriForFile(this, "com.picker.fileprovider", file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent,5223);
    }
    //展示摄像机
    private void showFilmingAction(){
        // Started without a result request, so nothing recorded here is added to the grid.
        startActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
    }

    /**
     * A click toggles the pick: a picked path is removed, otherwise it is added if the limit
     * allows.
     */
    private void selectImageFromGrid(Image image) {
        if (image != null) {
            // multi选择状态
            if (resultList.contains(image.path)) {
                // The path is removed here first, so onImageUnselected finds nothing more to
                // remove and only refreshes the buttons.
                resultList.remove(image.path);
                onImageUnselected(image.path);
            } else {
                // 判断选择数量问题
                if (mDesireImageCount == resultList.size()) {
                    Toast.makeText(mCxt, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                resultList.add(image.path);
                // The path is already in the list, so onImageSelected skips adding it again and
                // only refreshes the buttons.
                onImageSelected(image.path);
            }
            // The adapter's own selection is toggled too, and the size label is updated from it.
            mAdapter.select(image);
            setTotalSize(mAdapter.getTotalSize());
        }
    }


    /**
     * Marks the loaded cells whose paths the caller handed in as picked, in the order of resultList.
     * Runs on the first fill only: the adapter keeps its picks across reloads, and select toggles.
     */
    private void selectDefaultImages() {
        if (defaultImagesShown) {
            return;
        }
        defaultImagesShown = true;
        for (String path : resultList) {
            // The lookup uses a probe Image built from the path alone; paths not in the loaded
            // rows are skipped and stay in resultList unmarked.
            int index = mDataList.indexOf(new Image(path, null, 0, 0));
            if (index >= 0) {
                mAdapter.select(mDataList.get(index));
            }
        }
        setTotalSize(mAdapter.getTotalSize());
    }

    private void setTotalSize(String totalSize) {
        mTotalSize.setText(totalSize);
    }


    private void refreshActionStatus() {
        // Drops the first entry equal to this value before counting, so it never shows in the
        // button or enables preview.
        if (resultList.contains("000000")){
            resultList.remove("000000");
        }
        // The button shows picked versus limit, e.g. 2 of 9; preview is enabled only when at least
        // one path is picked.
        String text = getString(R.string.done_with_count, resultList.size(), mDesireImageCount);
        mBtnDone.setText(text);
        boolean hasSelected = resultList.size() > 0;
        btnPreview.setEnabled(hasSelected);
    }

    /**
     * 图片和视频加载器
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Columns are read by their index in these arrays: 0 path, 1 name, 2 date added, 4 size,
        // and 5 duration for videos; index 3 is not read.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE};

        private final String[] VIDEO_PROJECTION = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Both queries sort by date added, newest first; an unknown id gets no loader.
            if (id == LOADER_IMAGE) {
                return new CursorLoader(mCxt,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        null,
                        null,
                        IMAGE_PROJECTION[2] + " DESC");
            } else if (id == LOADER_VIDEO) {
                return new CursorLoader(mCxt,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        null,
                        null,
                        VIDEO_PROJECTION[2] + " DESC");
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The flag is set even when the cursor is null, so in SELECT_TYPE_ALL mode the other
            // loader can still fill the grid.
            int id = loader.getId();
            if (id == LOADER_IMAGE) {
                imageLoad = true;
            } else if (id == LOADER_VIDEO) {
                videoLoad = true;
            }
            if (data != null) {
                // A reload replaces this loader's earlier rows instead of adding to them.
                for (int i = mDataList.size() - 1; i >= 0; i--) {
                    // Only rows of this loader's type are removed, so images stay while the video
                    // loader reloads and the reverse.
                    if (mDataList.get(i).getItemType() == (id == LOADER_IMAGE ? Image.TYPE_IMAGE : Image.TYPE_VIDEO)) {
                        mDataList.remove(i);
                    }
                }
                int count = data.getCount();
                if (count > 0) {
                    data.moveToFirst();
                    do {
                        Image image = null;
                        if (id == LOADER_IMAGE) {
                            String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                            String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                            long size = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                            image = new Image(path, name, dateTime, size);
                        } else if (id == LOADER_VIDEO) {
                            String path = data.getString(data.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                            String name = data.getString(data.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                            long size = data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));
                            // Duration is read as an int and widened to long.
                            long duration = data.getInt(data.getColumnIndexOrThrow(VIDEO_PROJECTION[5]));
                            image = new Image(path, name, dateTime, size, duration);
                        }
                        mDataList.add(image);
                    } while (data.moveToNext());
                    // The merged list is re-sorted by time, newest first, so images and videos
                    // interleave by date.
                    Collections.sort(mDataList, new Comparator<Image>() {
                        @Override
                        public int compare(Image lhs, Image rhs) {
                            return (int) (rhs.time - lhs.time);
                        }
                    });
                }

                if (selectType == SELECT_TYPE_ALL) {
                    // In SELECT_TYPE_ALL mode the first loader to finish only fills mDataList; the
                    // adapter gets the list when the second one finishes.
                    if (imageLoad && videoLoad) {
                        mAdapter.replaceData(mDataList);
                        selectDefaultImages();
                    }
                } else {
                    mAdapter.replaceData(mDataList);
                    selectDefaultImages();
                }
                // The cursor stays open: its loader closes it, and may deliver it again.
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };



    private int getNumColumns(){
        // Screen width in inches, truncated: 1080 px at 480 dpi gives 2, raised to the minimum of
        // 3; 1440 px at 320 dpi gives 4.
        int numColumns = getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().densityDpi;
        if(numColumns<3){
            numColumns = 3;
        }

        return numColumns;
    }
    // 每个条目的宽度（像素）
    private int getItemImageWidth() {
        int columnSpace = 5;// 列间距
        int numColumns = getNumColumns();

        int imageMaxSize = getResources().getDisplayMetrics().widthPixels;
        // Width left after the gaps, split evenly: 1080 px with 3 columns gives (1080 - 10) / 3 =
        // 356 px.
        return (imageMaxSize - columnSpace * (numColumns - 1)) / numColumns;
    }


    private void complete() {
        Intent result = new Intent();
        // Returns the picked image paths in pick order; videos never appear, as they are not added
        // to resultList.
        result.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, result);
        finish();
    }


}
