/*
 * Shows one row per message source with its icon, title and a new-message badge. The map passed in
 * is copied into the data list in the map's key iteration order. getCount uses the map size while
 * getItem reads data, so the two agree only while both come from the same map. updateSort moves a
 * title to the top of data without touching the map, and the next updateData rebuilds data from
 * the map, dropping that order. Tapping a row opens the source's action, clears its unread count
 * and marks its service status false in the database.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.MessageEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.ui.HomeFragment;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.MessageListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private Map<String, MessageEntity> messages;
    private Iterator iterator;
    private MessageListFragment context;
    private List<MessageEntity> data;
    private DatabaseService dbService;
    private Context mContext;

    public MessageAdapter(MessageListFragment context, LayoutInflater inflater,
                          Map<String, MessageEntity> messages,Context mContext)
    {
        this.context = context;
        this.mContext=mContext;
        if (messages != null)
            this.messages = messages;
        else
            this.messages = new HashMap<>();
        this.inflater = inflater;
        data = new ArrayList<>();
        iterator = this.messages.keySet().iterator();
        while (iterator.hasNext())
        {
            data.add(this.messages.get(iterator.next()));
        }
        dbService=new DatabaseService(mContext);


    }

    /**
     * Unlike the constructor, this method does not replace a null map with an empty one, so a null
     * map fails at keySet().
     */
    public void updateData(Map<String, MessageEntity> messages)
    {
        this.messages = messages;
        data = new ArrayList<>();
        Iterator<String> iterator = messages.keySet().iterator();
        while (iterator.hasNext())
        {
            data.add(messages.get(iterator.next()));
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first entry whose title matches is moved to index 0. The list is redrawn only when
     * a match is found.
     */
    public void updateSort(String title)
    {
        for (int j = 0; j < data.size(); j++)
        {
            if (data.get(j).getTitle().equals(title))
            {
                MessageEntity me = data.remove(j);
                data.add(0, me);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public MessageEntity getItem(int position)
    {
        // Positions past the end of data yield null, and getView leaves such rows blank.
        return data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on each call, so a badge hidden for a zero count needs no reset
        // for later rows.
        View view = inflater.inflate(R.layout.item_message, null);
        ImageView head = (ImageView) view.findViewById(R.id.message_head);
        TextView title = (TextView) view.findViewById(R.id.message_title);
        TextView newCount = (TextView) view.findViewById(R.id.message_new_count);
        if (getItem(position) != null)
        {
            title.setText(getItem(position).getTitle());
            head.setImageResource(getItem(position).getImgResource());
            // A count of 0 hides the badge, 1 to 99 shows the number, and anything higher shows
            // "99+", so 150 appears as "99+".
            if (getItem(position).getNewMessageCount() == 0)
            {
                newCount.setVisibility(View.GONE);
            }
            else if (getItem(position).getNewMessageCount() <= 99)
            {
                newCount.setText("" + getItem(position).getNewMessageCount());
            }
            else
            {
                newCount.setText("99+");
            }
        }
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activity is started with the current unread count before
                // cleanNewMessageByTitle is called for the same title.
                BaseActivity.startActivity(mContext, getItem(position).getAction(), "消息", getItem(position).getTitle(), getItem(position).getNewMessageCount());
                MessageListFragment.cleanNewMessageByTitle(getItem(position).getTitle());
                try
                {
                    // Both branches write the same status; only when MainActivity.isRunning is
                    // true is HomeFragment.setData also called. An exception from either is
                    // printed and the tap otherwise completes.
                    if (!MainActivity.isRunning) {
                            dbService.updateServiceStatus(getItem(position).getTitle(), false);
                    } else
                    {
                        dbService.updateServiceStatus(getItem(position).getTitle(), false);
                        HomeFragment.setData();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

}
