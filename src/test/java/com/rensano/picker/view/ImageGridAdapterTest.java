/*
 * Checks ImageGridAdapter, a GridView adapter, under Robolectric. With both tiles of
 * setShowPaisheAndLuxiang on and one image and one video loaded, it builds every cell and checks
 * its view type, height, icon, pick badge, mask, duration label and the summed size of the picks.
 */
package com.rensano.picker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensano.picker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {

    @Test
    public void gridShowsTilesImagesAndVideos() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GridView grid = new GridView(activity);
        // 120 is the cell height; every cell built below must carry it as its layout height.
        ImageGridAdapter adapter = new ImageGridAdapter(activity, 120);
        grid.setAdapter(adapter);
        adapter.setShowPaisheAndLuxiang(true, true);
        // 1048576 bytes is exactly 1.0M, the figure getTotalSize reports once this image is
        // picked.
        Image image = new Image("/sdcard/DCIM/a.jpg", "a.jpg", 200, 1048576);
        adapter.setData(Arrays.asList(image, new Image("/sdcard/DCIM/v.mp4", "v.mp4", 100, 4096, 125000)));
        // Only the image is picked, so it holds badge 1 and the size total counts its bytes alone.
        adapter.select(image);

        View[] cells = new View[adapter.getCount()];
        for (int i = 0; i < cells.length; i++) {
            // Each cell has its own view type equal to its position: tile, tile, image, video.
            assertEquals(i, adapter.getItemViewType(i));
            cells[i] = adapter.getView(i, null, grid);
            assertEquals(120, cells[i].getLayoutParams().height);
        }
        // Two tiles ahead of the two items make four cells.
        assertEquals(4, cells.length);
        // Runs the main looper's pending tasks so image loads posted there have reached the views
        // before their drawables are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.seek_paishe, drawableRes(cells[0].findViewById(R.id.iv_content)));
        assertEquals(R.drawable.seek_luxiang, drawableRes(cells[1].findViewById(R.id.iv_content)));
        assertEquals(R.drawable.default_error, drawableRes(cells[2].findViewById(R.id.image)));
        assertEquals("1", ((TextView) cells[2].findViewById(R.id.checkmark)).getText().toString());
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.mask).getVisibility());
        assertNotNull(((ImageView) cells[3].findViewById(R.id.video)).getDrawable());
        // 125000 ms is 125 s, which is 2 minutes 5 seconds, shown as 02:05.
        assertEquals("02:05", ((TextView) cells[3].findViewById(R.id.time)).getText().toString());
        assertEquals("原图(1.0M)", adapter.getTotalSize());

        // A null list leaves the count at four, so the cells already set stay.
        adapter.setData(null);
        assertEquals(4, adapter.getCount());
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, through Robolectric's
     * shadow.
     */
    private static int drawableRes(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
