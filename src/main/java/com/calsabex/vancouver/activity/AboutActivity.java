/*
 * Shows the about screen with the app version and three contact shortcuts, and registers itself
 * with AppGl.getInstance().addActivity. onCreate inflates the layout and then calls initView,
 * which binds a back image and three text views to the single onClick handler and fills the
 * version label from Util.getAppVersionName. onClick either finishes the activity or hands off to
 * an external app through an intent: a browser for the site, a mail app for the address, or the
 * phone for the number.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.util.Util;

/**
 * 关于
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "AboutActivity";
    
    private ImageView            back;
    private TextView            url, mail, tel,tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        AppGl.getInstance().addActivity(this);
        initView();

    }

    /**
     * Runs only after setContentView, because findViewById searches the inflated layout; called
     * earlier, every lookup would return null.
     */
    private void initView() {
        back = (ImageView)findViewById(R.id.about_back);
        back.setOnClickListener(this);

        url = (TextView)findViewById(R.id.about_url);
        url.setOnClickListener(this);

        mail = (TextView)findViewById(R.id.about_mail);
        mail.setOnClickListener(this);

        tel = (TextView)findViewById(R.id.about_tel);
        tel.setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("Version:" + Util.getAppVersionName(this));;
    }

    public void onClick(View v) {
        // Only the mail branch uses this shared intent; the other branches build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.about_back:
            finish();
            break;
        case R.id.about_url:
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("http://www.forum.example");
            intent2.setData(content_url);
            startActivity(intent2);
            break;
        case R.id.about_mail:
            // ACTION_SENDTO with mailto data limits the chooser to apps that handle mail
            // addresses.
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:admin@forum.example"));
            startActivity(intent);
            break;
        case R.id.about_tel:
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // requires the call-phone permission.
            Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555-010-0100"));
            startActivity(intent1);
            break;
        default:
            break;
        }
        
    }
}
