/*
 * A stateless singleton whose one method does blocking file I/O on the calling thread and only
 * hands the toast to the given handler's thread.
 */
package com.valribex.phonex.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.WallpaperItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a picked image the lock screen wallpaper.
 */
public class WallpaperLoader {
    private static final WallpaperLoader INSTANCE = new WallpaperLoader();

    public static WallpaperLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the image to files/wallpaper_custom, stores that file as the wallpaper and posts a
     * toast on the handler. The stored wallpaper changes only once the copy is complete.
     */
    public void applyWallpaper(Context context, Handler handler, InputStream in) throws IOException {
        // Same name every time, so a new pick overwrites the previous custom image.
        File file = new File(context.getFilesDir(), "wallpaper_custom");
        // Closes both the caller's stream and the file, even when the copy fails.
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Reached only when the copy completed; an IOException leaves the stored wallpaper as it
        // was and skips the toast.
        SettingsStore.saveWallpaper(context, new WallpaperItem(file.getAbsolutePath()));
        // The toast is shown on the handler's thread rather than the copying one.
        handler.post(() -> Toast.makeText(context, R.string.settings_wallpaper_applied, Toast.LENGTH_SHORT).show());
    }
}
