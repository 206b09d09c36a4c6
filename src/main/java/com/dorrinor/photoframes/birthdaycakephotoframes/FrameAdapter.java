/*
 * Adapts the static ChooseFramesActivity.frameList to a grid. addItem and clearItems write that
 * shared list directly, and the count, items and views are all read from it, so the grid shows
 * whatever the list holds when it lays out. Cells are built by ImageAdapter.thumbnail.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Grid adapter over ChooseFramesActivity.frameList: one thumbnail per frame file.
 */
public class FrameAdapter extends BaseAdapter {
    Context context;

    public FrameAdapter(Context context) {
        this.context = context;
    }

    /**
     * This changes the shared list without telling the grid, which redraws only after
     * notifyDataSetChanged.
     */
    public void clearItems() {
        ChooseFramesActivity.frameList.clear();
    }

    public void addItem(String path) {
        ChooseFramesActivity.frameList.add(path);
    }

    @Override
    public int getCount() {
        return ChooseFramesActivity.frameList.size();
    }

    @Override
    public Object getItem(int position) {
        return ChooseFramesActivity.frameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ImageAdapter.thumbnail(context, convertView, ChooseFramesActivity.frameList.get(position));
    }
}
