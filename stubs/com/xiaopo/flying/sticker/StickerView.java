// Stand-in for the sticker library (not served here): a view that holds, draws, selects, moves and
// locks stickers, with icons at the corners of the current one.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    final List<Sticker> stickers = new ArrayList<>();
    /**
     * Starts empty here, so no icons show until setIcons is called; the library's StickerView
     * starts with delete, zoom and flip icons.
     */
    List<BitmapStickerIcon> icons = new ArrayList<>();
    final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Sticker currentSticker;
    BitmapStickerIcon currentIcon;
    boolean locked;
    boolean constrained;
    float lastX, lastY, downDistance;
    final Matrix downMatrix = new Matrix();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Locks the stickers: no handles are drawn and touches pass through. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps stickers inside the view when moved. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds the sticker in the middle of the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /** Puts the sticker in place of the current one, or selects it, and redraws. */
    public void replace(Sticker sticker) {
        int index = stickers.indexOf(currentSticker);
        if (index >= 0 && !stickers.contains(sticker)) {
            sticker.matrix.set(currentSticker.matrix);
            stickers.set(index, sticker);
        }
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    void removeCurrentSticker() {
        stickers.remove(currentSticker);
        currentSticker = null;
        invalidate();
    }

    void flipCurrentSticker() {
        if (currentSticker != null) {
            float[] center = currentSticker.center();
            currentSticker.matrix.postScale(-1, 1, center[0], center[1]);
            invalidate();
        }
    }

    void zoomCurrentSticker(MotionEvent event) {
        if (currentSticker != null && downDistance > 0) {
            currentSticker.matrix.set(downMatrix);
            float[] center = currentSticker.center();
            float scale = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]) / downDistance;
            currentSticker.matrix.postScale(scale, scale, center[0], center[1]);
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] c = currentSticker.corners();
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, c[icon.gravity * 2], c[icon.gravity * 2 + 1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        // This stub handles one finger only: a drag moves the current sticker and a touch on an
        // icon runs its event, while the library's StickerView also zooms and rotates a sticker
        // with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = null;
                if (currentSticker != null) {
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.contains(x, y)) {
                            currentIcon = icon;
                        }
                    }
                }
                if (currentIcon == null) {
                    currentSticker = null;
                    for (Sticker sticker : stickers) {
                        if (sticker.contains(x, y)) {
                            currentSticker = sticker;
                        }
                    }
                } else {
                    float[] center = currentSticker.center();
                    downDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    downMatrix.set(currentSticker.matrix);
                    if (currentIcon.iconEvent != null) currentIcon.iconEvent.onActionDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) currentIcon.iconEvent.onActionMove(this, event);
                } else if (currentSticker != null) {
                    currentSticker.matrix.postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        float[] center = currentSticker.center();
                        currentSticker.matrix.postTranslate(
                                Math.min(Math.max(center[0], 0), getWidth()) - center[0],
                                Math.min(Math.max(center[1], 0), getHeight()) - center[1]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                }
                currentIcon = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
