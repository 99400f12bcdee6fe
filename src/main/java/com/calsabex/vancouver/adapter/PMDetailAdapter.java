/*
 * Renders a private-message conversation, choosing a left or right bubble layout by whether each
 * message's sender matches the uid saved for this app. A long press on a message opens a centered
 * popup. From it the text can be copied to the supplied ClipboardManager, or passed to
 * SendPMActivity to be sent on. The supplied LinearLayout only anchors that popup, so it must be
 * attached to a window when a long press occurs. A null list counts as empty.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.SendPMActivity;
import com.calsabex.vancouver.bean.PMDetail;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.List;

public class PMDetailAdapter extends BaseAdapter {
	
	private Activity activity;
	private LinearLayout layout;
	private List<PMDetail> list;
	private ClipboardManager cmb;
	
	public PMDetailAdapter(Activity activity, List<PMDetail> list,LinearLayout layout,ClipboardManager cmb) {
		super();
		this.activity = activity;
		this.list = list;
		this.layout = layout;
		this.cmb = cmb;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final PMDetail pmDetail=list.get(position);
		boolean isComMsg=true;
		// Messages from the current user are not "incoming" and use the right-hand layout. All
		// others use the left-hand one.
		if(pmDetail.getMsgfromid().equals(ShareProUtils.getUid(activity))){
			isComMsg=false;
		}
		// A new row is inflated on every call and contentView is never reused. Because the two
		// sides use different layouts, a recycled row from the other side is never shown.
		if (isComMsg) {
			contentView = activity.getLayoutInflater().inflate(
					R.layout.chatting_item_msg_text_left, null);
		} else {
			contentView = activity.getLayoutInflater().inflate(
					R.layout.chatting_item_msg_text_right, null);
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvSendTime = (TextView) contentView
				.findViewById(R.id.tv_sendtime);
		viewHolder.tvContent = (TextView) contentView
				.findViewById(R.id.tv_chatcontent);
		viewHolder.isComMsg = isComMsg;
		viewHolder.tvContent.setText(pmDetail.getMessage());
		viewHolder.tvSendTime.setText(pmDetail.getPdatetime());
		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				initPopUp(pmDetail.getMessage());
				// Returning false leaves the long press unconsumed, so the view can still go on to
				// handle it.
				return false;
			}
			
		});
		return contentView;
	}
	
	/**
	 * Builds a 240dp-wide popup from popup_copy and shows it centered over the anchor layout. Each
	 * button acts on the message text it was given and then dismisses the popup if it is still
	 * showing.
	 */
	private void initPopUp(final String content) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_copy,
				null);
		final PopupWindow pop = new PopupWindow(view,
				UItools.dip2px(activity, 240), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		TextView copy = (TextView) view.findViewById(R.id.pop_copy_text);
		TextView repost = (TextView) view.findViewById(R.id.pop_copy_repost);
		// Outside touches and focus let the user dismiss the popup by tapping elsewhere or
		// pressing back.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.abs__menu_dropdown_panel_holo_light));
		pop.setFocusable(true);
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
		pop.setAnimationStyle(R.style.DialogAnimationPreview);
		copy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cmb.setText(content);
				if (pop.isShowing()) {
					pop.dismiss();
				}
				TipsToast.show(activity, "复制成功");
			}
		});
		repost.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(activity, SendPMActivity.class);
				// SendPMActivity receives the message text under the "content" key.
				intent.putExtra("content", content);
				activity.startActivity(intent);
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
	}

	/**
	 * Holds the bubble's text views and its side. It is created fresh for each row.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;
	}


}
