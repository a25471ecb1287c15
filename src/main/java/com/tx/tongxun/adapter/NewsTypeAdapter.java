/*
 * Shows each news type as a single text row holding its name, inflating a new row on every getView
 * call instead of reusing convertView.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.NewsTypeBean;

import java.util.List;

public class NewsTypeAdapter extends BaseAdapter {
    private List<NewsTypeBean> ntb;
    private Context context;
    private LayoutInflater inflater;

    public NewsTypeAdapter(Context context, List<NewsTypeBean> ntb) {
        this.context = context;
        this.ntb = ntb;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ntb.size();
    }

    @Override
    public NewsTypeBean getItem(int position) {
        return ntb.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed convertView is overwritten by a fresh item_news_type inflation, so no holder
        // is needed and only the name view is set.
        convertView = inflater.inflate(R.layout.item_news_type, null);
        TextView typeName = (TextView) convertView
                .findViewById(R.id.newsTypeName);
        typeName.setText(getItem(position).getName());
        return convertView;
    }

}
