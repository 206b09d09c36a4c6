/*
 * Feeds a ViewPager one full-page image per resource id. It builds each page's ImageView when the
 * pager asks for it and removes it when the page leaves the pager's window. The page view is
 * itself the key object, which is why isViewFromObject compares by identity.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter showing one image resource a page.
 */
public class SliderAdapter extends PagerAdapter {
    Context context;
    int[] imageResIds;

    public SliderAdapter(Context context, int[] imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageResIds[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView that instantiateItem returned, so removing it undoes exactly
        // what that call added.
        container.removeView((View) object);
    }
}
