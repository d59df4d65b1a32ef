/*
 * Shows a list of photo file paths as swipeable pages. onCreate reads the path list from its
 * intent and backs a ViewPager with an adapter that builds one ImageView per page when the pager
 * asks and loads the file into it with Glide. It then jumps to the requested page. Both extras are
 * read through the constants below, which PhotoPreviewIntent also writes with.
 */
package com.rensano.picker.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rensano.picker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the given photos, one page each, opening at the given item.
 */
public class PhotoPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_PHOTOS = "extra_photos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // Final so the anonymous adapter reads this same list both for the page count and for each
        // page's file.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is enough
                // to match them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView per page, with no reuse; destroyItem removes pages the pager
                // drops.
                ImageView imageView = new ImageView(PhotoPreviewActivity.this);
                // The same drawable serves while loading and on failure, so a file that cannot be
                // read still shows default_error.
                Glide.with(PhotoPreviewActivity.this).load(new File(paths.get(position)))
                        .placeholder(R.drawable.default_error)
                        .error(R.drawable.default_error)
                        .into(imageView);
                // The page must be attached to the container before it is returned, or the pager
                // has nothing to lay out.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the index is checked against the page count: ViewPager clamps
        // it into range, so 5 with two pages shows page 1.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
    }
}
