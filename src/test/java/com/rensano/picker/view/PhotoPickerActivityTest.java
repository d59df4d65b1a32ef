/*
 * Drives PhotoPickerActivity end to end under Robolectric against a fake media store holding two
 * images and one video. setUp registers and fills the store before each test builds a
 * PhotoPickerIntent. The helpers open the picker and poll until its loaders have filled the
 * RecyclerView grid, then tap cells by adapter position and read badges, labels and drawables. The
 * tests cover type filters and order, picking and its limit, preview, video playback, results,
 * cancel, the camera tiles, rotation and restore from saved state.
 */
package com.rensano.picker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rensano.picker.R;
import com.rensano.picker.intent.PhotoPickerIntent;
import com.rensano.picker.stub.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {
    /**
     * The dates in setUp order the grid newest first as B (300), V (200), A (100), so position 0
     * is B, 1 is V and 2 is A in the tests below.
     */
    private static final String A = "/sdcard/DCIM/a.jpg";
    private static final String B = "/sdcard/DCIM/b.jpg";
    private static final String V = "/sdcard/DCIM/v.mp4";

    /**
     * Rebuilt for each test, which sets its own options before opening.
     */
    private PhotoPickerIntent intent;

    @Before
    public void setUp() {
        // Makes MediaStore URIs resolve to the fake provider; this has to happen before the
        // inserts below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A is 1048576 bytes (1.0M) and B 524288 (0.5M), so picking both shows 1.5M.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, A, 100, 1048576, null);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, B, 300, 524288, null);
        // The video's duration of 125000 ms is shown in its cell as 02:05; images pass a null
        // duration.
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, V, 200, 4096, 125000L);
        intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts through the content resolver as the device would, so the provider's change notice
     * also reaches a picker already open.
     */
    private static void addMedia(Uri uri, String path, long date, long size, Long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /**
     * Runs everything posted to the main looper, such as loader results and the effects of a
     * click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker and waits for the media store's rows to fill the grid. */
    private static PhotoPickerActivity open(Intent intent, int cells) throws InterruptedException {
        // setup runs create, start and resume, which starts the loaders; their rows arrive later,
        // hence the wait.
        return await(Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get(), cells);
    }

    /** Waits until the grid holds the given number of cells, and fails if it holds more. */
    private static PhotoPickerActivity await(PhotoPickerActivity activity, int cells) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rlv);
        // Loaders work off the main thread, so the loop sleeps and drains the main looper until
        // enough cells appear or ten seconds pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (grid.getAdapter().getItemCount() < cells && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        // One last drain so an extra cell still on its way is counted; the equality then fails on
        // too many as well as too few.
        idle();
        assertEquals(cells, grid.getAdapter().getItemCount());
        return activity;
    }

    /**
     * Taps A (position 2) before B (position 0), so the pick order A, B differs from the grid
     * order B, A.
     */
    private PhotoPickerActivity openWithAThenBPicked() throws InterruptedException {
        PhotoPickerActivity activity = open(intent, 3);
        tap(activity, 2, R.id.image);
        tap(activity, 0, R.id.image);
        return activity;
    }

    private static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rlv);
        // The position must have a laid-out holder, or this throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int position, int viewId) {
        cell(activity, position).findViewById(viewId).performClick();
        // Idles after the click so posted updates have reached the views before the caller reads
        // them.
        idle();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * The badge text is the cell's 1-based rank in the pick order, or empty when it is not picked.
     */
    private static String badgeOf(Activity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.checkmark)).getText().toString();
    }

    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static ArrayList<String> paths(Activity activity) {
        DataGridAdapter adapter = (DataGridAdapter) ((RecyclerView) activity.findViewById(R.id.rlv)).getAdapter();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            paths.add(adapter.getItem(i).path);
        }
        return paths;
    }

    @Test
    public void opensWithTitleCancelAndEmptyPick() throws Exception {
        PhotoPickerActivity activity = open(intent, 3);
        assertEquals("相机胶卷", text(activity, R.id.toolbar_title));
        assertEquals("取消", text(activity, R.id.toolbar_right));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_right).getVisibility());
        // 9 is the limit when the intent sets none.
        assertEquals(activity.getString(R.string.done_with_count, 0, 9), text(activity, R.id.btn_sure));
        assertFalse(activity.findViewById(R.id.btnPreview).isEnabled());
        assertEquals("原图(0.0M)", text(activity, R.id.total_size));
    }

    @Test
    public void loadsBySelectTypeNewestFirst() throws Exception {
        // Each filter must give exactly the matching rows, newest first: two images, then one
        // video.
        intent.setSelectType(PhotoPickerActivity.SELECT_TYPE_IMAGE);
        assertEquals(Arrays.asList(B, A), paths(open(intent, 2)));
        intent.setSelectType(PhotoPickerActivity.SELECT_TYPE_VIDEO);
        assertEquals(Arrays.asList(V), paths(open(intent, 1)));

        intent.setSelectType(PhotoPickerActivity.SELECT_TYPE_ALL);
        PhotoPickerActivity activity = open(intent, 3);
        // With both types the rows merge by date: B at 300, V at 200, A at 100.
        assertEquals(Arrays.asList(B, V, A), paths(activity));
        assertEquals(R.drawable.default_error, drawableRes(cell(activity, 0).findViewById(R.id.image)));
        assertEquals("02:05", ((TextView) cell(activity, 1).findViewById(R.id.time)).getText().toString());

        // A rotation hands the loaders' cursors to the new screen again.
        ActivityController<PhotoPickerActivity> controller = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        await(controller.get(), 3);
        // recreate destroys and rebuilds the screen; the new one must refill to the same three
        // rows in the same order.
        assertEquals(Arrays.asList(B, V, A), paths(await(controller.recreate().get(), 3)));
    }

    @Test
    public void tapsPickAndUnpickImages() throws Exception {
        PhotoPickerActivity activity = open(intent, 3);
        // B then A: badge 1 at position 0 and 2 at position 2, and 0.5M plus 1.0M gives 1.5M.
        tap(activity, 0, R.id.image);
        tap(activity, 2, R.id.image);
        assertEquals("1", badgeOf(activity, 0));
        assertEquals("2", badgeOf(activity, 2));
        assertEquals(View.VISIBLE, cell(activity, 2).findViewById(R.id.mask).getVisibility());
        assertEquals(activity.getString(R.string.done_with_count, 2, 9), text(activity, R.id.btn_sure));
        assertEquals("原图(1.5M)", text(activity, R.id.total_size));
        assertTrue(activity.findViewById(R.id.btnPreview).isEnabled());

        // Unpicking B moves A from 2 to 1 and drops 0.5M, leaving 1.0M.
        tap(activity, 0, R.id.image);
        assertEquals("", badgeOf(activity, 0));
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.mask).getVisibility());
        assertEquals("1", badgeOf(activity, 2));
        assertEquals("原图(1.0M)", text(activity, R.id.total_size));
        // With the last pick gone, the count returns to 0 and preview is disabled again.
        tap(activity, 2, R.id.image);
        assertEquals(activity.getString(R.string.done_with_count, 0, 9), text(activity, R.id.btn_sure));
        assertFalse(activity.findViewById(R.id.btnPreview).isEnabled());
    }

    @Test
    public void limitRefusesAnotherPick() throws Exception {
        // With a limit of 1 the second tap only shows the limit toast: A stays unpicked and the
        // count stays at 1 of 1.
        intent.setMaxTotal(1);
        PhotoPickerActivity activity = open(intent, 3);
        tap(activity, 0, R.id.image);
        tap(activity, 2, R.id.image);
        assertEquals(activity.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("", badgeOf(activity, 2));
        assertEquals(activity.getString(R.string.done_with_count, 1, 1), text(activity, R.id.btn_sure));
    }

    @Test
    public void videoTapPreviewsOnlyWithNoImagePicked() throws Exception {
        PhotoPickerActivity activity = open(intent, 3);
        // With nothing picked, tapping the video view opens the player for V's path.
        tap(activity, 1, R.id.video);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(V, started.getStringExtra(VideoPreViewActivity.EXTRA_VIDEO_PATH));
        // Builds the player from the intent that was sent to check it takes that path and plays at
        // once.
        VideoPreViewActivity player = Robolectric.buildActivity(VideoPreViewActivity.class, started).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(V, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // Once an image is picked, a video tap only shows a toast and starts nothing.
        tap(activity, 0, R.id.image);
        tap(activity, 1, R.id.video);
        assertEquals(activity.getString(R.string.msg_image_video_choose), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewShowsThePickedPhotos() throws Exception {
        PhotoPickerActivity activity = openWithAThenBPicked();
        // The preview gets the picks in pick order A, B, not grid order, and opens at page 0.
        activity.findViewById(R.id.btnPreview).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), started.getComponent().getClassName());

        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, started).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList(A, B), started.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));
        // The first page is attached by setup and already holds a drawable.
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void doneReturnsThePathsInPickOrder() throws Exception {
        PhotoPickerActivity activity = openWithAThenBPicked();
        // Done finishes with RESULT_OK and the paths in pick order.
        activity.findViewById(R.id.btn_sure).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(A, B),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT));
    }

    @Test
    public void cancelAndBackCloseWithNoResult() throws Exception {
        PhotoPickerActivity activity = open(intent, 3);
        tap(activity, 0, R.id.image);
        // Even with a pick made, cancel returns no result data.
        activity.findViewById(R.id.toolbar_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        activity = open(intent, 3);
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        // The navigation button has no id but is an ImageView, so it is found by type; clicking it
        // must close the screen with no result.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void originalCheckboxSwitchesItsIcon() throws Exception {
        PhotoPickerActivity activity = open(intent, 3);
        CheckBox checkBox = activity.findViewById(R.id.checkbox);
        // Each click switches the button drawable: picker_original when checked, seek_unselect_bg
        // when not.
        checkBox.performClick();
        assertEquals(R.drawable.picker_original, shadowOf(checkBox.getButtonDrawable()).getCreatedFromResId());
        checkBox.performClick();
        assertEquals(R.drawable.seek_unselect_bg, shadowOf(checkBox.getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraTileRecordsTheNewPhotoFirst() throws Exception {
        // Storage is marked mounted because the photo is expected under its images folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        intent.showCamera(true);
        ActivityController<PhotoPickerActivity> controller = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        // The camera tile sits ahead of the three rows, so there are four cells and the rows move
        // to positions 1 to 3.
        PhotoPickerActivity activity = await(controller.get(), 4);
        assertEquals(R.drawable.seek_paishe, drawableRes(cell(activity, 0).findViewById(R.id.iv_content)));
        cell(activity, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.picker.fileprovider", output.getAuthority());
        // The file is found from the URI's last segment, which must match the name the picker gave
        // it.
        File photo = new File(Environment.getExternalStorageDirectory(), "images/" + output.getLastPathSegment());
        assertTrue(output.getLastPathSegment().endsWith(".png"));

        // The system ends the picker while the camera runs, and brings it back from its saved state.
        Bundle saved = new Bundle();
        // The restored screen must still know the photo's path, since the camera result below goes
        // to it, not to the first one.
        controller.pause().stop().saveInstanceState(saved).destroy();
        activity = await(Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup(saved).get(), 4);
        // A change in the media store reloads the grid: one cell per row, the pick kept.
        tap(activity, 3, R.id.image);
        // A was picked at position 3; c.jpg has the newest date, 400, so after the reload it comes
        // first and A moves to position 4.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/c.jpg", 400, 1, null);
        await(activity, 5);
        assertEquals("1", badgeOf(activity, 4));

        // 2048 zero bytes stand for the camera's output, giving the picker a real size to record.
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[2048]);
        out.close();
        // DATE_ADDED is in seconds, so the recorded value must fall between this floor and the
        // time after the result is handled.
        long now = System.currentTimeMillis() / 1000;
        // The result is sent directly; the picker must put the new photo first in the grid and add
        // a row for it to the store.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
        idle();
        RecyclerView grid = activity.findViewById(R.id.rlv);
        assertEquals(photo.getAbsolutePath(), ((DataGridAdapter) grid.getAdapter()).getItem(0).path);
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED},
                MediaStore.Images.Media.DATA + "=?", new String[]{photo.getAbsolutePath()}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2048, cursor.getLong(0));
        assertTrue(cursor.getLong(1) >= now && cursor.getLong(1) <= System.currentTimeMillis() / 1000);
        cursor.close();
    }

    @Test
    public void filmingTileStartsTheVideoRecorder() throws Exception {
        intent.showCamera(true);
        intent.showLuxiang(true);
        // Camera tile at 0 and recording tile at 1, ahead of the three rows, make five cells.
        PhotoPickerActivity activity = open(intent, 5);
        assertEquals(R.drawable.seek_luxiang, drawableRes(cell(activity, 1).findViewById(R.id.iv_content)));
        cell(activity, 1).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void prePickedPathsOpenPicked() throws Exception {
        // 000000 has no row, so only A and B count, numbered in the given order: A 1 at position
        // 2, B 2 at position 0.
        intent.setSelectedPaths(new ArrayList<>(Arrays.asList(A, B, "000000")));
        PhotoPickerActivity activity = open(intent, 3);
        assertEquals(activity.getString(R.string.done_with_count, 2, 9), text(activity, R.id.btn_sure));
        assertEquals("2", badgeOf(activity, 0));
        assertEquals("1", badgeOf(activity, 2));
        assertEquals("原图(1.5M)", text(activity, R.id.total_size));

        // Unpicking A moves B to 1, and done returns only B.
        tap(activity, 2, R.id.image);
        assertEquals("", badgeOf(activity, 2));
        assertEquals("1", badgeOf(activity, 0));
        activity.findViewById(R.id.btn_sure).performClick();
        assertEquals(Arrays.asList(B),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT));
    }
}
