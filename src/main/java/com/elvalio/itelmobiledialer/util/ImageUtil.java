/*
 * Puts a contact picture into an ImageView. It uses the photo URI when that yields a drawable.
 * Otherwise it draws a 96-pixel round bitmap in one of five fixed colours, showing the name's
 * first character in upper case, or # with no name. The colour comes from the label's hash, so a
 * given letter always gets the same colour.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows a contact's photo, or a round placeholder with the first letter of the name.
 */
public final class ImageUtil {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00};
    private static final int SIZE = 96;

    private ImageUtil() {
    }

    public static void loadContactImage(Context context, String imageUri, ImageView imageView, String name) {
        if (!TextUtils.isEmpty(imageUri)) {
            imageView.setImageURI(Uri.parse(imageUri));
            // If the URI gave no drawable, the method goes on to draw the placeholder.
            if (imageView.getDrawable() != null) return;
        }
        // Upper-casing uses the default locale.
        String label = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A one-character label hashes to its char value, e.g. "A" is 65 and 65 % 5 = 0, the first
        // colour; Math.abs keeps the index non-negative.
        paint.setColor(COLORS[Math.abs(label.hashCode()) % COLORS.length]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred horizontally, with the baseline at 0.68 of the height so the 48-pixel letter
        // sits near the middle.
        canvas.drawText(label, SIZE / 2f, SIZE * 0.68f, paint);
        imageView.setImageBitmap(bitmap);
    }
}
