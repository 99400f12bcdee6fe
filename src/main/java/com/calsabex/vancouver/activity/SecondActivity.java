/*
 * Shows a grid of categories that is filled first from the local SecondDBAction store; tapping a
 * cell opens SecondListActivity with that category. The refresh bar starts LoadTask, which asks
 * the server for the category children with the login session key. On success LoadTask replaces
 * `listRecods` and sets a new adapter; on failure it shows the refresh bar again. Because the grid
 * click handler indexes `listRecods` too, a click always reads from the list currently on screen.
 * Header buttons go back, open search, or open the posting screen when a login session exists.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.SecondMainAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.SecondDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondActivity extends Activity implements View.OnClickListener{
    private SecondMainAdapter adapter;

    private SecondDBAction dbAction;

    /**
     * Backing list of the grid. A reload replaces it with a new list object and builds a new
     * adapter around it, rather than changing it in place.
     */
    private List<ParentCategory> listRecods=new ArrayList<ParentCategory>();

    ImageView secondback;
    ImageView secondsearch;
    ImageView secondedit;

    GridView secondgrid;

    /**
     * Retry bar. It is hidden while a load is tried and shown again when the device is offline,
     * the response is empty, or JSON parsing fails.
     */
    LinearLayout llrefresh;

    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        dbAction=SecondDBAction.getInstance(this);
        initView();
    }

    private void initView(){
        secondback=(ImageView) findViewById(R.id.second_back);
        secondback.setOnClickListener(this);

        secondsearch = (ImageView) findViewById(R.id.second_search);
        secondsearch.setOnClickListener(this);

        secondedit=(ImageView) findViewById(R.id.second_edit);
        secondedit.setOnClickListener(this);

        secondgrid=(GridView) findViewById(R.id.second_grid);
        llrefresh = (LinearLayout) findViewById(R.id.ll_refresh);
        llrefresh.setOnClickListener(this);
        initEvent();
        // The grid is first filled from the local store, so it shows something before any network
        // request.
        listRecods=dbAction.searchCategoryItem();
        adapter=new SecondMainAdapter(listRecods, this);
        secondgrid.setAdapter(adapter);

    }

    private void initEvent() {
        secondgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent=new Intent(SecondActivity.this, SecondListActivity.class);
                // The entry is passed as a Serializable extra under "category", the key
                // SecondListActivity is started with.
                intent.putExtra("category", (Serializable)listRecods.get(position));
                startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_refresh:
                // The bar is hidden before the network check and shown again if offline; isNet has
                // already shown the toast.
                llrefresh.setVisibility(View.GONE);
                if(isNet())
                    new LoadTask().execute();
                else
                    llrefresh.setVisibility(View.VISIBLE);
                break;
            case R.id.second_back:
                finish();
                break;
            case R.id.second_search:
                intent.setClass(this, SecondSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.second_edit:
                // Posting needs a login session; without one the user is sent to the login screen
                // instead.
                if(TextUtils.isEmpty(ShareProUtils.getLoginSession(SecondActivity.this))){
                    Intent login=new Intent(SecondActivity.this, LoginActivity.class);
                    startActivity(login);
                }else{
                    intent.setClass(this, SecondEditItemActivity.class);
                    startActivity(intent);

                }
                break;
        }
    }

    protected boolean isNet(){
        if (NetUtil.cheackNet(this))
            return true;
        else {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
            return false;
        }
    }

    /**
     * The loading dialog is shown in onPreExecute and dismissed first thing in onPostExecute,
     * whatever the outcome.
     */
    private class LoadTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = DialogUtil.getInstance().showLoadDialog(SecondActivity.this,
                    "正在加载...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String result=null;
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey",
                    ShareProUtils.getLoginSession(SecondActivity.this));
            try {
                // An encoding exception leaves `result` null, which onPostExecute treats as a
                // server or network error.
                result = HttpImpl.doSecondPost("forsale.category.children", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogUtil.getInstance().dissMissDialog(loadDialog);
            if(!TextUtils.isEmpty(result)){
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    Gson mGson = new Gson();
                    // A response without a "list" key throws JSONException, which leaves the
                    // current grid in place and shows the retry bar.
                    String listJson = jsonobject.getString("list");
                    Type type = new TypeToken<ArrayList<ParentCategory>>() {
                    }.getType();
                    listRecods = mGson.fromJson(listJson, type);
                    // A new adapter is needed because `listRecods` now points to a different list
                    // object than the old adapter holds.
                    adapter=new SecondMainAdapter(listRecods, SecondActivity.this);
                    secondgrid.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    llrefresh.setVisibility(View.VISIBLE);
                }

            }else{
                TipsToast.show(SecondActivity.this, "服务器或网络异常");
                llrefresh.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

    }

}
