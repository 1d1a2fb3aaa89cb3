/*
 * Keeps one instance with no state of its own. The customization switch is stored in the
 * MobileDialer shared preferences. setBackground sets the image only while that switch is on and
 * the named file exists in the app's files directory.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Applies the customized theme: a background image file kept in the app's files, shown only while
 * customization is enabled.
 */
public final class ThemeManager {
    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance(Context context) {
        // Synchronized so that two threads can't each create an instance; the context argument is
        // not kept.
        if (instance == null) instance = new ThemeManager();
        return instance;
    }

    public void setBackground(Context context, ImageView imageView, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // If either check fails, the view keeps the image it already had; nothing is cleared.
        if (context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getBoolean("customization", false) && file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
        }
    }

    public void setCustomization(Context context, boolean enabled) {
        // apply writes to disk later, but the in-memory value changes at once, so a following
        // setBackground already sees it.
        context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("customization", enabled).apply();
    }
}
