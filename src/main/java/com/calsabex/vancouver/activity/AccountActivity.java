/*
 * Lists the accounts saved in the local user database and lets the user switch to one, add one,
 * register, or log out. Tapping an account runs LoginTask; on success it stores the session key
 * and uid through ShareProUtils, then GetForumTask fetches that uid's forums, replaces the stored
 * rows, broadcasts a refresh action and leaves the screen. Adding goes through LoginActivity with
 * request code 1, and onActivityResult merges the returned user into the shared list and adapter.
 * The two database helpers are obtained in onCreate and closed in onDestroy.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.AccountItemAdapter;
import com.calsabex.vancouver.bean.DBLoginUser;
import com.calsabex.vancouver.bean.User;
import com.calsabex.vancouver.bean.UserForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.db.UserDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录过的账号
 *
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AccountActivity";

    private ImageView ivBack;

    private RelativeLayout rlAdd,rlDelete,regist;

    private ListView lv;

    /**
     * Null until initData, and still null or empty when no account is saved; onActivityResult
     * creates it in that case.
     */
    private List<DBLoginUser> list = null;

    /**
     * Only created once the list has at least one account, so code paths reached with no saved
     * accounts check it for null.
     */
    private AccountItemAdapter adapter;

    private ForumDBAction dbAction;
    private UserDBAction userAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        AppGl.getInstance().addActivity(this);
        // The database helpers must exist before initData queries saved users, and initView must
        // run before initData and initEvent use the views.
        dbAction = ForumDBAction.getInstance(this);
        userAction = UserDBAction.getInstance(this);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lv = (ListView) findViewById(R.id.lv);
        rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
        rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        regist = (RelativeLayout) findViewById(R.id.account_regist);
    }

    private void initEvent() {
        rlAdd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlDelete.setOnClickListener(this);
        regist.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's DBLoginUser supplies the account and password, so the user logs in
                // again without typing; isNet, from BaseActivity, gates the request, and with no
                // network the tap does nothing.
                DBLoginUser u = (DBLoginUser) parent.getItemAtPosition(position);
                if(isNet()){
                    new LoginTask().execute(u.getAccount(),u.getPwd());
                }
            }
        });
    }

    /**
     * With no saved accounts the ListView is left without an adapter, so it shows nothing until
     * onActivityResult supplies one.
     */
    private void initData() {
        list = userAction.searchAllLoginUser();
        if(list!=null&&list.size()>0){
            adapter = new AccountItemAdapter(AccountActivity.this, list);
            lv.setAdapter(adapter);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_add:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.account_regist:
                Intent intent1 = new Intent(this,RegistActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_delete:
                // A single press both logs out and toggles delete mode: if a uid is stored, its
                // forum rows are deleted, uid and session are blanked, and the broadcast lets
                // listeners reload forum data.
                if(!TextUtils.isEmpty(ShareProUtils.getUid(this))){
                    dbAction.deleteUserForumData(ShareProUtils.getUid(this));
                    ShareProUtils.saveUid(this, "");
                    ShareProUtils.saveLoginSession(this, "");
                    sendBroadCast("com.calsabex.yorkbbs.user.getforum");
                }

                // no adapter exists while there are no saved accounts
                if (adapter != null) {
                    if(adapter.isDelete()){
                        adapter.setDelete(false);
                    }else {
                        adapter.setDelete(true);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call from the add row; getExtras is
        // read without a null check, so an OK result must carry the user extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean ifHas = false;
            DBLoginUser user = (DBLoginUser) data.getExtras().getSerializable("user");
            if(user != null) {
                if (list == null) {
                    list = new ArrayList<DBLoginUser>();
                }
                // Duplicates are detected by uid: if the list already holds uid 7 and the returned
                // user has uid 7, ifHas becomes true and the list stays unchanged, though the
                // adapter is still refreshed.
                for (DBLoginUser u:list) {
                    if(u.getUid().equals(user.getUid())){
                        ifHas = true;
                    }
                }
                if(!ifHas){
                    list.add(user);
                }
                // the adapter is only created in initData when accounts were already saved
                if (adapter == null) {
                    adapter = new AccountItemAdapter(AccountActivity.this, list);
                    lv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends an implicit broadcast carrying only the action, with no extras, so receivers must look
     * up the current uid themselves.
     */
    private void sendBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes both helpers that onCreate obtained, before the superclass tears down the
        // activity.
        dbAction.closeDb();
        userAction.closeDb();
        super.onDestroy();
    }

    /**
     * Fetches the logged-in user's forums, reading the uid from ShareProUtils, so it must run
     * after LoginTask has saved that uid.
     */
    private class GetForumTask extends AsyncTask<Void, Void, List<UserForumItem>> {

        @Override
        protected List<UserForumItem> doInBackground(Void... params) {
            String result = null;
            List<UserForumItem> list = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("uid", ShareProUtils.getUid(AccountActivity.this));
            try {
                // The response body is parsed as a JSON array of UserForumItem; an encoding
                // failure leaves the list null.
                result = HttpImpl.doPost("yorkbbs.forum.getforumbyuid", mp);
                list = new Gson().fromJson(result, new TypeToken<List<UserForumItem>>() {
                }.getType());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(java.util.List<UserForumItem> result) {
            // Stored forum rows are replaced only when the fetch returns at least one item: old
            // rows for the uid are deleted first, then the new ones added, and a return of 1 from
            // addForumforUser is treated as success.
            if (result != null && result.size() > 0) {
                dbAction.deleteUserForumData(ShareProUtils.getUid(AccountActivity.this));
                if(dbAction.addForumforUser(result,ShareProUtils.getUid(AccountActivity.this))==1){
                    L.e(TAG,"用户版块获取成功");
                    sendBroadCast("com.calsabex.yorkbbs.user.getforum");
                }else{
                    L.e(TAG,"用户版块获取失败");
                }
            }
            // The screen closes whether or not forums were fetched or stored.
            onBackPressed();
            super.onPostExecute(result);
        }

    }

    /**
     * Expects two string parameters in order, account then password, which become the username and
     * paswd form fields.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is dismissed at the start of onPostExecute, before the result
            // is checked, so it closes on every outcome.
            dialog = DialogUtil.getInstance().showLoadDialog(AccountActivity.this, "正在登录...");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("username", params[0]);
            mp.put("paswd", params[1]);
            try {
                result = HttpImpl.doPost("yorkbbs.user.login", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            DialogUtil.getInstance().dissMissDialog(dialog);
            // A null or empty response, a result other than success, or malformed JSON ends the
            // task with no message to the user.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String sv = jsonObject.getString("result");
                    if ("success".equals(sv)) {
                        TipsToast.show(AccountActivity.this, "登陆成功");
                        User user = new Gson().fromJson(jsonObject.getString("user"), User.class);
                        ShareProUtils.saveLoginSession(AccountActivity.this,user.getSessionkey());
                        // The numeric uid is turned into a string by concatenating it with an
                        // empty string before it is stored.
                        ShareProUtils.saveUid(AccountActivity.this,user.getUid()+"");
                        adapter.notifyDataSetChanged();
                        // Starts only after the uid and session are saved, because GetForumTask
                        // reads the uid from ShareProUtils.
                        new GetForumTask().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}
