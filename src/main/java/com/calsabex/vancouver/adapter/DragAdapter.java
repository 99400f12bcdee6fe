/*
 * Backs a reorderable grid of followed forum items, where one item can be dragged to a new slot
 * and items can be removed with per-item delete icons. exchange moves an item, then records the
 * drop index and a flag so the next draw of that slot shows it blank and selected.
 * setVisible(false) blanks the last slot the same way. A delete goes through a server request when
 * a uid is stored and the network is up, otherwise it removes the item locally. Every change
 * notification also refreshes the adapter given to setOtherAdapter, so that adapter must be set
 * before any change is made.
 */
package com.calsabex.vancouver.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DragAdapter extends BaseAdapter {
    private final static String TAG = "DragAdapter";
    /**
     * When true, getView does not blank the slot at holdPosition after an exchange.
     */
    private boolean isItemShow = false;
    private Context context;
    /**
     * Drop index of the latest exchange, read by getView while isChanged is set.
     */
    private int holdPosition;
    /**
     * Set by exchange and cleared by getView once the held slot has been drawn blank, so only the
     * first redraw of that slot after each exchange is blanked.
     */
    private boolean isChanged = false;
    /**
     * Set on every change notification and never cleared in this class; callers read it through
     * isListChanged.
     */
    private boolean isListChanged = false;
    private boolean isVisible = true;
    /**
     * Edit mode: when true, every item except position 0 shows its delete icon.
     */
    private boolean isDelete = false;

    private List<NewForumItem> list;
    private StickyGridAdapter ohterAdapter;
    private ForumDBAction dbAction;

    public DragAdapter(Context context, List<NewForumItem> list) {
        this.context = context;
        this.list = list;
        dbAction = ForumDBAction.getInstance(context);
    }

    public int getCount() {
        return (null == list ? 0 : list.size());
    }

    public NewForumItem getItem(int position) {
        // Returns null for an empty list; a position outside a non-empty list still throws from
        // list.get.
        return (null != list && 0 != list.size() ? list.get(position) : null);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so the blanking and enabled states
     * below never carry over from a recycled row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_forum, null);
        TextView item_text = (TextView) view.findViewById(R.id.text_item);
        final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        final NewForumItem nf = getItem(position);
        item_text.setText(nf.getName());
        // Position 0 is fixed: it never gets a delete icon and its text is disabled.
        if (isDelete && position != 0) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        if (position == 0) {
            item_text.setEnabled(false);
        }
        // Example: after exchange(2, 5) holdPosition is 5, so the first getView(5) clears the
        // text, marks it selected and resets isChanged, and later redraws show the name again.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
            isChanged = false;
        }
        // With 8 items and isVisible false, position 7 is drawn blank and selected on every redraw
        // until setVisible(true).
        if (!isVisible && (position == -1 + list.size())) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }

        // nf is taken from this same list, so its own entry always matches by fid and the item is
        // marked as favourite.
        for (int i = 0; i < getCount(); i++) {
            NewForumItem n = list.get(i);
            if (n.getFid().equals(nf.getFid())) {
                nf.setIsfav(1);
            }
        }

        // A logged-in user's delete goes to the server only when isNet passes, and isNet shows the
        // network error toast otherwise; without a login the item is removed locally at once. The
        // analytics event is sent in every case.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (isNet()) {
                        new DeleteForumTask(nf).execute();
                    }
                } else {
                    remove(nf);
                }
                GoogleAnalyticsUtil.doGoogleActionAnalytics("板块取消收藏");
            }
        });
        return view;
    }

    /**
     * Inserts a second reference at the target and then removes the original, with indices chosen
     * for the shift the insert causes. Forward example: [A,B,C,D] with drag 1 and drop 3 adds B at
     * 4 to give [A,B,C,D,B], then removes index 1 to give [A,C,D,B]. Backward example: drag 3 and
     * drop 1 adds D at 1 to give [A,D,B,C,D], then removes index 4 to give [A,D,B,C].
     */
    public void exchange(int dragPosition, final int dropPosition) {
        holdPosition = dropPosition;
        final NewForumItem dragItem = getItem(dragPosition);
        Log.d(TAG, "startPostion=" + dragPosition + ";endPosition=" + dropPosition);
        if (dragPosition < dropPosition) {
            list.add(dropPosition + 1, dragItem);
            list.remove(dragPosition);
        } else {
            list.add(dropPosition, dragItem);
            list.remove(dragPosition + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    public void addItem(NewForumItem newForumItem) {
        list.add(newForumItem);
        notifyDataSetChanged();
    }

    public void remove(NewForumItem newForumItem) {
        // Deletes the database row stored under the uid "-1", then drops the first list entry with
        // the same fid. Entries are matched by fid rather than by identity, so a different
        // instance with that fid is still removed.
        dbAction.deleteOneUserForum("-1", newForumItem.getFid());
        NewForumItem tempItem = null;
        for (NewForumItem f : list) {
            if (f.getFid().equals(newForumItem.getFid())) {
                tempItem = f;
                break;
            }
        }
        list.remove(tempItem);
        notifyDataSetChanged();
    }

    /**
     * Refreshes this grid, flags the list as changed and refreshes the other adapter. This throws
     * if setOtherAdapter has not been called.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        isListChanged = true;
        ohterAdapter.notifyDataSetChanged();
    }

    public void setOtherAdapter(StickyGridAdapter otherAdapter) {
        this.ohterAdapter = otherAdapter;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    public List<NewForumItem> getListData() {
        return list;
    }

    /**
     * Swaps the backing list without notifying; a redraw needs a separate notifyDataSetChanged
     * call.
     */
    public void setListData(List<NewForumItem> list) {
        this.list = list;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isListChanged() {
        return isListChanged;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    /**
     * A user counts as logged in when a non-empty uid is stored in preferences.
     */
    private boolean isLogin() {
        boolean isLogin = false;
        String uid = ShareProUtils.getUid(context);
        if (!TextUtils.isEmpty(uid)) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Shows the network error toast as a side effect when no connection is found.
     */
    private boolean isNet() {
        boolean isNet = false;
        if (NetUtil.cheackNet(context)) {
            isNet = true;
        } else {
            TipsToast.show(context, UItools.getStringById(R.string.neterror));
        }
        return isNet;
    }

    /**
     * Posts uid and fid to the server method, then deletes the local row under the current uid. It
     * removes the item from the grid only when that delete reports exactly one row.
     */
    private class DeleteForumTask extends AsyncTask<Void, Void, String> {
        private NewForumItem nf;

        private DeleteForumTask(NewForumItem nf) {
            this.nf = nf;
        }

        protected String doInBackground(Void... params) {
            String result = null;
            Map<String, String> parasMap = new HashMap<String, String>();
            parasMap.put("uid", ShareProUtils.getUid(context));
            parasMap.put("fid", nf.getFid());
            try {
                // If the encoding exception occurs, result stays null and onPostExecute does
                // nothing.
                result = HttpImpl.doPost("yorkbbs.forum.deluserforum", parasMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String rs = jsonObject.getString("result");
                    // The reply must hold "result"; "success" reads "success_msg", and any other
                    // value shows "error_msg". A missing key throws JSONException, which is
                    // caught, so no toast appears.
                    if ("success".equals(rs)) {
                        String msg = jsonObject.getString("success_msg");
                        int dr = dbAction.deleteOneUserForum(ShareProUtils.getUid(context), nf.getFid());
                        if (1 == dr) {
                            // remove also deletes the row stored under "-1" before taking the item
                            // out of the list.
                            remove(nf);
                            TipsToast.show(context, msg);
                        }
                    } else {
                        String error = jsonObject.getString("error_msg");
                        TipsToast.show(context, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }
    }
}
