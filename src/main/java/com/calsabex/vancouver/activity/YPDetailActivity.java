/*
 * Shows the detail screen for one listing. onCreate reads the "itemid" and "category" extras, and
 * initView binds the widgets and starts LoadTask. LoadTask posts the item id to "info.item.view"
 * in the background and passes the parsed item and comment list to setValue on the UI thread.
 * setValue fills the views and stores what later clicks use: coordinates, phone, poster, share
 * link and picture URLs. Click handlers that read these fields therefore only have data once a
 * load has finished. Actions that need an account open LoginActivity when no uid is stored, and a
 * posted comment comes back through onActivityResult, which reloads the item.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
import com.calsabex.vancouver.task.FavorCategoryTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.DistanceUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;
import com.calsabex.vancouver.widget.YPErrorDailog;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YPDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView save;
    private ImageView share;
    private ImageView logo;
    private MyScrollView myScrollView;
    private LinearLayout location, contact, telLayout, msgLayout;
    private FontCategoryTextView introduction_more, name, content,
            img_num, address, distance, person, tel,
            introduction, msg_num, msg_all, phone, error;
    private TableRow introductionRow;

    /**
     * URL prefix from the last successful load; each picture path is joined to it with a "/"
     * between.
     */
    private String imgbaseurl;
    private String info;
    private String contentString;
    private String itemid;
    private String[] pic;
    private YPDetail detail;
    private ParentCategory category;
    /**
     * Gallery URLs, cleared and rebuilt from the item's piclist on every setValue so a reload does
     * not append duplicates.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private String latitude;
    private String longitude;
    private String googleAddress="";
    private TableRow msg_editRow;
    private String poster;
    private String posterid;
    /**
     * Assigned only in setValue, so a non-empty value implies detail has also been set, which the
     * phone click depends on.
     */
    private String tel_num;
    private TableRow phoneRow;
    private LinearLayout msg_numLayout;
    /**
     * shareLink and tittle come from the loaded item and stay null until the first load completes.
     */
    private String shareLink;
    private String tittle;
    /**
     * Assigned inside the logo download thread, not on the UI thread, so a share before that
     * thread runs passes the previous value or null.
     */
    private String urlPath;

    /**
     * Fetches the item on a background thread and shows a blocking loading dialog from start to
     * finish.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {
        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept so onPostExecute can dismiss it whatever the outcome.
            dialog = DialogUtil.getInstance().showLoadDialog(YPDetailActivity.this, "正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<>();

            mp.put("sessionkey", ShareProUtils.getLoginSession(YPDetailActivity.this));
            // params[0] is the item id passed to execute.
            mp.put("itemid", params[0]);
            String result = null;
            try {
                // An encoding failure is only printed and leaves result null, which onPostExecute
                // treats like an empty reply.
                result = HttpImpl.doCategoryPost("info.item.view", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the result is checked, so an empty reply closes the dialog and
            // shows nothing else.
            DialogUtil.getInstance().dissMissDialog(dialog);

            if (!TextUtils.isEmpty(result)) {
                // A plain substring test: any reply text containing "success" is parsed, anything
                // else shows the network error toast.
                if (result.contains("success")) {
                    try {
                        imgbaseurl = new JSONObject(result).getString("imgbaseurl");
                        // info is stored in the field before the comment list is read, so the
                        // catch block below can still build the item when only "commentlist" is
                        // missing or malformed.
                        info = new JSONObject(result).getString("info");
                        YPDetail model = new Gson().fromJson(info, YPDetail.class);
                        // TypeToken supplies the generic ArrayList<YPMSGItem> type that Gson needs
                        // to build the list elements.
                        List<YPMSGItem> list = new Gson().fromJson(new JSONObject(result).getString("commentlist"), new TypeToken<ArrayList<YPMSGItem>>() {
                        }.getType());

                        setValue(model,list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Falls back to showing the item without comments; setValue treats a null
                        // list by hiding the comment count and the "view all" link.
                        YPDetail model = new Gson().fromJson(info, YPDetail.class);
                        setValue(model,null);
                    }
                } else {
                    TipsToast.show(YPDetailActivity.this, "服务器或网络异常");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yp_detail);
        // Registers the screen with the app-wide activity list held by AppGl.
        AppGl.getInstance().addActivity(this);
        // category supplies the cid and name used by the phone and comment actions, so those
        // clicks depend on this extra being present.
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        itemid = getIntent().getStringExtra("itemid");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yp_detail_back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.yp_detail_share);
        share.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.yp_detail_save);
        save.setOnClickListener(this);


        logo = (ImageView) findViewById(R.id.yp_detail_img);
        logo.setOnClickListener(this);
        myScrollView = (MyScrollView) findViewById(R.id.myScrollview);
        // Hands the scroll view the gesture detector from BaseActivity so gestures inside the
        // scroll area still reach it.
        myScrollView.setGestureDetector(mGestureDetector);

        introduction_more = (FontCategoryTextView) findViewById(R.id.yp_detail_introduction_more);
        introduction_more.setOnClickListener(this);

        name = (FontCategoryTextView) findViewById(R.id.yp_detail_name);
        content = (FontCategoryTextView) findViewById(R.id.yp_detail_content);
        img_num = (FontCategoryTextView) findViewById(R.id.yp_detail_img_num);
        address = (FontCategoryTextView) findViewById(R.id.yp_detail_location_address);
        distance = (FontCategoryTextView) findViewById(R.id.yp_detail_location_distance);
        person = (FontCategoryTextView) findViewById(R.id.yp_detail_contact_name);
        tel = (FontCategoryTextView) findViewById(R.id.yp_detail_tel_text);
        introduction = (FontCategoryTextView) findViewById(R.id.yp_detail_introduction_text);
        msg_num = (FontCategoryTextView) findViewById(R.id.yp_detail_msg_num);
        msg_all = (FontCategoryTextView) findViewById(R.id.yp_detail_msg_all);
        msg_all.setOnClickListener(this);
        phone = (FontCategoryTextView) findViewById(R.id.yp_detail_bottom_phone);

        error = (FontCategoryTextView) findViewById(R.id.yp_detail_error);
        error.setOnClickListener(this);




        location = (LinearLayout) findViewById(R.id.yp_detail_location_layout);
        location.setOnClickListener(this);
        contact = (LinearLayout) findViewById(R.id.yp_detail_contact_layout);
        contact.setOnClickListener(this);
        telLayout = (LinearLayout) findViewById(R.id.yp_detail_tel_layout);
        telLayout.setOnClickListener(this);
        msg_numLayout = (LinearLayout) findViewById(R.id.yp_detail_msg_num_layout);
        msgLayout = (LinearLayout) findViewById(R.id.yp_detail_msg_layout);
        introductionRow = (TableRow) findViewById(R.id.yp_detail_introduction_row);
        introductionRow.setOnClickListener(this);
        msg_editRow = (TableRow) findViewById(R.id.yp_detail_msg_edit);
        msg_editRow.setOnClickListener(this);

        phoneRow = (TableRow) findViewById(R.id.yp_detail_call_tel);
        phoneRow.setOnClickListener(this);

        // Only the introduction text uses the bundled font; the other labels keep the
        // FontCategoryTextView styling.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/FangZheng_xianhei.TTF");
        introduction.setTypeface(tf);
        // The first load starts here; setValue runs only after this task returns.
        new LoadTask().execute(itemid);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.yp_detail_back:
                finish();
                break;
            case R.id.yp_detail_save:
                // With no stored uid the user is sent to log in instead of saving.
                if(TextUtils.isEmpty(ShareProUtils.getUid(YPDetailActivity.this))){
                    Intent login=new Intent(YPDetailActivity.this,LoginActivity.class);
                    startActivity(login);
                }else{
                    // The task gets the save icon so it can update it after the favourite request.
                    new FavorCategoryTask(YPDetailActivity.this, save).execute(itemid);
                }
                break;
            case R.id.yp_detail_share:
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Passes the share link, title, introduction text and logo URL as currently held;
                // all stay unset until a load has completed.
                ShareSDKManager.doCategoryShare(YPDetailActivity.this, shareLink, clip, tittle, introduction.getText().toString(), urlPath);
                break;
            case R.id.yp_detail_img:
                ArrayList<AnimationRect> mAnimationRectsArrayList = new ArrayList<>();
                // Builds one animation rect per picture URL from a fresh ImageView, which is
                // visible by default, so the list has the same length as picList.
                for (int i = 0; i < picList.size(); i++) {
                    ImageView img = new ImageView(this);
                    if (img.getVisibility() == View.VISIBLE) {
                        AnimationRect rect = AnimationRect.buildFromImageView(img);
                        mAnimationRectsArrayList.add(rect);
                    }

                }
                // The gallery always opens at the first picture.
                Intent intent = GalleryAnimationActivity.newIntent(mAnimationRectsArrayList, picList, 0);
                startActivity(intent);
                break;

            case R.id.yp_detail_location_layout:
                Intent locationIntent = new Intent(this, CategoryMerchantMapActivity.class);
                // The bundle is built before the coordinate check, but nothing is started when
                // either coordinate is empty.
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    break;
                }
                // Coordinates arrive as strings from the item and are parsed here; the map
                // receives them as a LatLng along with the street address as its title.
                LatLng latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                bundle.putParcelable("latlng", latLng);
                bundle.putString("title", googleAddress);
                locationIntent.putExtras(bundle);
                startActivity(locationIntent);
                break;
            case R.id.yp_detail_contact_layout:
                // Logged-out users are sent to login; otherwise a private-message screen opens for
                // the poster.
                if (TextUtils.isEmpty(ShareProUtils.getUid(YPDetailActivity.this)) && v.getId()!=R.id.mine_about){
                    Intent login=new Intent(YPDetailActivity.this,LoginActivity.class);
                    startActivity(login);
                }else{
                    Intent intent1 = new Intent(YPDetailActivity.this, SendPMActivity.class);
                    intent1.putExtra("uname", poster);
                    // A trailing comma is appended to the id, e.g. poster id "42" is sent as
                    // "42,".
                    intent1.putExtra("uid", posterid + ",");
                    startActivity(intent1);
                }
                break;
            case R.id.yp_detail_tel_layout:
            case R.id.yp_detail_call_tel:
                // tel_num is non-empty only after setValue, so detail is set here; category must
                // also have come in with the intent.
                if (!TextUtils.isEmpty(tel_num)) {
                    CategoryFavor categoryFavor = new CategoryFavor();
                    categoryFavor.setItemid(Integer.parseInt(itemid));
                    // Every favourite record built here gets the fixed type "eat", whatever the
                    // category.
                    categoryFavor.setType("eat");
                    categoryFavor.setAddtime(Integer.parseInt(detail.getAddtime()));
                    categoryFavor.setTel(detail.getTel());
                    categoryFavor.setTitle(detail.getTitle());
                    categoryFavor.setCid(Integer.parseInt(category.getCid()));
                    categoryFavor.setCategoryname(category.getName());
                    // The dialog gets the number, a favourite record built from the loaded item
                    // and its category, the item id and the poster id.
                    TelDialog telDialog = new TelDialog(this, tel_num, categoryFavor, itemid,detail.getPosterid());
                }
                break;
            case R.id.yp_detail_introduction_row:
                // Both the introduction row and its "more" link open the full content stored by
                // setValue.
                Intent intro = new Intent();
                intro.setClass(this, MerchantDetailActivity.class);
                intro.putExtra("content", contentString);
                startActivity(intro);

                break;
            case R.id.yp_detail_introduction_more:
                Intent intro1 = new Intent();
                intro1.setClass(this, MerchantDetailActivity.class);
                intro1.putExtra("content", contentString);
                startActivity(intro1);
                break;
            case R.id.yp_detail_msg_all:
                Intent commentall = new Intent(this, CategoryCommentListActivity.class);
                commentall.putExtra("itemid",itemid);
                startActivity(commentall);
                break;
            case R.id.yp_detail_error:
                // Error reports need an account; otherwise a dialog of error kinds is shown.
                if(TextUtils.isEmpty(ShareProUtils.getUid(YPDetailActivity.this))){
                    Intent login=new Intent(YPDetailActivity.this,LoginActivity.class);
                    startActivity(login);
                }else{
                    final YPErrorDailog dailog = DialogUtil.getInstance().showYPErrorDialog(this);
                    dailog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel dismisses here; the dismiss after the switch also runs for it
                            // and for every other button.
                            if (v.getId() == R.id.dialog_yp_error_cancel) {
                                DialogUtil.getInstance().dissMissDialog(dailog);
                            }

                            switch (v.getId()) {
                                case R.id.dialog_yp_error_tel:
                                    // The four fixed error kinds map to codes 0 to 3 and are sent
                                    // as strings, e.g. the tel button sends "0".
                                    type=0;
                                    new  ErrorTask().execute(type+"");
                                    break;
                                case R.id.dialog_yp_error_close:
                                    type=1;
                                    new  ErrorTask().execute(type+"");
                                    break;
                                case R.id.dialog_yp_error_address:
                                    type=2;
                                    new  ErrorTask().execute(type+"");
                                    break;
                                case R.id.dialog_yp_error_name:
                                    type=3;
                                    new  ErrorTask().execute(type+"");
                                    break;
                                case R.id.dialog_yp_error_other:
                                    // The "other" choice sends no request; it opens a separate
                                    // screen with the item id.
                                    Intent intent=new Intent(YPDetailActivity.this,CategoryErrorActivity.class);
                                    intent.putExtra("itemid",itemid);
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                            DialogUtil.getInstance().dissMissDialog(dailog);
                        }
                    });
                }
                break;
            case R.id.yp_detail_msg_edit:
                if(TextUtils.isEmpty(ShareProUtils.getUid(YPDetailActivity.this))){
                    Intent login=new Intent(YPDetailActivity.this,LoginActivity.class);
                    startActivity(login);
                }else{
                    // Opened for a result with request code 1000, which onActivityResult checks
                    // before reloading.
                    Intent commentIntent=new Intent(YPDetailActivity.this,CategoryDetailCommentActivity.class);
                    commentIntent.putExtra("itemid",itemid);
                    commentIntent.putExtra("cid",category.getCid());
                    commentIntent.putExtra("title",name.getText().toString());
                    startActivityForResult(commentIntent,1000);
                }
                break;
        }

    }

    /**
     * Last error code chosen in the report dialog; it is written on the UI thread just before
     * ErrorTask starts and is passed to it as a string.
     */
    private int type;

    /**
     * Posts an error report for the current item, taking the code from params[0] and sending an
     * empty reason.
     */
    public class  ErrorTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> mp=new HashMap<>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(YPDetailActivity.this));
            mp.put("itemid",itemid);
            mp.put("type",params[0]);
            mp.put("reason","");
            String result=null;
            try {
                result=HttpImpl.doCategoryPost("info.item.finderror",mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Three outcomes: a reply containing "success" shows the server's "msg" text, any
            // other reply shows a failure toast, and an empty reply shows the network error toast.
            if(!TextUtils.isEmpty(s)){
              if(s.contains("success")){
                  try {
                      String info=new JSONObject(s).getString("msg");
                      TipsToast.show(YPDetailActivity.this,info);
                  } catch (JSONException e) {
                      // A success reply without "msg" is only printed, so no toast appears.
                      e.printStackTrace();
                  }
              }else{
                  TipsToast.show(YPDetailActivity.this,"操作失败");
              }
            }else{
                TipsToast.show(YPDetailActivity.this,"服务器或网络异常");
            }
        }
    }

    /**
     * Fills the screen from a loaded item and stores the values later clicks need. A null list
     * means the comments could not be parsed.
     */
    private void setValue(YPDetail model,List<YPMSGItem> list) {

        // detail is set first because the phone click and the logo thread below read it.
        detail=model;
        UniversalImageLoader.loadNetPic(imgbaseurl + "/" + model.getLogo(), logo, R.drawable.pic_news_placeholder);
        // The faved icon is set only when isfav is non-empty and not "0"; otherwise the icon keeps
        // its current image.
        if (!TextUtils.isEmpty(model.getIsfav()) && !model.getIsfav().equals("0")) {
            save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
        }
        name.setText(model.getTitle());
        tittle = model.getApptitle();
        shareLink = model.getWeburl();
        // Tags arrive comma separated and are shown space separated, e.g. "a,b" becomes "a b".
        content.setText(model.getTags().replaceAll(",", " "));
        // The location row is hidden only when address and area name joined together give an empty
        // string.
        if (TextUtils.isEmpty(model.getAddress() + model.getAreaname())) {
            location.setVisibility(View.GONE);
        } else {
            address.setText(model.getAddress() + "\n" + model.getAreaname() + " ON " + model.getAddrpostcodeess());
            googleAddress = model.getAddress();
        }
        latitude = model.getLat();
        longitude = model.getLng();

        // Distance is shown only when both coordinates are present; the device position comes from
        // AppGl.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
        double distancenum= DistanceUtil.getDistance(AppGl.getInstance().getLongitude(),AppGl.getInstance().getLatitude(),Double.parseDouble(longitude),Double.parseDouble(latitude));

        // Keeps one decimal and no forced integer digit, e.g. 3.456 shows as "3.5" and 0.42 as
        // ".4".
        DecimalFormat df=new DecimalFormat("###.0");

        distance.setText(df.format(distancenum)+"km");
        }

        person.setText(model.getContacts());
        tel_num = model.getTel();
        tel.setText(model.getTel());
        // The "more" link is hidden when the sub details are blank after trimming, but the text
        // below is still set.
        if (TextUtils.isEmpty(model.getSubdetails().trim())){
            introduction_more.setVisibility(View.GONE);
        }
        // Literal "&nbsp;" entities are stripped from the text.
        introduction.setText(model.getSubdetails().replaceAll("&nbsp;", ""));
        poster = model.getPoster();
        posterid = model.getPosterid();
        contentString = model.getContent();
        phone.setText(model.getTel());
        // Without a parsed list the comment count row and "view all" link are hidden, whatever the
        // comment count says.
        if(list==null){
            msg_numLayout.setVisibility(View.GONE);
            msg_all.setVisibility(View.GONE);
        }
        // The comment count is parsed as an integer; a count above zero shows it in the header and
        // renders each returned comment.
        if(Integer.parseInt(model.getComments())>0){
            msg_num.setText("网友留言("+model.getComments()+")");
            if(list!=null&& !list.isEmpty()){
                for (int i = 0; i <list.size() ; i++) {
                    View view = getLayoutInflater().inflate(R.layout.yp_msg_item, null);
                    TextView name = (TextView) view.findViewById(R.id.yp_msg_item_name);
                    TextView time = (TextView) view.findViewById(R.id.yp_msg_item_time);
                    TextView content = (TextView) view.findViewById(R.id.yp_msg_item_content);
                    name.setTextColor(getResources().getColor(R.color.comment_gray));
                    time.setTextColor(getResources().getColor(R.color.comment_gray));
                    content.setTextColor(getResources().getColor(R.color.comment_gray));
                    name.setText(list.get(i).getUname());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // addtime is in seconds and Date needs milliseconds, e.g. 86400 becomes
                    // 86400000.
                    String date=sdf.format(new Date(Long.parseLong(list.get(i).getAddtime())*1000L));
                    time.setText(date);
                    // Comment text is treated as HTML, so tags in it are rendered, not shown as
                    // text.
                    content.setText(Html.fromHtml(list.get(i).getMessage().toString()));
                    // Tapping any rendered comment opens the full comment list for this item.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent comment=new Intent(YPDetailActivity.this,CategoryCommentListActivity.class);
                            comment.putExtra("itemid",itemid);
                            startActivity(comment);
                        }
                    });
                    // Views are appended, so onActivityResult must clear msgLayout before a
                    // reload.
                    msgLayout.addView(view);
                }
            }
            // The "view all" link shows only when at least two comments were returned.
            if(list!=null&&list.size()>=2){
                msg_all.setVisibility(View.VISIBLE);
            }else{
                msg_all.setVisibility(View.GONE);
            }
        }else{
            msg_num.setText("暂无点评");
            msg_all.setVisibility(View.GONE);

        }

        picList.clear();
        if (!TextUtils.isEmpty(detail.getPiclist())) {
            // Piclist is "|"-separated, e.g. "a.jpg|b.jpg" gives two URLs, imgbaseurl/a.jpg and
            // imgbaseurl/b.jpg.
            pic =detail.getPiclist().trim().split("\\|");
            for (int i = 0; i < pic.length; i++) {
                picList.add(imgbaseurl + "/" + pic[i]);
            }
            // The album counter shows only for more than one picture, e.g. two pictures show a
            // count of 2.
            if(pic.length>1){
                img_num.setVisibility(View.VISIBLE);
                img_num.setText("相册("+pic.length+")");
            }
        }
        //logo图片
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread; it also sets urlPath, which the share action reads
                    // later.
                    urlPath = imgbaseurl + "/" + detail.getLogo();
                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connecting may take up to 6 seconds (6 * 1000 ms) before failing.
                    conn.setConnectTimeout(6 * 1000);
                    // A status other than 200 is thrown and then caught below, so no file is
                    // written and nothing is shown.
                    if (conn.getResponseCode() != 200) throw new RuntimeException("请求url失败");
                    InputStream inSream = conn.getInputStream();
                    // Saves the logo as logo.jpg at the root of external storage, replacing the
                    // file written by any earlier load.
                    ImageUtils.readAsFile(inSream, new File(Environment.getExternalStorageDirectory()+"/logo.jpg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the comment screen (request 1000) triggers a reload.
        if(resultCode==RESULT_OK&&requestCode==1000){
           // Cleared first because setValue appends comment views instead of replacing them.
           msgLayout.removeAllViews();
            new LoadTask().execute(itemid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
