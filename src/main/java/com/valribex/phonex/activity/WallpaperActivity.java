/*
 * Attaches a click listener to each direct child of the grid; each listener saves a wallpaper item
 * built from the tapped child's tag, then finishes the activity.
 */
package com.valribex.phonex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.WallpaperItem;

/**
 * Shows the built-in wallpapers; a tap makes that one the lock screen wallpaper and closes the
 * screen. Each picture's tag is its drawable name.
 */
public class WallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        ViewGroup grid = findViewById(R.id.wallpaper_grid);
        // Only direct children get listeners, so views nested deeper in the grid are not clickable
        // this way.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setOnClickListener(v -> {
                // The cast requires each grid child's tag to be a String or null.
                SettingsStore.saveWallpaper(getApplicationContext(), new WallpaperItem((String) v.getTag()));
                finish();
            });
        }
    }
}
