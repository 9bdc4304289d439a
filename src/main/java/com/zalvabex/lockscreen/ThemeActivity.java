/*
 * Builds its list in code: a scroll view around a vertical layout with one full-width,
 * 240-pixel-high image per entry of wallpapers. A tap stores that drawable's id as decimal digits
 * under imageid, sets it as the device wallpaper and closes the list. The lock screen later
 * decodes the same digits as a resource id.
 */
package com.zalvabex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ios.screenlock.R;
import com.zalvabex.ads.AppPrefs;
import com.zalvabex.wallpaper.WallpaperHelper;

/**
 * Lists the built-in wallpapers; a pick is stored as imageid and applied.
 */
public class ThemeActivity extends Activity {

    static final int[] wallpapers = {R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int wallpaper : wallpapers) {
            // Captured per image so each listener keeps its own id. A resource id prints as digits
            // only, which is what WallpaperHelper.decode checks to treat it as a drawable.
            final String imageId = String.valueOf(wallpaper);
            ImageView image = new ImageView(this);
            image.setImageResource(wallpaper);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPrefs.putString(ThemeActivity.this, "imageid", imageId);
                    WallpaperHelper.applyWallpaper(ThemeActivity.this, imageId);
                    finish();
                }
            });
            // The height argument is in pixels, not dp, so rows are 240 px on any screen density.
            list.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, 240);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
