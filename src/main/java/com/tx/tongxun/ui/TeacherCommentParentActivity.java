/*
 * Shows the parent teacher-comment layout; beyond the base activity's setup it only sets the
 * content view.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;

public class TeacherCommentParentActivity extends BaseActivity {
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachercomment_parent);
        
    }
}
