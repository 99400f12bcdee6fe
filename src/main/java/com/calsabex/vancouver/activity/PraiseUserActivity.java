/*
 * Shows a fixed list of users passed in the "list" extra, with pull refresh, pull loading and
 * scroll loading all disabled, so nothing is fetched here. Tapping a row opens UserInfoActivity
 * and passes that user's uid as "spaceid"; the back button finishes the screen.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.PraiseUserAdapter;
import com.calsabex.vancouver.bean.ApprList;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;

import java.util.List;

public class PraiseUserActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {

    private static final String TAG = "PraiseUserActivity";

    private ImageView back;
    private TextView cancel;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private PraiseUserAdapter adapter;
    private List<ApprList> apprLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        AppGl.getInstance().addActivity(this);
        // An unchecked cast of the "list" extra; the same list feeds the adapter and is indexed
        // directly in the click handler.
        apprLists = (List<ApprList>) getIntent().getSerializableExtra("list");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.praise_user_back);
        back.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.praise_user_list);
        // All loading modes are off, so the pull view only acts as a plain list container.
        pullToRefreshListView.setPullRefreshEnabled(false);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(false);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new PraiseUserAdapter(this,apprLists);
        listView.setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PraiseUserActivity.this, UserInfoActivity.class);
                // The clicked position is used directly as an index into apprLists, so it relies
                // on list positions matching the adapter's rows one to one.
                intent.putExtra("spaceid", apprLists.get(position).getUid());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_user_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Left empty; the callback is registered only because setListViewScrollStateCallBack takes
     * this interface.
     */
    @Override
    public void nowState(int scrollState) {

    }
}
