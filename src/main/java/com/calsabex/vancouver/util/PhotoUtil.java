/*
 * Shows the shared take-photo dialog and routes its two buttons. The camera path goes through
 * ImageUtils. The gallery path starts either the system picker or the local album screen, which is
 * told how many images may still be chosen. Results return to the calling activity under the
 * request codes noted on each method. getRealFilePath turns a file or content Uri into a
 * file-system path.
 */
package com.calsabex.vancouver.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.TakePhtoDailog;
import com.calsabex.vancouver.widget.TipsToast;

import lib.local.photo.AlbumActivity;

/**
 * 选择图片：拍照 / 相册
 */
public class PhotoUtil {
	/**
	 * 最多可选图片数
	 */
	private static final int MAX_PICS = 10;

	/**
	 * 头像等单张图片：拍照(5001) / 系统相册(5002)
	 */
	public static void initDialog(final Activity activity) {
		// The dialog is shown first and wired afterwards; any button press then dismisses it.
		final TakePhtoDailog dialog = DialogUtil.getInstance().showTakePhotoDialog(activity);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_tp:
					ImageUtils.openCameraImage(activity);
					break;
				case R.id.btn_gallery:
					// System picker over external images; its result arrives with request code
					// 5002.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					activity.startActivityForResult(intent, 5002);
					break;
				}
				// Runs for every click, including ids not handled above.
				DialogUtil.getInstance().dissMissDialog(dialog);
			}
		});
	}

	/**
	 * 多张图片：拍照(5001) / 本地相册AlbumActivity(2)
	 * 
	 * @param count 已选图片数
	 */
	public static void initCategoryDialog(final Activity activity, final int count) {
		final TakePhtoDailog dialog = DialogUtil.getInstance().showTakePhotoDialog(activity);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_tp:
					// count is captured when the dialog opens and is not re-read at click time; at
					// 10 or more, only a toast is shown.
					if (count >= MAX_PICS) {
						TipsToast.show(activity, "最多可添加" + MAX_PICS + "张照片");
					} else {
						ImageUtils.openCameraImage(activity);
					}
					break;
				case R.id.btn_gallery:
					if (count >= MAX_PICS) {
						TipsToast.show(activity, "最多可添加" + MAX_PICS + "张照片");
					} else {
						Intent intent = new Intent(activity, AlbumActivity.class);
						// Remaining slots: with 3 already chosen, max is 7.
						intent.putExtra("max", MAX_PICS - count);
						// The album result arrives with request code 2.
						activity.startActivityForResult(intent, 2);
					}
					break;
				}
				DialogUtil.getInstance().dissMissDialog(dialog);
			}
		});
	}

	/**
	 * Uri 转文件路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme or with the file scheme already carries the path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex returns -1 when the column is absent, which leaves path null.
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		// Null for an empty result, and for any scheme other than file or content.
		return path;
	}
}
