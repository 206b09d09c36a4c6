// Stand-in for the sticker library (not served here): a sticker drawing its text over its
// background drawable, in its typeface, colour or shader.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

public class TextSticker extends Sticker {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Drawable drawable;
    String text = "";
    Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        paint.setTextSize(48 * context.getResources().getDisplayMetrics().density);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public int getTextColor() {
        return paint.getColor();
    }

    /** Sets the shader that paints the text, or none. */
    public void setTextShader(Shader shader) {
        paint.setShader(shader);
    }

    /** Shrinks the text size until the text fits the sticker's width. */
    public void resizeText() {
        // This stub shrinks by one pixel at a time, only until the text fits the width; the
        // library's resizeText shrinks until the laid-out text fits the sticker's height.
        while (paint.getTextSize() > 8 && paint.measureText(text) > getWidth() * 0.9f) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
    }

    @Override
    public int getWidth() {
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) paint.measureText(text) + 1;
    }

    @Override
    public int getHeight() {
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) paint.getFontSpacing() + 1;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
            drawable.draw(canvas);
        }
        float width = paint.measureText(text);
        float x = alignment == Layout.Alignment.ALIGN_CENTER ? (getWidth() - width) / 2
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? getWidth() - width : 0;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The text is drawn as a single line here, while the library's TextSticker wraps it to the
        // sticker's width with a StaticLayout.
        canvas.drawText(text, x, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2, paint);
        canvas.restore();
    }
}
