/*
 * Binds mails into rows showing the sender's head image, name, time, content and reply count, plus
 * an inline reply list rebuilt on every bind. All rows share one input bar passed in by the
 * caller. Tapping a row's reply button shows the bar, focuses its text field with the keyboard up,
 * and points the bar's send button at that row's position. sendReply appends the reply to the
 * mail's replies at once, hides the bar, and sends it on a background pool. If the send throws an
 * exception, the reply is removed on the main thread and a toast is shown.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.MailEntity;
import com.tx.tongxun.entity.MailReplyEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.InputUtil;
import com.tx.tongxun.util.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") public class MailAdapter extends BaseAdapter
{
    private Context context;
    private List<MailEntity> mails;
    private LayoutInflater inflater;
    private DisplayImageOptions option;
    private ImageLoader loader;
    private LinearLayout input;
    private EditText replyEt;
    private TextView replySendBtn;
    private InternetService internetService;
    private DatabaseService dbService;


    /**
     * The input layout must contain input_pic, input_content and input_send. A null mail list is
     * replaced by an empty one, so getCount returns 0.
     */
    public MailAdapter(Context context, List<MailEntity> mails, LinearLayout input)
    {
        if (mails != null)
            this.mails = mails;
        else
            this.mails = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        loader = ImageLoader.getInstance();
        this.input = input;
        // The shared bar's picture button is hidden here and again on every reply tap; sendReply
        // sends text only.
        this.input.findViewById(R.id.input_pic).setVisibility(View.GONE);
        this.replyEt=(EditText)input.findViewById(R.id.input_content);
        this.replySendBtn=(TextView)input.findViewById(R.id.input_send);
        option = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.error_pic)
                .showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
                .cacheOnDisk(true).build();
        internetService = new InternetService(context);
        dbService = new DatabaseService(context);
    }

    @Override
    public int getCount()
    {
        return mails.size();
    }

    @Override
    public MailEntity getItem(int position)
    {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder hodler;
        if (convertView == null)
        {
            hodler = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mail, null);
            hodler.content = (TextView) convertView.findViewById(R.id.item_mail_content);
            hodler.head = (ImageView) convertView.findViewById(R.id.item_mail_head);
            hodler.name = (TextView) convertView.findViewById(R.id.item_mail_name);
            hodler.replyBtn = (LinearLayout) convertView
                    .findViewById(R.id.item_mail_reply_btn);
            hodler.replyCount = (TextView) convertView
                    .findViewById(R.id.item_mail_reply_count);
            hodler.time = (TextView) convertView.findViewById(R.id.item_mail_time);
            hodler.replyList = (LinearLayout) convertView
                    .findViewById(R.id.item_mail_reply_list);
            convertView.setTag(hodler);
        } else
        {
            hodler = (ViewHolder) convertView.getTag();
        }
        final List<MailReplyEntity> replys=getItem(position).getReplys();
        hodler.content.setText(getItem(position).getContent());
        hodler.name.setText(getItem(position).getUserName());
        hodler.replyCount.setText(replys.size()+"");

        hodler.time.setText(getItem(position).getTime());
        // For anonymous mails, any pending load into this recycled ImageView is cancelled first,
        // so a late bitmap from an earlier row cannot replace the default picture.
        if (!getItem(position).isAnonymous())
        {
            loader.displayImage(getItem(position).getHeadPath(), hodler.head,
                    option, new AnimateFirstDisplayListener());
        } else
        {
            loader.cancelDisplayTask(hodler.head);
            hodler.head.setImageResource(R.drawable.defaultpic);
            hodler.name.setText("匿名");
        }
        // A recycled row still holds the reply views of the mail it showed before. They are
        // cleared here, then one item_reply view is inflated per reply.
        hodler.replyList.removeAllViews();
        for (int i=0;i<replys.size();i++)
        {
            View v=inflater.inflate(R.layout.item_reply, null);
            TextView rContent=(TextView) v.findViewById(R.id.reply_content);
            // The label is "园长" when the reply's user id equals the mail's company uid. Otherwise
            // it is whatever the name view shows, which is "匿名" for anonymous mails because the
            // name is set before this loop. For a reply "ok" from the company uid, the text is "园长
            // : ok" with the first two characters tinted cblue.
            final String who=String.valueOf(replys.get(i).getUserId().equals(getItem(position).getCompanyUid())?"园长":hodler.name.getText());
            final SpannableString ss=new SpannableString(who+" : "+replys.get(i).getContent());
            ss.setSpan(new ForegroundColorSpan(hodler.content.getResources()
                .getColor(R.color.cblue)), 0, who.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rContent.setText(ss);
            addView(hodler.replyList, v);
        }
        // The reply button's listener is set again on every bind, so a recycled row opens the bar
        // for its current position.
        hodler.replyBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                input.setVisibility(View.VISIBLE);
                input.findViewById(R.id.input_pic).setVisibility(View.GONE);
                replyEt.requestFocus();
                InputUtil.ShowKeyboard(replyEt);
                // The send listener is replaced on each reply tap, so a send always targets the
                // row whose reply button was tapped last.
                replySendBtn.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        sendReply(replyEt.getText().toString(),position);
                    }
                });
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        TextView content, time, name, replyCount;
        ImageView head;
        LinearLayout replyBtn,replyList;
    }
    
    /**
     * The reply is added to the local list and shown before the network call. If the call throws,
     * the local reply is taken out again.
     */
    public void sendReply(final String content,final int position)
    {
        // The reply carries the current user's id and real name, the current time formatted as
        // yyyy年MM月dd日 then HH:mm:ss, the typed text, and false. The text is not checked for being
        // empty.
        final MailReplyEntity reply = new MailReplyEntity(BaseActivity.getUser_2().getUserID(),  new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").format(new Date(System.currentTimeMillis())),BaseActivity.getUser_2().getRealName(),content,false);
        final List<MailReplyEntity> replys = getItem(position).getReplys();
        replys.add(reply);
        notifyDataSetChanged();
        // The bar is hidden, its field emptied and the keyboard closed before the network call
        // starts, so the reply already appears as sent.
        input.setVisibility(View.GONE);
        replyEt.setText("");
        InputUtil.HideKeyboard(replyEt);
        ThreadManager.getSinglePool("send").execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                try
                {
                    // The mail id is read through getItem(position) when the task runs, on the
                    // pool thread.
                    internetService.replyMail(content, getItem(position).getMailId());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The rollback changes adapter data and shows a Toast, both of which must run
                    // on the main thread, hence the post to the main looper. The reply removed is
                    // the same object that was added.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            replys.remove(reply);
                            notifyDataSetChanged();
                            Toast.makeText(context, "服务忙,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends one reply view to the row's reply list.
     */
    public void addView(LinearLayout parent,View v)
    {
        parent.addView(v);
    }
}
