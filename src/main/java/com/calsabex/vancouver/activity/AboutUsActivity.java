/*
 * Shows the about-us menu, whose four rows lead to a store rating page, the in-app AboutActivity,
 * and two pre-addressed emails. onCreate inflates the layout, registers with
 * AppGl.getInstance().addActivity and binds the back image and the rows to onClick, which switches
 * on the clicked view's id. Only the store branch catches a missing target app; the others start
 * their intents directly.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.TipsToast;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "AboutUsActivity";
    
    private ImageView back;
    private LinearLayout praise, about, feedback, report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_aboutus);
        AppGl.getInstance().addActivity(this);
        initView();
    }

    /**
     * Each row is a LinearLayout used as a clickable container, so the listener goes on the whole
     * row rather than on its text.
     */
    private void initView() {
        back = (ImageView)findViewById(R.id.aboutus_back);
        back.setOnClickListener(this);

        praise = (LinearLayout)findViewById(R.id.aboutus_praise);
        praise.setOnClickListener(this);

        about = (LinearLayout)findViewById(R.id.aboutus_about);
        about.setOnClickListener(this);

        feedback = (LinearLayout)findViewById(R.id.aboutus_feedback);
        feedback.setOnClickListener(this);

        report = (LinearLayout)findViewById(R.id.aboutus_report);
        report.setOnClickListener(this);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.aboutus_back:
            finish();
            break;
        case R.id.aboutus_praise:
            // The intent names the store app's activity by class, so it bypasses the chooser; if
            // that app or activity is absent, startActivity throws ActivityNotFoundException and a
            // toast asks the user to install the store instead.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.calsabex.yorkbbs"));
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task rather than on top
                // of this activity's back stack.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                TipsToast.show(AboutUsActivity.this, "请安装Google商店");
            }

            break;
        case R.id.aboutus_about:
            // Reuses the intent created before the switch to open the in-app AboutActivity.
            intent.setClass(AboutUsActivity.this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.aboutus_feedback:
            // Feedback and report both mail the same address and differ only in the subject set
            // through EXTRA_SUBJECT.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:admin@forum.example"));
            data.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
            startActivity(data);
            break;
        case R.id.aboutus_report:
            Intent data1 = new Intent(Intent.ACTION_SENDTO);
            data1.setData(Uri.parse("mailto:admin@forum.example"));
            data1.putExtra(Intent.EXTRA_SUBJECT, "举报投诉");
            startActivity(data1);
            break;
        default:
            break;
        }
        
    }
}
