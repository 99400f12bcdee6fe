/*
 * Shows a grid of forum boards grouped under sticky section headers, with a checkbox on each board
 * that adds it to or removes it from the user's favourites. Each click is routed by login state:
 * signed-in users go through a background HTTP task and then the local database, while guests
 * write to the database under the uid "-1". A successful change is mirrored into the attached
 * DragAdapter, whose list is the source of truth for each board's isfav flag. setUserAdapter must
 * be called before the grid is drawn or refreshed, because getView and notifyDataSetChanged both
 * read that adapter.
 */
package com.calsabex.vancouver.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.tonicartos.stickygridheaders.StickyGridHeadersSimpleAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class StickyGridAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    /**
     * Backing list of boards, shared by reference with the caller; setList swaps it without
     * refreshing, so callers must call notifyDataSetChanged afterwards.
     */
    private List<NewForumItem> newList = null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Edit mode: when true every checkbox is shown, except the one for the default board.
     */
    private boolean isVisible = false;
    /**
     * The user's favourites adapter, whose list decides which boards are checked and which
     * receives adds and removes.
     */
    private DragAdapter userAdapter;
    private ForumDBAction dbAction;

    public StickyGridAdapter(Context context, List<NewForumItem> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.newList = list;
        dbAction = ForumDBAction.getInstance(context);
        
    }

    @Override
    public int getCount() {
        // Unlike getItem, this assumes newList is non-null.
        return newList.size();
    }

    @Override
    public NewForumItem getItem(int position) {
        if (newList != null && newList.size() != 0) {
            return newList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_forum_other, null);
            mViewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.text_item);
            mViewHolder.cb_check = (CheckBox) convertView
                    .findViewById(R.id.cb_check);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding reads the item through getItem, so an empty list yields null here; the grid only
        // asks for positions below getCount.
        final NewForumItem nf = getItem(position);
        mViewHolder.tvName.setText(nf.getName());
        if (isVisible) {
            mViewHolder.cb_check.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.cb_check.setVisibility(View.GONE);
        }

        // Both listeners are set again on every bind so a recycled row never acts on the board it
        // showed before. The change listener is set before the setChecked calls further down, so
        // those programmatic calls also write the same value back into nf.
        mViewHolder.cb_check
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            nf.setIsfav(1);
                        } else {
                            nf.setIsfav(0);
                        }
                    }
                });

        // onClick runs after the checkbox has already toggled, so isChecked() is the new state:
        // unchecked means remove from favourites, checked means add.
        mViewHolder.cb_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (!cb.isChecked()) {
                    GoogleAnalyticsUtil
                            .doGoogleActionAnalytics("版块取消收藏");
                    if (isLogin()) {

                        // When there is no network, isNet shows a toast and nothing else happens;
                        // the checkbox keeps its toggled state.
                        if (isNet()) {
                            new DeleteForumTask(nf).execute();
                        }

                    } else {
                        // Guests store favourites locally under uid "-1"; a result of 1 is taken
                        // as success before the favourites adapter is changed.
                        int result = dbAction.deleteOneUserForum("-1",
                                nf.getFid());
                        if (1 == result) {
                            userAdapter.remove(nf);
                        }
                    }
                } else {
                    GoogleAnalyticsUtil
                            .doGoogleActionAnalytics("版块收藏");
                    if (isLogin()) {

                        if (isNet()) {
                            new AddForumTask(nf).execute();
                        }
                    } else {
                        int result = dbAction.addOneUserForum("-1", nf);
                        if (1 == result) {
                            userAdapter.addItem(nf);
                        }
                    }
                }
            }
        });
        
        // The default board can never be unfavourited or added, so its checkbox is hidden even in
        // edit mode.
        NewForumItem defaultItem = new NewForumItem().getDefaultForum();
        //读取默认版块
        if (defaultItem.getFid().equals(nf.getFid())) {
            mViewHolder.cb_check.setVisibility(View.GONE);
        }

        // Marks nf as a favourite if its fid appears in the user's list. This loop only ever sets
        // the flag to 1; notifyDataSetChanged is what clears stale flags.
        int count = userAdapter.getListData().size();
        for (int i = 0; i < count; i++) {
            NewForumItem n = userAdapter.getListData().get(i);
            if (n.getFid().equals(nf.getFid())) {
                nf.setIsfav(1);
            }
        }

        // setChecked fires the change listener above when the state differs, which keeps nf's flag
        // in step with the box.
        if (nf.getIsfav() == 1) {
            mViewHolder.cb_check.setChecked(true);
        } else {
            mViewHolder.cb_check.setChecked(false);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_forum_header, null);
            mHeaderHolder.mTextView = (TextView) convertView
                    .findViewById(R.id.header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text comes from the first position of each section that the grid asks about.
        mHeaderHolder.mTextView.setText(newList.get(position).getGruopName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions that share a section id share one header, so boards in the same group need the
        // same section value.
        return newList.get(position).getSection();
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    public static class ViewHolder {
        public TextView tvName;
        public CheckBox cb_check;
    }

    /**
     * Before each redraw this recomputes every board's isfav from scratch: it is reset to 0, then
     * set to 1 if its fid is in the favourites list. This is how removals made elsewhere uncheck
     * boxes.
     */
    @Override
    public void notifyDataSetChanged() {

        List<NewForumItem> ul = userAdapter.getListData();
        for (NewForumItem nf : newList) {
            nf.setIsfav(0);
            for (NewForumItem n : ul) {
                if (n.getFid().equals(nf.getFid())) {
                    nf.setIsfav(1);
                    break;
                }
            }

        }
        super.notifyDataSetChanged();
    }

    public void setUserAdapter(DragAdapter userAdapter) {
        this.userAdapter = userAdapter;
    }

    public void setList(List<NewForumItem> list) {
        this.newList = list;
    }

    public List<NewForumItem> getNewList() {
        return newList;
    }


    /**
     * Turns edit mode on or off and redraws, which shows or hides every checkbox.
     */
    public void setChecked(boolean isChecked) {
        isVisible = isChecked;
        notifyDataSetChanged();
    }

    /**
     * Removes a board from a signed-in user's favourites on the server, then locally.
     * doInBackground runs off the UI thread; onPostExecute runs on it and touches the views.
     */
    private class DeleteForumTask extends AsyncTask<Void, Void, String> {
        private NewForumItem nf;

        private DeleteForumTask(NewForumItem nf) {
            this.nf = nf;
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = null;
            Map<String, String> parasMap = new HashMap<String, String>();
            parasMap.put("uid", ShareProUtils.getUid(context));
            parasMap.put("fid", nf.getFid());

            try {
                responseString = HttpImpl.doPost("yorkbbs.forum.deluserforum",
                        parasMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(result);

                    String rs = jsonObject.getString("result");
                    if ("success".equals(rs)) {
                        // The value is discarded, but a missing success_msg throws JSONException,
                        // which skips both the database and the adapter update.
                        jsonObject.getString("success_msg");
                        // The local delete uses the real uid, not the guest "-1" key, and the
                        // adapter is changed only when exactly one row was affected.
                        int dr = dbAction.deleteOneUserForum(
                                ShareProUtils.getUid(context), nf.getFid());
                        if (1 == dr) {
                            userAdapter.remove(nf);
                        }

                    } else {
                        // A non-success response must carry error_msg, which is shown to the user
                        // as is; if it is missing, the exception is only logged.
                        String error = jsonObject.getString("error_msg");
                        TipsToast.show(context, error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                TipsToast.show(context, "服务器或网络异常");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Mirror of DeleteForumTask for adding a favourite: it also sends the board's fname, and on
     * success it inserts the board locally and appends it to the favourites adapter.
     */
    private class AddForumTask extends AsyncTask<Void, Void, String> {
        private NewForumItem nf;

        private AddForumTask(NewForumItem nf) {
            this.nf = nf;
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = null;
            Map<String, String> parasMap = new HashMap<String, String>();
            parasMap.put("uid", ShareProUtils.getUid(context));
            parasMap.put("fid", nf.getFid());
            parasMap.put("fname", nf.getFname());

            try {
                responseString = HttpImpl.doPost("yorkbbs.forum.addforum",
                        parasMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(result);

                    String rs = jsonObject.getString("result");
                    if ("success".equals(rs)) {
                        jsonObject.getString("success_msg");
                        int dr = dbAction.addOneUserForum(
                                ShareProUtils.getUid(context), nf);
                        if (1 == dr) {
                            userAdapter.addItem(nf);
                        }

                    } else {
                        String error = jsonObject.getString("error_msg");
                        TipsToast.show(context, error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                TipsToast.show(context, "服务器或网络异常");
            }
            super.onPostExecute(result);
        }

    }
    
    private boolean isLogin(){
        // A user counts as signed in when a stored uid is present; an empty or null uid means
        // guest mode with local storage.
        return !TextUtils.isEmpty(ShareProUtils.getUid(context));
    }
    
    /**
     * Also tells the user when the network is down, so callers only need to skip their work when
     * this returns false.
     */
    private boolean isNet(){
        if (NetUtil.cheackNet(context)) {
            return true;
        } else {
            TipsToast.show(context, UItools.getStringById(R.string.neterror));
            return false;
        }
       
    }

}
