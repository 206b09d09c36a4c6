// Stand-in for the sticker library (not served here): an icon drawn at one corner of the current
// sticker (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) with the event it runs.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;
    float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    int radius() {
        return Math.max(drawable.getIntrinsicWidth(), 24) / 2;
    }

    void draw(Canvas canvas, float x, float y) {
        this.x = x;
        this.y = y;
        int r = radius();
        drawable.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        return Math.hypot(px - x, py - y) <= radius();
    }
}
