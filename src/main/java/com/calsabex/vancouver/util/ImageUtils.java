/*
 * Starts camera capture and square-crop activities whose output goes to new MediaStore image
 * entries. The target Uris are kept in static fields so the result handler can read the file after
 * the activity returns with REQUEST_CODE_CAMERA or REQUEST_CODE_CROP. readAsFile copies a stream
 * into a file.
 */
package com.calsabex.vancouver.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照 / 裁剪 工具类
 * 拍照返回 requestCode 5001，裁剪返回 5003
 */
public class ImageUtils {
	public static final int REQUEST_CODE_CAMERA = 5001;
	public static final int REQUEST_CODE_CROP = 5003;

	/**
	 * 拍照保存的图片
	 */
	public static Uri imageUriFromCamera;
	/**
	 * 裁剪后的图片
	 */
	public static Uri cropImageUri;

	/**
	 * 打开相机拍照
	 */
	public static void openCameraImage(Activity activity) {
		// A new gallery entry is created before launching, and the field is overwritten on every
		// call, so only the latest capture is reachable.
		imageUriFromCamera = createImagePathUri(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 裁剪图片（正方形）
	 */
	public static void cropImage(Activity activity, Uri srcUri) {
		// Created up front so the crop activity has a target to write to.
		cropImageUri = createImagePathUri(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		// Lets the crop activity read the source image Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with 300x300 output gives a square result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image is written to cropImageUri rather than
		// returned in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * 在系统相册中新建一个图片，返回其Uri
	 */
	public static Uri createImagePathUri(Activity activity) {
		// The current time in milliseconds names the file and also fills DATE_TAKEN.
		long time = System.currentTimeMillis();
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, time + ".jpg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, time);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Returns the Uri of the new external image row; the image content is written later by
		// whichever activity receives the Uri.
		return activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 输入流写入文件
	 */
	public static void readAsFile(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Copies in 4096-byte chunks until read returns -1.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Both streams are closed in finally, even when reading or writing throws, so the
			// caller gives up the input stream too.
			out.close();
			in.close();
		}
	}
}
