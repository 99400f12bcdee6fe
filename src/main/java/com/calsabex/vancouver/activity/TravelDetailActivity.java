/*
 * Shows the detail page for one listing and lets the user act on it. onCreate reads the category,
 * item id, time and kind extras, then initView binds the views and starts LoadTask. LoadTask posts
 * "info.item.view" off the main thread and hands the parsed YPDetail and comment list to setValue.
 * setValue fills the views and stores the values (tel_num, shareLink, poster, contentString) that
 * the onClick handlers read later. After the comment screen returns RESULT_OK, the comment rows
 * are cleared and LoadTask runs again.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.task.CategoryErrorTask;
import com.calsabex.vancouver.task.FavorCategoryTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.EventErrorDailog;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游详情页
 */
public class TravelDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView back, more, share, save;
    private FontCategoryTextView name, addtime, num, contact_name, contact_tel, bottom_tel;
    private FontCategoryTextView comment_num, intro, kind, time, address, error;
    private TableRow replayRow, phoneRow, introRow;
    private LinearLayout contact_nameLayout, commentLayout, contact_tel_Layout, msg_numLayout;
    private MyScrollView myScrollview;
    /**
     * Null until the first successful load reaches setValue; the phone handler reads it only after
     * tel_num is set, which happens in the same call.
     */
    private YPDetail detail;
    /**
     * tel_num is assigned only when the detail carries a phone number, so phone taps do nothing
     * before loading or for listings without one; endtime and kindString come from the intent, not
     * from the server.
     */
    private String kindString, shareLink, itemid, endtime, tittle, tel_num;
    private String contentString;
    private String poster, posterid, urlPath, priceString;
    private ArrayList<String> picList = new ArrayList<>();
    private ParentCategory category;
    /**
     * Kept as a field so the JSONException fallback in LoadTask can reuse the "info" text parsed
     * before the failure.
     */
    private String info, imgbaseurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);
        AppGl.getInstance().addActivity(this);
        // category supplies the cid for the phone record and the comment screen, so those handlers
        // expect this extra to be present.
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        itemid = getIntent().getStringExtra("itemid");
        endtime = getIntent().getStringExtra("time");
        kindString = getIntent().getStringExtra("kind");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.travel_detail_back);
        back.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.travel_detail_share);
        share.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.travel_detail_save);
        save.setOnClickListener(this);
        myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
        // mGestureDetector is inherited from BaseActivity; the scroll view forwards its touch
        // gestures to it.
        myScrollview.setGestureDetector(mGestureDetector);
        name = (FontCategoryTextView) findViewById(R.id.travel_detail_name);
        addtime = (FontCategoryTextView) findViewById(R.id.travel_detail_addtime);
        num = (FontCategoryTextView) findViewById(R.id.travel_detail_num);
        contact_name = (FontCategoryTextView) findViewById(R.id.travel_detail_contact_name);
        contact_tel = (FontCategoryTextView) findViewById(R.id.travel_detail_tel_text);
        bottom_tel = (FontCategoryTextView) findViewById(R.id.travel_detail_bottom_phone);
        contact_nameLayout = (LinearLayout) findViewById(R.id.travel_detail_contact_layout);
        contact_nameLayout.setOnClickListener(this);
        contact_tel_Layout = (LinearLayout) findViewById(R.id.travel_detail_tel_layout);
        contact_tel_Layout.setOnClickListener(this);
        introRow = (TableRow) findViewById(R.id.travel_detail_introduction_row);
        introRow.setOnClickListener(this);
        replayRow = (TableRow) findViewById(R.id.travel_detail_msg_edit);
        replayRow.setOnClickListener(this);
        phoneRow = (TableRow) findViewById(R.id.travel_detail_call_tel);
        phoneRow.setOnClickListener(this);
        intro = (FontCategoryTextView) findViewById(R.id.travel_detail_introduction_text);
        kind = (FontCategoryTextView) findViewById(R.id.travel_detail_kind);
        time = (FontCategoryTextView) findViewById(R.id.travel_detail_time);
        address = (FontCategoryTextView) findViewById(R.id.travel_detail_address);
        error = (FontCategoryTextView) findViewById(R.id.travel_detail_error);
        error.setOnClickListener(this);
        comment_num = (FontCategoryTextView) findViewById(R.id.travel_detail_msg_num);
        commentLayout = (LinearLayout) findViewById(R.id.travel_detail_msg_layout);
        msg_numLayout = (LinearLayout) findViewById(R.id.travel_detail_msg_num_layout);
        // The load starts only after every view is bound, because setValue writes into all of
        // them.
        new LoadTask().execute(itemid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.travel_detail_back:
                onBackPressed();
                break;
            case R.id.travel_detail_share:
                ClipboardManager clip = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                // shareLink and tittle stay null until the load finishes; the description is taken
                // from whatever the intro view currently shows.
                ShareSDKManager.doCategoryShare(this, shareLink, clip, tittle, intro.getText().toString(), "");
                break;
            case R.id.travel_detail_save:
                // A non-empty uid counts as logged in; otherwise the login screen opens and the
                // favorite is not sent.
                if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // The save ImageView goes to the task along with the item id.
                    new FavorCategoryTask(TravelDetailActivity.this, save).execute(itemid);
                }
                break;
            case R.id.travel_detail_contact_layout:
                if (TextUtils.isEmpty(ShareProUtils.getUid(this)) && v.getId() != R.id.mine_about) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    Intent intent3 = new Intent(this, SendPMActivity.class);
                    intent3.putExtra("uname", poster);
                    // The poster id is passed with a trailing comma, so poster id 42 is sent as
                    // "42,".
                    intent3.putExtra("uid", posterid + ",");
                    startActivity(intent3);
                }
                break;
            case R.id.travel_detail_tel_layout:
            case R.id.travel_detail_call_tel:
                if (!TextUtils.isEmpty(tel_num)) {
                    // Builds a record from the item id, the loaded detail and the intent category
                    // for TelDialog; Integer.parseInt throws NumberFormatException if itemid,
                    // addtime or cid is not numeric.
                    CategoryFavor categoryFavor = new CategoryFavor();
                    categoryFavor.setItemid(Integer.parseInt(itemid));
                    categoryFavor.setType("eat");
                    categoryFavor.setAddtime(Integer.parseInt(detail.getAddtime()));
                    categoryFavor.setTel(detail.getTel());
                    categoryFavor.setTitle(detail.getTitle());
                    categoryFavor.setCid(Integer.parseInt(category.getCid()));
                    categoryFavor.setCategoryname(category.getName());
                    new TelDialog(this, tel_num, categoryFavor, itemid, detail.getPosterid());
                }
                break;
            case R.id.travel_detail_introduction_row:
                Intent intro = new Intent();
                intro.setClass(TravelDetailActivity.this, MerchantDetailActivity.class);
                intro.putExtra("content", contentString);
                startActivity(intro);
                break;
            case R.id.travel_detail_msg_edit:
                // Unlike the other login gates, this one checks the stored login session rather
                // than the uid.
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TravelDetailActivity.this))) {
                    Intent login = new Intent(TravelDetailActivity.this, LoginActivity.class);
                    startActivity(login);
                } else {
                    Intent comment = new Intent(TravelDetailActivity.this, CategoryDetailCommentActivity.class);
                    comment.putExtra("itemid", itemid);
                    comment.putExtra("cid", category.getCid());
                    comment.putExtra("title", name.getText().toString());
                    // Request code 1000 is the one onActivityResult matches to reload the page.
                    startActivityForResult(comment, 1000);
                }
                break;

            case R.id.travel_detail_error:
                if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    // Each option first dismisses the dialog, then runs CategoryErrorTask with a
                    // reason label and its code "0", "1" or "2".
                    final EventErrorDailog dailog = DialogUtil.getInstance().showEventErrorDialog(this);
                    dailog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.getInstance().dissMissDialog(dailog);
                            switch (v.getId()) {
                                case R.id.dialog_event_error_price:
                                    CategoryErrorTask task = new CategoryErrorTask(TravelDetailActivity.this, itemid, "价格欺诈");
                                    task.execute("0");
                                    break;
                                case R.id.dialog_event_error_info:
                                    CategoryErrorTask task1 = new CategoryErrorTask(TravelDetailActivity.this, itemid, "虚假信息");
                                    task1.execute("1");
                                    break;
                                case R.id.dialog_event_error_other:
                                    CategoryErrorTask task2 = new CategoryErrorTask(TravelDetailActivity.this, itemid, "其他");
                                    task2.execute("2");
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    private void setValue(YPDetail value, List<YPMSGItem> commentValue) {
        // Also records the loaded values in fields that the click handlers read later, so it must
        // run before share, contact or phone taps can use them.
        detail = value;
        tittle = detail.getTitle();
        shareLink = detail.getWeburl();
        name.setText(detail.getTitle());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Server times are in seconds: "1500000000" becomes 1500000000000 ms, formatted as
        // yyyy.MM.dd in the device's default time zone. The header shows updatetime even though
        // its label reads as a publish time.
        String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime()) * 1000));
        // The faved icon is set only when isfav is non-empty and not "0"; otherwise the icon is
        // left as it is.
        if (!TextUtils.isEmpty(detail.getIsfav()) && !detail.getIsfav().equals("0")) {
            save.setImageDrawable(getResources().getDrawable(
                    R.drawable.info_faved));
        }
        addtime.setText("发布时间:" + date);
        num.setText("浏览量 " + detail.getViews());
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
        }
        intro.setText(detail.getSubdetails());
        time.setText(endtime);
        kind.setText(kindString);

        poster = detail.getPoster();
        posterid = detail.getPosterid();
        contentString = detail.getContent();
        address.setText(detail.getTags());
        // A null list, from the fallback path or a missing comment list, hides the comment count
        // area.
        if (commentValue == null) {
            msg_numLayout.setVisibility(View.GONE);
        }
        // The header count comes from detail.getComments(), while the rows come from the list, so
        // the two can differ; parseInt throws if the count is not numeric.
        if (Integer.parseInt(detail.getComments()) > 0) {
            comment_num.setText("网友留言(" + detail.getComments() + ")");
            if (commentValue != null) {
                for (int i = 0; i < commentValue.size(); i++) {
                    View view = getLayoutInflater().inflate(
                            R.layout.yp_msg_item, null);
                    // These locals hide the name and time fields inside the loop; they belong to
                    // the inflated row.
                    TextView name = (TextView) view
                            .findViewById(R.id.yp_msg_item_name);
                    TextView time = (TextView) view
                            .findViewById(R.id.yp_msg_item_time);
                    TextView content = (TextView) view
                            .findViewById(R.id.yp_msg_item_content);
                    name.setTextColor(getResources().getColor(R.color.gray));
                    time.setTextColor(getResources().getColor(R.color.gray));
                    content.setTextColor(getResources().getColor(R.color.gray));
                    name.setText(commentValue.get(i).getUname());
                    // Same seconds-to-milliseconds conversion as the header date, reusing the same
                    // formatter.
                    String date1 = sdf.format(new Date(Long.parseLong(commentValue.get(i).getAddtime()) * 1000));
                    time.setText(date1);
                    content.setText(commentValue.get(i).getMessage());
                    // Tapping any comment row opens the full comment list for this item, not the
                    // single comment.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent comment = new Intent(TravelDetailActivity.this, CategoryCommentListActivity.class);
                            comment.putExtra("itemid", itemid);
                            startActivity(comment);
                        }
                    });
                    // Rows are appended, so a reload must clear commentLayout first or the
                    // comments would appear twice.
                    commentLayout.addView(view);
                }
            }
        } else {
            comment_num.setText("暂无留言");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the detail after a comment was posted
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // Clears the old rows because setValue only appends.
                commentLayout.removeAllViews();
                new LoadTask().execute(itemid);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs one request per execute call: it shows a loading dialog, fetches the raw JSON in the
     * background, then parses it and calls setValue on the main thread.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {
        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(TravelDetailActivity.this, "正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<>();
            // The session key is sent even when it is empty, so logged-out users still get the
            // detail.
            mp.put("sessionkey", ShareProUtils.getLoginSession(TravelDetailActivity.this));
            mp.put("itemid", params[0]);
            String result = null;
            try {
                // result stays null if the encoding exception is caught, and onPostExecute then
                // shows the network error toast.
                result = HttpImpl.doCategoryPost("info.item.view", mp);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes on the failure paths as well.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (!TextUtils.isEmpty(result)) {
                // Success is judged by the raw text containing "success", not by a parsed field; a
                // non-empty reply without it leaves the page unchanged and shows nothing.
                if (result.contains("success")) {

                    try {
                        imgbaseurl = new JSONObject(result).getString("imgbaseurl");
                        info = new JSONObject(result).getString("info");
                        YPDetail array = new Gson().fromJson(info, YPDetail.class);
                        // The comment list is parsed last, so if "commentlist" is missing, info
                        // has already been read when the exception is thrown.
                        List<YPMSGItem> dataList2 = new Gson().fromJson(new JSONObject(result).getString("commentlist"), new TypeToken<ArrayList<YPMSGItem>>() {
                        }.getType());
                        setValue(array, dataList2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Show the detail without a comment list
                        YPDetail array = new Gson().fromJson(info, YPDetail.class);
                        if (array != null) {
                            setValue(array, null);
                        }
                    }

                }
            } else {
                // Reached only for a null or empty response; replies that lack "success" do not
                // reach this branch.
                TipsToast.show(TravelDetailActivity.this, "服务器或网络异常");
            }

        }

    }

}
