/*
 * Lists stored login accounts, one row per DBLoginUser, with avatar, name, a marker on the account
 * whose uid matches the uid saved by ShareProUtils, and an optional delete icon. setDelete
 * switches the delete icons for all rows. Tapping one opens a confirmation dialog that removes the
 * account through UserDBAction and, on success, from the list this adapter shares with its caller,
 * then redraws.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.DBLoginUser;
import com.calsabex.vancouver.db.UserDBAction;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.List;

public class AccountItemAdapter extends BaseAdapter {

	private Activity activity;
	private List<DBLoginUser> list;
	/**
	 * When true, getView shows the delete icon on every row. It is read on each getView call, so a
	 * change appears only after the list is redrawn.
	 */
	private boolean isDelete = false;
	private UserDBAction userDBAction;

	public AccountItemAdapter(Activity activity, List<DBLoginUser> list) {
		super();
		this.activity = activity;
		this.list = list;
		this.userDBAction = UserDBAction.getInstance(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no view state
		// carries over from a recycled row.
		convertView = activity.getLayoutInflater().inflate(
				R.layout.item_account, null);
		final ImageView ivDelete = (ImageView) convertView
				.findViewById(R.id.iv_delete);
		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		ImageView ivFlag = (ImageView) convertView
				.findViewById(R.id.iv_login_flag);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_account_name);

		final DBLoginUser u = list.get(position);

		String shareUid = ShareProUtils.getUid(activity);

		// Only the row whose uid equals the saved uid shows the login marker. The saved uid is the
		// receiver of equals, so it must not be null.
		if (shareUid.equals(u.getUid())) {
			ivFlag.setVisibility(View.VISIBLE);
		} else {
			ivFlag.setVisibility(View.GONE);
		}

		if (isDelete) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}

		tvName.setText(u.getUsername());
		UniversalImageLoader.loadNetPic(u.getIcon(), ivPhoto,
				R.drawable.acount_icon);

		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("是否删除账号")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The value returned by deleteOneLoginUser is compared
										// with 1. Only then is the row removed from the shared
										// list and the adapter notified; any other result leaves
										// the list as it is.
										int rs = userDBAction.deleteOneLoginUser(u.getUid()); //数据库删除登录用户
										if(1==rs){
											TipsToast.show(activity, "删除成功");
											list.remove(u);
											notifyDataSetChanged();
										}
										
										
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}).show();

			}
		});
		return convertView;
	}

	/**
	 * Only stores the flag; the caller must refresh the list, for example with
	 * notifyDataSetChanged, before the icons change.
	 */
	public void setDelete(boolean is) {
		this.isDelete = is;
	}

	public boolean isDelete() {
		return this.isDelete;
	}

}
