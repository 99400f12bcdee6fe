/*
 * Shows the profile of the user whose id arrives as the "spaceid" intent extra. LoadTask posts to
 * "yorkbbs.users.info.spaceid" and maps the JSON reply onto UserInfo with Gson. It then fills the
 * header, counters, signature and follow state. Taps on message, topics, posts and fans start
 * other screens carrying the same spaceid. Toggling the follow checkbox posts an "addattention"
 * request through AttentionTask.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.UserInfo;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.PullScrollView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 他人或者自己 个人资料
 *
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    private ProgressBar progressBar;
    private PullScrollView pullScrollView;
    private ImageView bg;
    private TextView topicNum;

    private LinearLayout ad;
    private LinearLayout fans;
    private LinearLayout topic;

    private ImageButton back, sixin;
    private CheckBox attention;

    private ImageView head;
    private TextView name, age, funs, qm;

    private RelativeLayout headRelativeLayout;

    private String spaceid;

    public static int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // Registers this screen with the application-wide AppGl instance.
        AppGl.getInstance().addActivity(this);

        spaceid = getIntent().getStringExtra("spaceid");

        initView();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.userinfo_progress);

        pullScrollView = (PullScrollView) findViewById(R.id.userinfo_scroll);
        back = (ImageButton) findViewById(R.id.userinfo_back);
        // Closes the screen as soon as the button is pressed down, not on release. Returning false
        // leaves the event to continue to the click listener.
        back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                }
                return false;
            }
        });
        back.setOnClickListener(this);
        sixin = (ImageButton) findViewById(R.id.userinfo_btn_sixin);
        sixin.setOnClickListener(this);
        attention = (CheckBox) findViewById(R.id.userinfo_btn_attention);
        // Every change of the checked state starts a follow request.
        attention.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new AttentionTask().execute("yorkbbs.user.attention");
            }
        });
        bg = (ImageView) findViewById(R.id.userinfo_head_bg);
        head = (ImageView) findViewById(R.id.userinfo_head);
        name = (TextView) findViewById(R.id.userinfo_name);
        age = (TextView) findViewById(R.id.userinfo_sex);
        funs = (TextView) findViewById(R.id.userinfo_attention);
        qm = (TextView) findViewById(R.id.userinfo_qm);
        topicNum = (TextView) findViewById(R.id.userinfo_topic_num);

        topic = (LinearLayout) findViewById(R.id.userinfo_topic);
        topic.setOnClickListener(this);
        ad = (LinearLayout) findViewById(R.id.userinfo_ad);
        ad.setOnClickListener(this);
        fans = (LinearLayout) findViewById(R.id.userinfo_fans);
        fans.setOnClickListener(this);

        // The background image is given to the scroll view as its header.
        pullScrollView.setHeader(bg);

        // The profile load starts as soon as the views are bound. Until it finishes, the views
        // keep their layout defaults.
        new LoadTask().execute("yorkbbs.users.info.spaceid");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.userinfo_back:
                finish();
                break;
            case R.id.userinfo_btn_sixin:
                intent.setClass(this, SendPMActivity.class);
                // Uses the name currently displayed, which holds the loaded username only after
                // LoadTask has filled it.
                intent.putExtra("uname", name.getText().toString());
                intent.putExtra("uid", spaceid);
                startActivity(intent);
                break;
            case R.id.userinfo_topic:
                intent.setClass(this, MyTopicActivity.class);
                intent.putExtra("uid", spaceid);
                startActivity(intent);
                break;
            case R.id.userinfo_ad:
                // Opens the posts list for this user. UserCategoryActivity reads the id under
                // "uid" and sends it back to the server as spaceid.
                intent.setClass(this, UserCategoryActivity.class);
                intent.putExtra("uid", spaceid);
                startActivity(intent);
                break;
            case R.id.userinfo_fans:
                intent.setClass(this, FansListActivity.class);
                // The fans screen takes the same id under the key "tuid".
                intent.putExtra("tuid", spaceid);
                startActivity(intent);
                break;
        }
    }

    public class LoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            // Only the login session and the profile's spaceid are sent. An encoding failure is
            // printed and yields null, which onPostExecute treats like an empty reply.
            mp.put("sessionkey", ShareProUtils.getLoginSession(UserInfoActivity.this));
            mp.put("spaceid", spaceid);

            try {
                result = HttpImpl.doPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden before any checks, so it disappears even when the reply
            // is empty or unparseable.
            progressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                UserInfo userInfo;
                try {
                    // A malformed reply is printed and ends the update early, leaving every view
                    // unchanged.
                    userInfo = gson.fromJson(result, UserInfo.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return;
                }
                // The server background image is loaded only when a URL is present, with
                // user_background as the placeholder. The avatar is always requested, with
                // head_default as the placeholder.
                if (!TextUtils.isEmpty(userInfo.getProfiletopbg())) {
                    UniversalImageLoader.loadNetPic(userInfo.getProfiletopbg(), bg, R.drawable.user_background);
                }

                UniversalImageLoader.loadNetPic(userInfo.getIcon(), head, R.drawable.head_default);
                name.setText(userInfo.getUsername());
                age.setText(userInfo.getSex() + " | " + userInfo.getLastvisit());
                funs.setText("关注 " + userInfo.getAttens() + " | 粉丝 " + userInfo.getFans()
                        + " | 论坛积分:" + userInfo.getCredits() + " 注册时间:" + userInfo.getJoindate());
                if (TextUtils.isEmpty(userInfo.getMood())) {
                    qm.setText("签名：TA还没有签名，快快发私信提醒TA");
                } else {
                    qm.setText("签名：" + userInfo.getMood());
                }
                topicNum.setText("TA的主题(" + userInfo.getTopiccount() + ")");
                // An attention value of exactly "0" shows the box unchecked and tappable. Any
                // other value, including an empty one, shows it checked and makes it unclickable.
                if (!TextUtils.isEmpty(userInfo.getAttention()) && userInfo.getAttention().equals("0")) {
                    attention.setChecked(false);
                } else {
                    attention.setChecked(true);
                    attention.setClickable(false);
                }
            }
        }
    }

    /**
     * Posts a follow request for the shown user, with do=addattention and the profile's spaceid as
     * tuid. The response is returned, but no onPostExecute reads it.
     */
    public class AttentionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(UserInfoActivity.this));
            mp.put("do", "addattention");
            mp.put("tuid", spaceid);
            try {
                result = HttpImpl.doPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
