/*
 * Pages through a list of pictures, creating a new ImageView for each page and loading the
 * picture's large flavour into it with Picasso.
 */
package com.c4m.verylastroom.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c4m.sdk.parsers.datamodels.Pictures;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The hotel's picture gallery, one picture a page.
 */
public final class HotelPicturesAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held as given; the page count follows its size.
     */
    private final List<Pictures> pictures;

    public HotelPicturesAdapter(Context context, List<Pictures> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Pictures picture = pictures.get(position);
        // The URL is base_url with the large flavour's path appended directly.
        Picasso.with(context).load(picture.base_url + picture.flavours.large).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view frees the page when the pager drops it; a new one is built if that
        // page is shown again.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself.
        return view == object;
    }
}
