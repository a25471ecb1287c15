/*
 * Runs as a started service that, on creation, adds a small overlay window built from the
 * alert_window_menu layout. The window sits 5 px from the top-left corner and is sized to its
 * content. Because the window is not focusable, key input still reaches the windows behind it.
 * Tapping its text view finishes the activity held in VideoPlayActivity.play. createFloatView sets
 * mWindowManager and mFloatLayout, which onDestroy later uses to remove the overlay.
 */
package com.tx.tongxun.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.ui.VideoPlayActivity;

public class FloatButtonService extends Service{
	private static final String TAG = "FloatViewService";
	private WindowManager mWindowManager;  
    private LinearLayout mFloatLayout;  
    private WindowManager.LayoutParams wmParams;  
    private TextView mFloatView;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind, and the overlay's lifetime follows the started
        // service from onCreate to onDestroy.
        return null;
    }
    @Override  
    public void onCreate() {  
        super.onCreate();  
        Log.i(TAG, "onCreate");  
        
        createFloatView(); 
    }
    
    @SuppressLint("InflateParams") 
    private void createFloatView() {  
        // TYPE_PHONE, set below, places the window above ordinary app windows, which on Android
        // needs the draw-over-other-apps permission.
        wmParams = new WindowManager.LayoutParams();  
        mWindowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);   
        //设置window type  
        wmParams.type = LayoutParams.TYPE_PHONE;   
        //设置图片格式，效果为背景透明  
        wmParams.format = PixelFormat.RGBA_8888;    
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）  
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;  
        
        //调整悬浮窗显示的停靠位置为左侧置顶  
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;          
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity  
        wmParams.x = 5;  
        wmParams.y = 5;  

        //设置悬浮窗口长宽数据    
        wmParams.width = LayoutParams.WRAP_CONTENT;  
        // WRAP_CONTENT in both directions sizes the window to the inflated layout.
        wmParams.height = LayoutParams.WRAP_CONTENT;  
          
        LayoutInflater inflater = LayoutInflater.from(getApplication());  
        //获取浮动窗口视图所在布局  
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.alert_window_menu, null);  
        //添加mFloatLayout  
        mWindowManager.addView(mFloatLayout, wmParams);  
        // Looked up after the layout is added, and serves as the only tap target wired here.
        mFloatView = (TextView)mFloatLayout.findViewById(R.id.alert_window_imagebtn);  
          
          
        // Measuring with UNSPECIFIED in both directions lets the layout compute its natural
        // content size.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,   
                        View.MeasureSpec.UNSPECIFIED));  
        
        // Returns false for every event, so the touch is not consumed and the click listener below
        // still fires. ACTION_DOWN has no break and falls into the ACTION_MOVE case.
        mFloatView.setOnTouchListener(new OnTouchListener(){  
  
            boolean isClick;  
            @SuppressLint("ClickableViewAccessibility")
			@Override  
            public boolean onTouch(View v, MotionEvent event) {  
                int action = event.getAction();  
                switch (action) {  
                case MotionEvent.ACTION_DOWN: {   
                }  
                case MotionEvent.ACTION_MOVE: {  
                break;  
                 } 
                case MotionEvent.ACTION_UP: {    
                     break;  
                 }  
                }  
                return false;  
            }     
        });  
        mFloatView.setOnClickListener(new OnClickListener(){  
  
            @Override  
            public void onClick(View v) {  
            	// Needs VideoPlayActivity.play to hold a live activity when tapped, since the
            	// static field is read at tap time, not when the listener is created.
            	VideoPlayActivity.play.finish();
            }  
              
        });  
    }
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        // Skips removal if the layout was never created.
        if(mFloatLayout != null)  
        {  
            //移除悬浮窗口  
            mWindowManager.removeView(mFloatLayout);  
        }  
      
    }  
}
