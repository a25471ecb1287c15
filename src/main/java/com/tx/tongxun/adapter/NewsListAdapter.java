/*
 * Lists news items with a title, the date part of the creation time and a click count. The first,
 * last and middle rows get different backgrounds. Each row's layout carries its own click listener
 * that opens WebActivity on the item's URL, while isEnabled returning false keeps the list itself
 * from treating rows as selectable.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.ui.WebActivity;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private List<NewsBean> newsList;
    private Context context;
    private String searchType;

    public NewsListAdapter(List<NewsBean> newsList, Context context, String searchType) {
        this.newsList = newsList;
        this.context = context;
        this.searchType = searchType;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public NewsBean getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is disabled, so the list's own item click and selection do not fire; taps
        // go to the listener set on holder.layout instead.
        return false;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_class_news, null);
            holder.content = (TextView) contentView
                    .findViewById(R.id.news_title);
            holder.layout = (RelativeLayout) contentView
                    .findViewById(R.id.news_linear);
            holder.createDate = (TextView) contentView.findViewById(R.id.createDate);
            holder.pageViews = (TextView) contentView.findViewById(R.id.pageViews);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // Position 0 is checked first, so a one-item list gets the first-row background rather
        // than the last-row one. The background is set on every bind because rows are recycled.
        if (position == 0) {
            holder.layout.setBackgroundResource(R.drawable.classs_news_first);
        } else if (position == newsList.size() - 1) {
            holder.layout.setBackgroundResource(R.drawable.classs_news_last);
        } else {
            holder.layout.setBackgroundResource(R.drawable.classs_news_border);
        }

        holder.content.setText(newsList.get(position).getNews_title());
        // Keeps the text before "T", so yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd.
        String newDate = newsList.get(position).getNews_createDate().split("T")[0];
        holder.createDate.setText(newDate);
        holder.pageViews.setText("浏览：  "+newsList.get(position).getNews_ClicksCount());

        // The listener is replaced on every bind and captures the final position, so a recycled
        // row opens its current item.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newId = newsList.get(position).getNews_httpUrl();
                Intent intent = new Intent(context, WebActivity.class);
                // The url extra carries getNews_httpUrl. The bundle adds lastPageTitle "新闻列表",
                // title "新闻详情" and the item's news title for WebActivity.
                intent.putExtra("url", newId);
                Bundle b = new Bundle();
                b.putString("lastPageTitle", "新闻列表");
                b.putString("title", "新闻详情");
                b.putString("newsTitle", newsList.get(position).getNews_title());
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        return contentView;
    }

    class ViewHolder {
        TextView showTime;
        TextView content;
        TextView createDate;
        TextView pageViews;
        RelativeLayout layout;

    }
}
