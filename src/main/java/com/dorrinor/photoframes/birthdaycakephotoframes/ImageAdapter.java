/*
 * Adapts the static ViewFilesActivity.imagePaths to a grid of saved photos. The count, items and
 * views are read from that shared list, which clearImages and addImage change in place. The static
 * thumbnail method builds each cell and is also used by FrameAdapter, so a change to it affects
 * both grids.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid adapter over ViewFilesActivity.imagePaths: one thumbnail per saved photo.
 */
public class ImageAdapter extends BaseAdapter {
    Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void clearImages() {
        ViewFilesActivity.imagePaths.clear();
    }

    public void addImage(String path) {
        ViewFilesActivity.imagePaths.add(path);
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return ViewFilesActivity.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return thumbnail(context, convertView, ViewFilesActivity.imagePaths.get(position));
    }

    /**
     * A square grid cell showing the image file at path, decoded at a quarter of its size.
     */
    static ImageView thumbnail(Context context, View convertView, String path) {
        // The grid hands back an earlier cell as convertView, and reusing it avoids allocating a
        // new view on every scroll.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new GridView.LayoutParams(220, 220));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel each way. A 1600x1200 photo therefore loads
        // as 400x300, using one sixteenth of the memory.
        options.inSampleSize = 4;
        // decodeFile returns null for a file it cannot decode, which leaves the cell blank instead
        // of throwing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return imageView;
    }
}
