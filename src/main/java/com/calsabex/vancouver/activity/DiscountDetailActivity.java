/*
 * Shows the detail screen for one discount item. onCreate reads the item id and end time from the
 * launching intent, and initView wires the views and then starts LoadTask. LoadTask posts
 * "info.item.view" with the session key and item id, parses the reply into a YPDetail and hands it
 * to setValue. setValue fills the views and stores the fields that onClick reads later: phone,
 * poster, content, share link, title and the picture list. It also starts a thread that downloads
 * the logo and sets urlPath. Until loading finishes, those fields are still null, so taps on
 * share, message or intro pass null values.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.YPDetail;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.task.CategoryErrorTask;
import com.calsabex.vancouver.task.FavorCategoryTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.DiscountErrorDailog;
import com.calsabex.vancouver.widget.ExpandableTextView;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view it wires, and onClick dispatches on the view
 * id.
 */
public class DiscountDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private FontCategoryTextView name;
    private FontCategoryTextView time;
    private FontCategoryTextView num;
    private FontCategoryTextView error;
    private FontCategoryTextView contact_name;
    private FontCategoryTextView contact_tel;
    private FontCategoryTextView distime;
    /**
     * Taken from the intent and passed to the server request, the favourite task and the
     * error-report task.
     */
    private String itemid;
    private String poster;
    private String posterid;
    private String contentString;
    /**
     * Optional text from the intent, shown as-is in the validity row; when it is empty, setValue
     * shows a fallback text instead.
     */
    private String endtime;
    private String imgbaseurl;
    /**
     * Set only when the detail has a non-empty phone, so it stays null for items without one.
     */
    private String tel_num;
    private LinearLayout contact_nameLayout, contact_tel_Layout, distimeLayout;
    private ExpandableTextView intro;
    private ImageView more;
    private TableRow introRow;
    private ImageView share, save, logo;
    /**
     * shareLink, tittle and urlPath are filled during loading and read only by the share click.
     */
    private String shareLink;
    private String tittle;
    private String urlPath;
    private ImageView tel_icon;
    private MyScrollView myScrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_detail);
        AppGl.getInstance().addActivity(this);
        // getStringExtra returns null for an absent extra; a null endtime is handled by the
        // TextUtils.isEmpty check in setValue.
        itemid = getIntent().getStringExtra("itemid");
        endtime = getIntent().getStringExtra("endtime");
        initView();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.discount_detail_back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.discount_detail_share);
        share.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.discount_detail_save);
        save.setOnClickListener(this);
        logo = (ImageView) findViewById(R.id.discount_detail_logo);
        logo.setOnClickListener(this);
        more = (ImageView) findViewById(R.id.discount_detail_introduction_more);
        more.setOnClickListener(this);
        myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
        // mGestureDetector is not declared in this class, so it is an inherited field.
        myScrollview.setGestureDetector(mGestureDetector);
        tel_icon = (ImageView) findViewById(R.id.discount_detail_tel_icon);
        name = (FontCategoryTextView) findViewById(R.id.discount_detail_name);
        time = (FontCategoryTextView) findViewById(R.id.discount_detail_time);
        num = (FontCategoryTextView) findViewById(R.id.discount_detail_num);
        error = (FontCategoryTextView) findViewById(R.id.discount_detail_error);
        error.setOnClickListener(this);
        contact_name = (FontCategoryTextView) findViewById(R.id.discount_detail_contact_name);
        contact_tel = (FontCategoryTextView) findViewById(R.id.discount_detail_tel_text);
        distime = (FontCategoryTextView) findViewById(R.id.discount_detail_distime_text);
        contact_nameLayout = (LinearLayout) findViewById(R.id.discount_detail_contact_layout);
        contact_nameLayout.setOnClickListener(this);
        contact_tel_Layout = (LinearLayout) findViewById(R.id.discount_detail_tel_layout);
        contact_tel_Layout.setOnClickListener(this);
        distimeLayout = (LinearLayout) findViewById(R.id.discount_detail_distime_layout);
        distimeLayout.setOnClickListener(this);
        introRow = (TableRow) findViewById(R.id.discount_detail_introduction_row);
        introRow.setOnClickListener(this);
        intro = (ExpandableTextView) findViewById(R.id.discount_detail_introduction_text);
        //setting font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FangZheng_xianhei.TTF");
        intro.setTypeface(tf);
        // The arrow listeners are attached before any text arrives, so the first expand or
        // collapse already updates the icon.
        setExpandableTextViewToggle(intro, more);
        // Loading starts as the last setup step, so every view field is assigned before
        // onPostExecute calls setValue on the UI thread.
        new LoadTask().execute(itemid);

    }

    /**
     * Shows a loading dialog, runs the request on a background thread, then parses the reply and
     * fills the screen on the UI thread.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so that onPostExecute dismisses this same dialog instance.
            dialog = DialogUtil.getInstance().showLoadDialog(DiscountDetailActivity.this, "正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries two parameters: the stored login session key, and the item id
            // passed as params[0].
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(DiscountDetailActivity.this));
            mp.put("itemid", params[0]);
            String result = null;
            try {
                // Only UnsupportedEncodingException is caught here; in that case result stays null
                // and onPostExecute shows the network-error toast.
                result = HttpImpl.doCategoryPost("info.item.view", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any check, so it closes whatever the outcome.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (!TextUtils.isEmpty(result)) {
                // This is a substring test on the whole body, not on a parsed status field. A
                // non-empty reply without "success" is dropped with no message and leaves the
                // views empty.
                if (result.contains("success")) {
                    try {
                        // imgbaseurl must be assigned before setValue runs, because setValue
                        // builds the logo and picture URLs from it.
                        imgbaseurl = new JSONObject(result).getString("imgbaseurl");
                        String info = new JSONObject(result).getString("info");
                        YPDetail detail = new Gson().fromJson(info, YPDetail.class);
                        setValue(detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                TipsToast.show(DiscountDetailActivity.this, "服务器或网络异常");
            }
        }
    }

    /**
     * Holds full image URLs, which setValue appends. The logo click passes the list to the
     * gallery.
     */
    private ArrayList<String> picList = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discount_detail_back:
                onBackPressed();
                break;
            case R.id.discount_detail_save:
                // An empty uid means the user is not logged in, so the user is sent to
                // LoginActivity instead of favouriting.
                if (TextUtils.isEmpty(ShareProUtils.getUid(DiscountDetailActivity.this))) {
                    Intent login = new Intent(DiscountDetailActivity.this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // The save icon view is handed to the task together with the item id.
                    new FavorCategoryTask(DiscountDetailActivity.this, save).execute(itemid);
                }
                break;
            case R.id.discount_detail_share:
                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Sends the link, title, current intro text and logo URL, all of which are set
                // during loading.
                ShareSDKManager.doCategoryShare(DiscountDetailActivity.this, shareLink, clip, tittle, intro.getText().toString(), urlPath);
                break;
            case R.id.discount_detail_logo:
                // Builds rects from newly created ImageViews, one per entry in picList, and opens
                // the gallery at index 0 with the full URL list.
                ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    ImageView imageView = new ImageView(DiscountDetailActivity.this);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        AnimationRect rect = AnimationRect.buildFromImageView(imageView);
                        animationRectArrayList.add(rect);
                    }
                }
                Intent intent1 = GalleryAnimationActivity.newIntent(animationRectArrayList, picList, 0);
                startActivity(intent1);
                break;
            case R.id.discount_detail_contact_layout:
                if (TextUtils.isEmpty(ShareProUtils.getUid(DiscountDetailActivity.this)) && v.getId() != R.id.mine_about) {
                    Intent login = new Intent(DiscountDetailActivity.this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // The message screen receives the poster name and id. A comma is appended to
                    // the id, so posterid "42" is sent as "42,".
                    Intent intent = new Intent(DiscountDetailActivity.this, SendPMActivity.class);
                    intent.putExtra("uname", poster);
                    intent.putExtra("uid", posterid + ",");
                    startActivity(intent);
                }
                break;
            case R.id.discount_detail_tel_layout:
                // Because tel_num is set only when the server gave a phone, the row does nothing
                // otherwise. ACTION_CALL places the call directly instead of opening the dialer.
                if (!TextUtils.isEmpty(tel_num)) {
                    Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel_num));
                    startActivity(phone);
                }
                break;
            case R.id.discount_detail_introduction_row:
                Intent intro = new Intent();
                intro.setClass(DiscountDetailActivity.this, MerchantDetailActivity.class);
                // Passes the item's full content text, which is separate from the shorter
                // subdetails shown inline.
                intro.putExtra("content", contentString);
                startActivity(intro);
                break;
            case R.id.discount_detail_introduction_more:
                this.intro.toggle();
                if (this.intro.isEnabled()) {
                    more.setImageDrawable(getResources().getDrawable(R.drawable.info_arrow_down));
                } else {
                    more.setImageDrawable(getResources().getDrawable(R.drawable.info_arrow_up));
                }
                break;
            case R.id.discount_detail_error:
                if (TextUtils.isEmpty(ShareProUtils.getUid(DiscountDetailActivity.this))) {
                    Intent login = new Intent(DiscountDetailActivity.this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // Each option in the report dialog closes the dialog and starts a
                    // CategoryErrorTask with a label and a code: info "0", price "1", comment "2".
                    // Any other id only closes the dialog.
                    final DiscountErrorDailog dailog = DialogUtil.getInstance().showDisErrorDialog(DiscountDetailActivity.this);
                    dailog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.getInstance().dissMissDialog(dailog);
                            CategoryErrorTask task;
                            switch (v.getId()) {
                                case R.id.dialog_discount_error_info:
                                     task = new CategoryErrorTask(DiscountDetailActivity.this, itemid, "信息错误");
                                     task.execute("0");
                                    break;
                                case R.id.dialog_discount_error_price:
                                    task = new CategoryErrorTask(DiscountDetailActivity.this, itemid, "价格欺诈");
                                    task.execute("1");
                                    break;
                                case R.id.dialog_discount_error_comment:
                                    task = new CategoryErrorTask(DiscountDetailActivity.this, itemid, "虚假评论");
                                    task.execute("2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. Besides filling the views, it stores the values
     * that later clicks depend on.
     */
    private void setValue(final YPDetail detail) {
        UniversalImageLoader.loadNetPic(imgbaseurl + "/" + detail.getLogo(), logo, R.drawable.pic_news_placeholder);
        name.setText(detail.getTitle());
        tittle = detail.getTitle();
        shareLink = detail.getWeburl();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // updatetime is a text number of seconds since the epoch, so it is multiplied by 1000 to
        // get milliseconds. For example, "1500000000" becomes 1500000000000 ms and is shown as
        // year.month.day.
        String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime()) * 1000));
        // Any isfav value other than empty or "0" counts as favourited. This code only ever
        // switches the icon to the faved state.
        if (!TextUtils.isEmpty(detail.getIsfav()) && !detail.getIsfav().equals("0")) {
            save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
        }
        time.setText("发布时间:" + date);
        num.setText("浏览量 " + detail.getViews());
        // When contacts is empty, the contact name falls back to the poster's name.
        if (!TextUtils.isEmpty(detail.getContacts())) {
            contact_name.setText(detail.getContacts());
        } else {
            contact_name.setText(detail.getPoster());
        }
        if (!TextUtils.isEmpty(detail.getTel())) {
            contact_tel.setText(detail.getTel());
            tel_num = detail.getTel();
        } else {
            contact_tel.setText("暂无电话");
            contact_tel.setTextColor(getResources().getColor(R.color.comment_gray));
            tel_icon.setImageDrawable(getResources().getDrawable(R.drawable.ypdetail_phone_disabled));
        }
        intro.setText(detail.getSubdetails());
        if (!TextUtils.isEmpty(detail.getPiclist())) {
            // piclist is a "|"-separated list. split takes a regex, so the pipe is escaped. For
            // example, "a.jpg|b.jpg" adds imgbaseurl/a.jpg and imgbaseurl/b.jpg.
            String[] pic = detail.getPiclist().trim().split("\\|");
            for (int i = 0; i < pic.length; i++) {
                picList.add(imgbaseurl + "/" + pic[i]);
            }
        }
        // The validity date comes from the intent extra, not from the server detail.
        if (!TextUtils.isEmpty(endtime)) {
            distime.setText("至" + endtime);
        } else {
            distime.setText("时间不详");
        }
        poster = detail.getPoster();
        posterid = detail.getPosterid();
        contentString = detail.getContent();

        // Downloads the logo on a plain background thread and writes it to logo.jpg in the
        // external storage root. urlPath is assigned inside this thread, so a share tap before the
        // thread runs sees null.
        new Thread() {
            @Override
            public void run() {

                try {
                    urlPath = imgbaseurl + "/" + detail.getLogo();
                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A six-second limit applies to connecting only; no read timeout is set.
                    conn.setConnectTimeout(6000);
                    // Any status other than 200 throws, so no file is written. This and every
                    // other exception in the block is only printed.
                    if (conn.getResponseCode() != 200) throw new RuntimeException("请求url失败");
                    InputStream inSream = conn.getInputStream();


                    ImageUtils.readAsFile(inSream, new File(Environment.getExternalStorageDirectory()
                            + "/logo.jpg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Keeps the arrow icon in step with the text state: expanding shows the up arrow, collapsing
     * shows the down arrow, and tapping the text toggles it.
     */
    private void setExpandableTextViewToggle(final ExpandableTextView tv, final ImageView iv) {
        tv.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView parent) {
                more.setImageDrawable(getResources().getDrawable(R.drawable.info_arrow_up));
            }
        }).setOnCollapseListener(new ExpandableTextView.OnCollapseListener() {
            @Override
            public void onCollapse(ExpandableTextView parent) {
                more.setImageDrawable(getResources().getDrawable(R.drawable.info_arrow_down));
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text body toggles it, and the expand or collapse listener above then
                // swaps the arrow.
                tv.toggle();

            }
        });
    }
}
