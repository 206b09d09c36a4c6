package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the photo being edited over the whole view. The bitmap is static, so setBitmap changes
 * what every preview draws next.
 */
public class ImagePreview extends View {
    private static Bitmap bitmap;

    public ImagePreview(Context context, Bitmap bitmap) {
        super(context);
        // Replaces the shared bitmap for every preview, not only this one.
        ImagePreview.bitmap = bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        ImagePreview.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // A null source rect takes the whole bitmap, stretched to the view without keeping its
            // aspect.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
