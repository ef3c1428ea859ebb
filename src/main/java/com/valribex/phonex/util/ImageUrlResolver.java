/*
 * Maps a wallpaper url string to a Uri: a file Uri for a path, otherwise an android.resource Uri
 * built from a drawable resource id.
 */
package com.valribex.phonex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;

import java.io.File;

/**
 * Turns a stored wallpaper url into something Glide loads: an absolute path is a picked picture,
 * any other name is a built-in drawable, and an empty url is the default wallpaper.
 */
public class ImageUrlResolver {

    public static Uri resolve(Context context, String url) {
        int drawable;
        if (TextUtils.isEmpty(url)) {
            drawable = R.drawable.ios12x_default_wallpaper;
        } else if (url.startsWith("/")) {
            // A new pick overwrites the same file: the time it was written tells Glide's cache
            // the pictures apart.
            File file = new File(url);
            return Uri.fromFile(file).buildUpon().fragment(String.valueOf(file.lastModified())).build();
        } else {
            // Resolves a name such as "wallpaper_2" to its drawable id by looking it up in this
            // package.
            drawable = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawable);
    }
}
