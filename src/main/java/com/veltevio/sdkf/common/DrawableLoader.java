/*
 * Decodes an asset in two passes, each over a freshly opened stream: first the bounds only, then
 * the pixels at a power-of-two sample size. The sample size is chosen so both sides stay at or
 * above the screen's; any failure yields null.
 */
package com.veltevio.sdkf.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an asset image, decoded no larger than the screen needs.
 */
public final class DrawableLoader {

    /**
     * Null when the asset is missing or can not be decoded.
     */
    public static Drawable load(String asset, Context context, int screenWidth, int screenHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
            // bitmap is null; if the bounds cannot be read, outWidth is -1 and the loop leaves the
            // size at 1.
            decode(asset, context, options);
            // Halves the size while the image stays at least as large as the screen.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= screenWidth
                    && options.outHeight / (options.inSampleSize * 2) >= screenHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(asset, context, options);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(String asset, Context context, BitmapFactory.Options options) throws IOException {
        // The asset is opened anew on each pass because the bounds pass has already consumed the
        // first stream.
        InputStream in = context.getAssets().open(asset);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed even when decoding throws.
            in.close();
        }
    }
}
