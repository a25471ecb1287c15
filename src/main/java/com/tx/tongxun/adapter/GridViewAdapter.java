/*
 * Shows a grid of contacts, each cell holding the contact's real name and a head image loaded by
 * URL through the shared Universal Image Loader instance. The constructor builds one set of
 * display options and one fade-in listener, and every cell reuses both. getView reads the cell's
 * data straight from the list passed in, so that list should not change without the adapter being
 * notified. The listener's record of shown URIs is static, so an image fades in only the first
 * time its URI finishes loading anywhere in the process.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.ContactEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<ContactEntity> list;
    private ImageLoader loader;
    private DisplayImageOptions option;
    private ImageLoadingListener animateFirstListener;

    public GridViewAdapter(Context context, List<ContactEntity> list) {
        this.context = context;
        this.list = list;
        loader = ImageLoader.getInstance();
        // While an image loads the cell shows defaultpic. An empty URI or a failed load shows
        // error_pic. Finished bitmaps are kept in both the memory and disk caches.
        option = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.error_pic)
                .showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // One listener instance serves every cell of this adapter.
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call with no parent, so convertView is never reused and
        // the layout root's own layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_student, null);
        ViewHolder holder = null;
        if (view != null) {
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.stuName);
            holder.image = (ImageView) view.findViewById(R.id.head);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // a single entry gets a larger head image
        if (list.size() == 1) {
            // The 200 by 200 size is in raw pixels, not dp. It replaces whatever width and height
            // the head view had in the layout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    200, 200);
            holder.image.setLayoutParams(layoutParams);
        }
        holder.tv_name.setText(list.get(position).getRealName());
        loader.displayImage(list.get(position).getHeadPath(), holder.image,
                option, animateFirstListener);
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView image;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * This list is shared by every instance of the listener class. Each distinct URI is added
         * once and never removed, and contains() scans the list linearly.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
