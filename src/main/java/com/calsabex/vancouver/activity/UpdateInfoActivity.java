/*
 * Lets the user edit one profile text value: the title and starting text come from the tittle and
 * content extras, and submitting returns the edited text to the caller under content with
 * RESULT_OK. Back only finishes, so the caller gets no result data.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;

/**
 * 个人信息编辑
 */
public class UpdateInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UpdateInfoActivity";
    private ImageView back, submit;
    private TextView tittle;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        AppGl.getInstance().addActivity(this);
        initView();
    }

    /**
     * 实例化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.update_info_back);
        back.setOnClickListener(this);
        submit = (ImageView) findViewById(R.id.update_info_submit);
        submit.setOnClickListener(this);
        tittle = (TextView) findViewById(R.id.update_info_tittle);
        Intent intent = getIntent();
        tittle.setText(intent.getStringExtra("tittle"));
        content = (EditText) findViewById(R.id.update_info_content);
        content.setText(intent.getStringExtra("content"));
        // Places the cursor after the existing text so typing appends to it.
        content.setSelection(content.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_info_back:
                finish();
                break;
            case R.id.update_info_submit:
                // Records the profile-change action in analytics before returning.
                GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
                Intent intent = new Intent();
                intent.putExtra("content", content.getText().toString());
                // The result must be set before finish so the caller's onActivityResult receives
                // it.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
