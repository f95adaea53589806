/*
 * Shows a list of image URLs as swipeable full-screen pages, one page per list entry. For each
 * position it inflates a page layout, sizes the TouchImageView to the screen's width and height
 * from DisplayUtils, and has Glide load that position's URL into it. The inflated root view is
 * both the page added to the container and the key object returned to the pager, so
 * isViewFromObject and destroyItem compare and remove that same view.
 */
package com.libs.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.libs.gallery.view.TouchImageView;
import com.libs.utils.DisplayUtils;
import com.dravitor.corrupting.R;

import java.util.List;

public class FullScreenImageGalleryAdapter extends PagerAdapter {
    /**
     * Held by reference; the page count and the URL for each position are read from this list.
     */
    private final List<String> images;

    public FullScreenImageGalleryAdapter(List<String> images) {
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null parent means the page is not attached yet; it is added to the container by hand
        // further down.
        View rootView = inflater.inflate(R.layout.gallery_pager_adapter_fullscreen_image, null);

        final TouchImageView iv = rootView.findViewById(R.id.iv);
        LinearLayout linearLayout = rootView.findViewById(R.id.ll);
        String url = images.get(position);

        Context context = iv.getContext();
        int width = DisplayUtils.getScreenWidth(context);
        int height = DisplayUtils.getScreenHeight(context);

        // Sets a fixed pixel size equal to the full screen, replacing any size given in the layout
        // XML.
        iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        iv.requestLayout();
        Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) ((BitmapDrawable) resource).getBitmap();
                        // Returning false lets Glide set the loaded drawable on iv itself.
                        return false;
                    }
                })
                .into(iv);
        // Index 0 puts the new page first among the container's children.
        container.addView(rootView, 0);
        // This view is the key that isViewFromObject matches and destroyItem later removes.
        return rootView;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so a changed list needs notifyDataSetChanged before the
        // pager sees it.
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
