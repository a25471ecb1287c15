/*
 * Lists medication reminders. Each row shows the parent's head image, "<name>家长" with only the
 * name tinted, the reminder text, and a start-to-end date range. The range is built from the part
 * of each timestamp before "T", or "未知" when the timestamp is the literal string "null". It is
 * tinted coral unless RemindMedicineActivity.isDateBefore reports that the construction-time date
 * is not before the end date, in which case it is redrawn grey. Rows are recycled through a
 * ViewHolder, so every view in a row is set again on each bind.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.RemindEntity;
import com.tx.tongxun.ui.RemindMedicineActivity;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HealthRemindAdapter extends BaseAdapter {

    private List<RemindEntity> list;
    private Context context;
    private ImageLoadingListener animateFirstListener;
    private ImageLoader imageloader;
    private DisplayImageOptions option;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Set once in the constructor, so "today" for the expiry check is the date the adapter was
     * built, not the date a row is drawn.
     */
    private Calendar ca;

    public HealthRemindAdapter(List<RemindEntity> list, Context context) {
        this.list = list;
        this.context = context;
        animateFirstListener = new AnimateFirstDisplayListener();
        imageloader = ImageLoader.getInstance();
        // While loading, the row shows defaultpic. An empty URI or a failed load shows error_pic.
        // Results are cached in memory and on disk.
        option = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.error_pic)
                .showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
                .cacheOnDisk(true).build();
        ca = Calendar.getInstance();
        ca.setTime(new Date());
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
    public View getView(int position, View convertView, ViewGroup params) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_remind, null);
            viewHolder = new ViewHolder();
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.headImg);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.endTime);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.remind_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        imageloader.displayImage(list.get(position).getUserHeadImgPath(),
                viewHolder.head, option, animateFirstListener);
		// Start and end are handled independently. For a start time shaped yyyy-MM-ddTHH:mm:ss and
		// an end time of "null", s becomes "yyyy-MM-dd 至 未知".
		String s = (list .get(position).getStartTime().equals("null") ? "未知"
                : list.get(position).getStartTime().split("T")[0])
                + " 至 "
                + (list .get(position).getEndTime().equals("null") ? "未知"
                : list.get(position).getEndTime().split("T")[0]);
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // The coral color is applied before the expiry check, so a recycled row that was grey for
        // an earlier reminder is reset to coral.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.coral)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 viewHolder.endTime.setText(builder);
        // Only the first getName().length() characters get the replyName color; the appended "家长"
        // keeps the TextView's default color.
        SpannableStringBuilder builder2 = new SpannableStringBuilder(
                list.get(position).getName() + "家长");
        builder2.setSpan(new ForegroundColorSpan(context.getResources()
                .getColor(R.color.replyName)), 0, list.get(position).getName()
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.name.setText(builder2);
        viewHolder.content.setText(list.get(position).getRcontent());

        // grey out reminders whose end date has passed
        if (!RemindMedicineActivity.isDateBefore(DateToString(ca.getTime()), list.get(position).getEndTime().split("T")[0])) {
            // Holds the same text as the coral version, rebuilt so the whole range is lightgrey.
            SpannableStringBuilder builder3 = new SpannableStringBuilder(s);
            builder3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.lightgrey)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.endTime.setText(builder3);
        }
        return convertView;
    }

    /**
     * Produces yyyy-MM-dd, the same shape as the date part split from the end time, so both
     * strings handed to isDateBefore share one format.
     */
    public String DateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        String ctime = formatter.format(time);
        return ctime;

    }

    class ViewHolder {
        TextView content;
        CircleImageView head;
        TextView startTime;
		TextView endTime;
        TextView name;
    }

    /**
     * This is a separate class from the listener in GridViewAdapter, so its static list of shown
     * URIs is kept apart. An image already faded in there still fades in here the first time.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The 500 ms fade runs only the first time this URI completes. Later
                    // completions of the same URI, such as on recycled rows, skip it.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
