/*
 * Supplies one label view per entry of the font name array: a single-line TextView reading "A"
 * plus its position, so position 2 shows "A2", in 30 sp white text on black, centred, 250 by 150
 * pixels.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontNameAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the array for every instance, and getCount reads
     * whichever array was set last.
     */
    public static String[] fontNames;
    public TextView view;
    Context context;

    public FontNameAdapter(Context context, String[] fontNames) {
        this.context = context;
        FontNameAdapter.fontNames = fontNames;
    }

    @Override
    public final int getCount() {
        return fontNames.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on each call and also kept in the public view field; the label
        // shows the position, not the font name.
        view = new TextView(context);
        if (convertView == null) {
            view.setText(("A" + position));
            view.setPadding(6, 6, 6, 6);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
            view.setSingleLine();
            view.setWidth(250);
            view.setHeight(150);
            return view;
        }
        return null;
    }
}
