/*
 * Shows the detail screen for one dating listing. onCreate reads the category, item id and age
 * from the intent, and initView binds the views and starts LoadTask, which posts the session key
 * and item id to the info.item.view call. When the response contains success, its imgbaseurl, info
 * and commentlist fields are parsed and handed to setValue. setValue fills the views, fills
 * picList, stores the poster, phone and content, adds one row per comment and starts a thread that
 * saves the logo. onClick relies on the fields setValue stored, and returning OK from the comment
 * screen clears the comment rows and picList and loads again.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.YPDetail;
import com.calsabex.vancouver.bean.YPMSGItem;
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
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.RideErrorDailog;
import com.calsabex.vancouver.widget.TelDialog;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, so onClick dispatches on the view
 * id.
 */
public class DatingDetailActivity extends BaseActivity implements OnClickListener {
    private ImageView back;
    private ImageView share;
    private ImageView save;
    private ImageView logo;
    private MyScrollView myScrollView;

    private FontCategoryTextView name;
    private FontCategoryTextView addtime;
    private FontCategoryTextView age;
    private FontCategoryTextView tall;
    private FontCategoryTextView weight;
    private FontCategoryTextView declaration;
    private FontCategoryTextView contact_name;//联系人
    private FontCategoryTextView contact_tel;//联系人电话
    private FontCategoryTextView bottom_tel;//联系人电话
    /**
     * Raw JSON text of the info field, kept in a field so the JSONException fallback in LoadTask
     * can parse it again.
     */
    private String info;
    /**
     * Prefix joined with "/" and a relative path to build every logo and picture URL; LoadTask
     * sets it before calling setValue.
     */
    private String imgbaseurl;
    /**
     * App title from the loaded detail, passed to the share call; null until loading finishes.
     */
    private String tittle;

    private LinearLayout contact_nameLayout;
    private LinearLayout contact_tel_Layout;
    private TableRow introRow;
    private TableRow replayRow;
    private TableRow phoneRow;

    private FontCategoryTextView intro;
    private FontCategoryTextView error;
    private FontCategoryTextView comment_num;
    private LinearLayout commentLayout;
    private LinearLayout msg_numLayout;
    /**
     * Item id from the launching intent; it is sent to every task and screen opened from here, and
     * the phone click parses it as an int.
     */
    private String itemid;
    /**
     * Poster id from the detail; the message screen receives it with a trailing comma.
     */
    private String posterid;
    private String poster;

    /**
     * Full picture URLs for the gallery; setValue only appends, so a reload must clear it first,
     * as onActivityResult does.
     */
    private ArrayList<String> picList = new ArrayList<String>();

    /**
     * Item content passed as the content extra to MerchantDetailActivity.
     */
    private String contentString;
    private ImageView tel_icon;
    /**
     * Set only when the detail has a non-empty phone; both phone click cases return early while it
     * is empty.
     */
    private String tel_num;

    private String shareLink;
    /**
     * Age label taken as-is from the launching intent, not from the loaded detail.
     */
    private String ageString;

    /**
     * Its cid and name are read by the phone and comment clicks.
     */
    private ParentCategory category;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_detail);
        AppGl.getInstance().addActivity(this);
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        itemid = getIntent().getStringExtra("itemid");
        ageString = getIntent().getStringExtra("age");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.dating_detail_back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.dating_detail_share);
        share.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.dating_detail_save);
        save.setOnClickListener(this);
        logo = (ImageView) findViewById(R.id.dating_detail_logo);
        logo.setOnClickListener(this);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollview);
        // mGestureDetector is not declared here, so it is inherited from BaseActivity.
        myScrollView.setGestureDetector(mGestureDetector);

        tel_icon = (ImageView) findViewById(R.id.dating_detail_tel_icon);

        name = (FontCategoryTextView) findViewById(R.id.dating_detail_name);
        addtime = (FontCategoryTextView) findViewById(R.id.dating_detail_item_time);
        age = (FontCategoryTextView) findViewById(R.id.dating_detail_item_age);
        tall = (FontCategoryTextView) findViewById(R.id.dating_detail_item_tall);
        weight = (FontCategoryTextView) findViewById(R.id.dating_detail_item_weight);
        declaration = (FontCategoryTextView) findViewById(R.id.dating_detail_declaration);
        contact_name = (FontCategoryTextView) findViewById(R.id.dating_detail_contact_name);
        contact_tel = (FontCategoryTextView) findViewById(R.id.dating_detail_tel_text);
        bottom_tel = (FontCategoryTextView) findViewById(R.id.dating_detail_bottom_phone);
        contact_nameLayout = (LinearLayout) findViewById(R.id.dating_detail_contact_layout);
        contact_nameLayout.setOnClickListener(this);
        contact_tel_Layout = (LinearLayout) findViewById(R.id.dating_detail_tel_layout);
        contact_tel_Layout.setOnClickListener(this);
        introRow = (TableRow) findViewById(R.id.dating_detail_introduction_row);
        introRow.setOnClickListener(this);
        replayRow = (TableRow) findViewById(R.id.dating_detail_msg_edit);
        replayRow.setOnClickListener(this);
        phoneRow = (TableRow) findViewById(R.id.dating_detail_call_tel);
        phoneRow.setOnClickListener(this);

        intro = (FontCategoryTextView) findViewById(R.id.dating_detail_introduction_text);
        error = (FontCategoryTextView) findViewById(R.id.dating_detail_error);
        error.setOnClickListener(this);
        comment_num = (FontCategoryTextView) findViewById(R.id.dating_detail_msg_num);
        commentLayout = (LinearLayout) findViewById(R.id.dating_detail_msg_layout);
        msg_numLayout = (LinearLayout) findViewById(R.id.dating_detail_msg_num_layout);

        // Loading starts only after every view is bound, because setValue writes to them when the
        // task finishes.
        new LoadTask().execute(itemid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dating_detail_back: // 返回
                this.finish();
                break;
            case R.id.dating_detail_save: // 收藏
                // An empty stored uid means no login, so the login screen opens instead of the
                // favourite task.
                if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    new FavorCategoryTask(this, save).execute(itemid);
                }
                break;
            case R.id.dating_detail_share: // 分享
                android.content.ClipboardManager clip = (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // shareLink and tittle come from setValue, so they are null if share is tapped
                // before loading finishes.
                ShareSDKManager.doCategoryShare(this, shareLink, clip, tittle, intro.getText().toString(), "");
                break;
            case R.id.dating_detail_logo: // 大图浏览
                // Builds one AnimationRect for each entry in picList from a new ImageView, then
                // opens the gallery at index 0 of picList.
                ArrayList<AnimationRect> animationRectArrayList = new ArrayList();
                for (int i = 0; i < picList.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        AnimationRect rect = AnimationRect.buildFromImageView(imageView);
                        animationRectArrayList.add(rect);
                    }
                }
                Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, picList, 0);
                startActivity(intent);
                break;
            case R.id.dating_detail_contact_layout://点击联系人
                // Opens a private message to the poster; the uid extra is posterid plus a comma,
                // so poster id 42 is sent as "42,".
                if (!TextUtils.isEmpty(ShareProUtils.getUid(this)) || v.getId() == R.id.mine_about) {
                    Intent intent1 = new Intent(this, SendPMActivity.class);
                    intent1.putExtra("uname", poster);
                    intent1.putExtra("uid", posterid + ",");
                    startActivity(intent1);
                } else {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                }
                break;
            case R.id.dating_detail_tel_layout://联系电话
            case R.id.dating_detail_call_tel:
                if (TextUtils.isEmpty(tel_num)) {
                    return;
                }
                // Builds a CategoryFavor from the loaded detail and category for TelDialog;
                // Integer.parseInt throws NumberFormatException if itemid, addtime or cid is not a
                // whole number.
                CategoryFavor categoryFavor = new CategoryFavor();
                categoryFavor.setItemid(Integer.parseInt(itemid));
                categoryFavor.setType("eat");
                categoryFavor.setAddtime(Integer.parseInt(detail.getAddtime()));
                categoryFavor.setTel(detail.getTel());
                categoryFavor.setTitle(detail.getTitle());
                categoryFavor.setCid(Integer.parseInt(category.getCid()));
                categoryFavor.setCategoryname(category.getName());

                new TelDialog(this, tel_num, categoryFavor,itemid, detail.getPosterid());
                break;
            case R.id.dating_detail_introduction_row://查看详情
                // This local intro hides the intro field within this case only.
                Intent intro = new Intent();
                intro.setClass(DatingDetailActivity.this, MerchantDetailActivity.class);
                intro.putExtra("content", contentString);
                startActivity(intro);
                break;
            case R.id.dating_detail_error://信息纠错
                if (TextUtils.isEmpty(ShareProUtils.getUid(DatingDetailActivity.this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // Each option maps to a label and a code string passed to execute: info error
                    // "0", price "1", comment "2", other "3".
                    final RideErrorDailog dailog = DialogUtil.getInstance().showRideErrorDialog(DatingDetailActivity.this);
                    dailog.setOnClickListener(new OnClickListener() {

                        CategoryErrorTask task;

                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the switch, so it closes for any
                            // tapped id, even one with no task.
                            DialogUtil.getInstance().dissMissDialog(dailog);
                            switch (v.getId()) {
                                case R.id.dialog_ride_error_info:
                                    task = new CategoryErrorTask(DatingDetailActivity.this, itemid, "信息错误");
                                    task.execute("0");
                                    break;
                                case R.id.dialog_ride_error_price:
                                    task = new CategoryErrorTask(DatingDetailActivity.this, itemid, "价格欺诈");
                                    task.execute("1");
                                    break;
                                case R.id.dialog_ride_error_comment:
                                    task = new CategoryErrorTask(DatingDetailActivity.this, itemid, "虚假评论");
                                    task.execute("2");
                                    break;
                                case R.id.dialog_ride_error_other:
                                    task = new CategoryErrorTask(DatingDetailActivity.this, itemid, "其他");
                                    task.execute("3");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.dating_detail_msg_edit://留言
                if (TextUtils.isEmpty(ShareProUtils.getUid(DatingDetailActivity.this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // Request code 1000 is the one onActivityResult matches to reload the page.
                    Intent comment = new Intent(this, CategoryDetailCommentActivity.class);
                    comment.putExtra("itemid", itemid);
                    comment.putExtra("cid", category.getCid());
                    comment.putExtra("title", name.getText().toString());
                    startActivityForResult(comment, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last loaded detail, assigned at the start of setValue; the phone click reads it.
     */
    private YPDetail detail;

    /**
     * Every call appends to picList and commentLayout without clearing them, so a caller loading
     * again must clear both first.
     */
    private void setValue(YPDetail yp, List<YPMSGItem> commentlist) {
        this.detail = yp;
        // With no logo the image view is hidden; otherwise it loads from imgbaseurl + "/" + logo
        // with a placeholder.
        if (!TextUtils.isEmpty(detail.getLogo())) {
            UniversalImageLoader.loadNetPic(imgbaseurl + "/" + detail.getLogo(), logo, R.drawable.pic_news_placeholder);

        } else {
            logo.setVisibility(View.GONE);
        }
        tittle = detail.getApptitle();
        shareLink = detail.getWeburl();
        name.setText(detail.getTitle());
        // Any non-empty isfav other than "0" shows the faved icon; nothing here switches it back
        // to the unfaved icon.
        if (!TextUtils.isEmpty(detail.getIsfav()) && !detail.getIsfav().equals("0")) {
            save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // updatetime holds seconds and Date takes milliseconds, hence the factor of 1000;
        // Long.parseLong throws on an empty or non-numeric value.
        String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime()) * 1000));
        addtime.setText(date);
        // Only a types value of exactly "boy" picks the boy background; any other value gets the
        // girl one.
        if (yp.getExt().getTypes().equals("boy")) {
            age.setBackgroundDrawable(getResources().getDrawable(R.drawable.boy_bg));
        } else {
            age.setBackgroundDrawable(getResources().getDrawable(R.drawable.girl_bg));
        }
        age.setText(ageString);
        // Units are appended to the raw values, so height 175 shows as 175cm and weight 60 as
        // 60kg.
        tall.setText(yp.getExt().getHeight() + "cm");
        weight.setText(yp.getExt().getWeight() + "kg");
        declaration.setText(yp.getExt().getDeclaration());

        // Falls back to the poster's name when no contact name is given.
        if (!TextUtils.isEmpty(detail.getContacts())) {
            contact_name.setText(detail.getContacts());
        } else {
            contact_name.setText(detail.getPoster());
        }

        if (!TextUtils.isEmpty(detail.getTel())) {
            contact_tel.setText(detail.getTel());
            bottom_tel.setText(detail.getTel());
            tel_num = detail.getTel();
        } else {
            contact_tel.setText("暂无电话");
            bottom_tel.setText("暂无电话");
            contact_tel.setTextColor(getResources().getColor(R.color.comment_gray));
            tel_icon.setImageDrawable(getResources().getDrawable(R.drawable.ypdetail_phone_disabled));
        }
        // The content text always gets a fixed note on a new line after it.
        intro.setText(detail.getSubdetails() + "\n联系我时，请说明是在约克论坛上看到的");

        if (!TextUtils.isEmpty(detail.getPiclist())) {
            // The list is split on "|", so "a.jpg|b.jpg" becomes imgbaseurl/a.jpg and
            // imgbaseurl/b.jpg; trim affects only the ends of the whole string.
            String[] pic = detail.getPiclist().trim().split("\\|");
            for (int i = 0; i < pic.length; i++) {
                picList.add(imgbaseurl + "/" + pic[i]);
            }
        }
        poster = detail.getPoster();
        posterid = detail.getPosterid();
        contentString = detail.getContent();


        // A null list hides the message count layout, although comment_num is still set below.
        if (commentlist == null) {
            msg_numLayout.setVisibility(View.GONE);
        }
        // parseInt on the comments count throws if it is empty or not a number; a count of zero
        // shows the no-messages text.
        if (Integer.parseInt(detail.getComments()) > 0) {
            comment_num.setText("网友留言(" + detail.getComments() + ")");
            if (commentlist != null) {
                // Adds one inflated row per message, and a tap on any row opens the full comment
                // list for this item.
                for (int i = 0; i < commentlist.size(); i++) {
                    View view = this.getLayoutInflater().inflate(R.layout.yp_msg_item, null);
                    // This local name hides the name field inside the loop.
                    TextView name = (TextView) view.findViewById(R.id.yp_msg_item_name);
                    TextView time = (TextView) view.findViewById(R.id.yp_msg_item_time);
                    TextView content = (TextView) view.findViewById(R.id.yp_msg_item_content);
                    name.setTextColor(getResources().getColor(R.color.gray));
                    time.setTextColor(getResources().getColor(R.color.gray));
                    content.setTextColor(getResources().getColor(R.color.gray));
                    name.setText(commentlist.get(i).getUname());
                    // Reuses the same yyyy.MM.dd format, converting the message's seconds to
                    // milliseconds.
                    String date_msg = sdf.format(new Date(Long.parseLong(commentlist.get(i).getAddtime()) * 1000));
                    time.setText(date_msg);
                    content.setText(commentlist.get(i).getMessage());
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent comment = new Intent(DatingDetailActivity.this, CategoryCommentListActivity.class);
                            comment.putExtra("itemid", itemid);
                            startActivity(comment);
                        }
                    });
                    commentLayout.addView(view);
                }
            }
        } else {
            comment_num.setText("暂无留言");
        }

        // Runs off the UI thread and writes the logo to logo.jpg at the root of external storage.
        // It runs even when logo is empty, in which case the URL ends with "/". A non-200 response
        // throws, and the catch below only prints it.
        new Thread() {
//下载logo的图片
            @Override
            public void run() {
                try {
                    String urlPath = imgbaseurl + "/" + detail.getLogo();
                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(6000);
                    if (conn.getResponseCode() == 200) {
                        InputStream inSream = conn.getInputStream();
                        ImageUtils.readAsFile(inSream, new File(Environment.getExternalStorageDirectory() + "/logo.jpg"));
                    } else {
                        throw new RuntimeException("请求url失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Loads the item in the background, then parses the reply on the UI thread and passes it to
     * setValue.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The load dialog is shown on the UI thread before the request starts, and it is
            // dismissed in onPostExecute.
            dialog = DialogUtil.getInstance().showLoadDialog(DatingDetailActivity.this, "正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            // The request carries the login session key and the item id passed to execute.
            mp.put("sessionkey", ShareProUtils.getLoginSession(DatingDetailActivity.this));
            mp.put("itemid", params[0]);
            String result = null;
            try {
                // result stays null if encoding fails, which onPostExecute reports as a network
                // error.
                result = HttpImpl.doCategoryPost("info.item.view", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first so it closes whatever the outcome.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (!TextUtils.isEmpty(result)) {
                // Success is a substring test: any reply containing success is parsed, and a
                // non-empty reply without it is dropped with no message.
                if (result.contains("success")) {
                    try {
                        // Each field is read from a fresh JSONObject built from the same text.
                        imgbaseurl = new JSONObject(result).getString("imgbaseurl");
                        info = new JSONObject(result).getString("info");
                        YPDetail yp = new Gson().fromJson(info, YPDetail.class);
                        // The TypeToken supplies the generic list type that Gson needs to build
                        // YPMSGItem elements.
                        List<YPMSGItem> commentlist = new Gson().fromJson((new JSONObject(result).getString("commentlist")), new TypeToken<ArrayList<YPMSGItem>>() {
                        }.getType());
                        setValue(yp, commentlist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        YPDetail yp = new Gson().fromJson(info, YPDetail.class);
                        if (yp != null) {
                            setValue(yp, null);
                        }
                    }
                }
            } else {
                // A null or empty reply shows the server or network error toast.
                TipsToast.show(DatingDetailActivity.this, "服务器或网络异常");
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the comment screen (request 1000) reloads the page.
        if (resultCode == RESULT_OK && requestCode == 1000) {//点击留言返回
            commentLayout.removeAllViews();
            // Both are cleared because setValue appends rows and pictures rather than replacing
            // them.
            picList.clear();
            new LoadTask().execute(itemid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
