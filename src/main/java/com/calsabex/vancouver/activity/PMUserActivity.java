/*
 * Shows a pull-to-refresh list of users fetched from a recent private-message endpoint, lets the
 * user tick rows, and hands the ticked names and ids back to the calling activity. Opening the
 * screen starts a refresh. Both pull directions run LoadTask, which posts the session key, parses
 * data.list into pmUsers with Gson and rebuilds mChecked with one false flag per user. Tapping a
 * row flips its flag in mChecked. The cancel button turns the flagged positions into name and id
 * strings and returns them with setResult, so mChecked and pmUsers must stay index-aligned.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.PMUserAdapter;
import com.calsabex.vancouver.bean.PMUser;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMUserActivity extends Activity implements View.OnClickListener,ListViewScrollStateChanged {
    private ImageView back;
    private TextView cancel;
    private ArrayList<PMUser> pmUsers;
    private PullToRefreshListView pullToRefreshListView;
    private static final String TAG = "PMUserActivity";
    private PMUserAdapter adapter;
    private ListView listView;
    private boolean isUpdate = true;
    private boolean hasMoreData = true;
    /**
     * One flag per entry of pmUsers, at the same index; null until a load has produced a user
     * list.
     */
    private List<Boolean> mChecked;
    /**
     * Indexes into pmUsers of the rows ticked when cancel was last pressed; cleared at the start
     * of each press.
     */
    private List<Integer> listItemID = new ArrayList<Integer>();
    private List<String> checkname = new ArrayList<String>();
    /**
     * checkArrayList and checkidArrayList are the lists placed in the result intent as "atname"
     * and "toid".
     */
    private ArrayList<String> checkArrayList = new ArrayList<String>();
    private List<String> checkid = new ArrayList<String>();
    private ArrayList<String> checkidArrayList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user);
        AppGl.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.at_user_back);
        back.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.at_user_cancel);
        cancel.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.at_user_list);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        initListener();
        pullToRefreshListView.doPullRefreshing(true, 500);
    }


    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                hasMoreData = true;
                if(isNet() ) {
                    // Both directions send the same method name with no paging parameter, so every
                    // load replaces the whole list rather than appending.
                    new LoadTask().execute("yorkbbs.user.pm.recent");
                    listView.invalidate();
                } else {
                    // Without a network connection both refresh states are completed here, so the
                    // header and footer do not stay in their loading state.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                if(isNet() ) {
                    new LoadTask().execute("yorkbbs.user.pm.recent");
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's checkbox is toggled and the new value is stored at the same
                // position in mChecked, which is what the cancel button reads later; setting the
                // box again from mChecked keeps the view and the list in agreement.
                CheckBox checkBox=(CheckBox) view.findViewById(R.id.at_user_check);
                if(checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    mChecked.set(position, checkBox.isChecked());
                    checkBox.setChecked(mChecked.get(position));
                }else {
                    checkBox.setChecked(true);
                    mChecked.set(position, checkBox.isChecked());
                    checkBox.setChecked(mChecked.get(position));

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_user_back:
                finish();
                break;
            case R.id.at_user_cancel:
                // If no list has loaded yet, or it came back empty, the screen closes without
                // setting any result.
                if(mChecked!=null&&mChecked.size()>0) {
                    listItemID.clear();
                    for(int i=0;i<mChecked.size();i++) {
                        if(mChecked.get(i)){
                            listItemID.add(i);
                        }
                    }
                    // Each ticked user adds its name followed by a fullwidth comma, and its uid
                    // followed by an ASCII comma. For example, if rows 0 and 2 are ticked for
                    // users A (uid 1) and C (uid 3), listItemID is [0,2], atname is ["A，","C，"]
                    // and toid is ["1,","3,"].
                    for(int i=0;i<listItemID.size();i++) {
                        if(listItemID.get(i)!=null) {
                            checkname.add(pmUsers.get(listItemID.get(i)).getUname() + "，");
                            checkid.add(pmUsers.get(listItemID.get(i)).getUid()+",");
                        }
                    }
                    checkidArrayList.addAll(checkid);
                    checkArrayList.addAll(checkname);
                    // When no row is ticked, a toast is shown and the screen stays open.
                    if(listItemID.size()==0) {
                        Toast.makeText(getApplicationContext(),"未选中任何好友",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent=new Intent();
                        intent.putStringArrayListExtra("atname",checkArrayList);
                        intent.putStringArrayListExtra("toid",checkidArrayList);
                        // -1 is the value of Activity.RESULT_OK.
                        setResult(-1,intent);
                        finish();
                    }
                }else {
                    finish();
                }
                break;
        }
    }
    @Override
    public void nowState(int scrollState) {

    }
    /**
     * Returns true when NetUtil reports a connection. Otherwise it shows the network-error tip
     * itself, so callers only need to stop the refresh.
     */
    protected boolean isNet() {
        boolean result = false;
        if (NetUtil.cheackNet(this)) {
            result = true;
        } else {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
        }
        return result;
    }

    /**
     * Runs the POST on a background thread and applies the parsed list on the UI thread.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The request body carries only the stored login session key.
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(PMUserActivity.this));
            String json = null;
            try {
                // An UnsupportedEncodingException leaves json null, and onPostExecute treats null
                // as a failure and shows the error tip.
                json = HttpImpl.doPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                try {
                    // The response is expected to look like {"data":{"list":[...]}}. The data
                    // object is read as text and then parsed again to reach list.
                    JSONObject jo = new JSONObject(s);
                    String json = jo.getString("data");
                    JSONObject jsonObject = new JSONObject(json);
                    String json1 = jsonObject.getString("list");
                    Gson gson = new Gson();
                    pmUsers= gson.fromJson(json1, new TypeToken<ArrayList<PMUser>>() {}.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // mChecked is rebuilt all false at the same size as pmUsers, so ticks from before
                // the reload are dropped and the indexes line up again.
                if (pmUsers != null) {
                    mChecked=new ArrayList<Boolean>();
                    for(int i=0;i<pmUsers.size();i++) {
                        mChecked.add(false);
                    }
                    adapter = new PMUserAdapter(PMUserActivity.this,pmUsers);
                    listView.setAdapter(adapter);
                }
            } else {
                TipsToast.show(PMUserActivity.this, "服务器或网络异常");
            }
            // Both refresh states are completed whatever the outcome. Marking that there is no
            // more data matches the single full-list request above.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setHasMoreData(false);

            // Records the current time as the last update, both as the shown label and as the
            // stored timestamp.
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System
                    .currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }
    }

}
