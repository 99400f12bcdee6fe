/*
 * Static helpers that read screen size, density and resource values through
 * AppGl.Ct().getResources(), plus dp/px conversion based on a caller's Context. The two
 * screen-size methods share the sDisplay cache. The other methods look up resources afresh on
 * every call.
 */
package com.calsabex.vancouver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.calsabex.vancouver.AppGl;

import java.io.InputStream;

public class UItools {
	/**
	 * Filled by whichever of getScreenWidth or getScreenHeight runs first. After that the same
	 * DisplayMetrics object is reused and never fetched again.
	 */
	private static DisplayMetrics sDisplay;

	/**
	 * 获取屏幕的宽
	 */
	public static int getScreenWidth() {
		if (sDisplay == null) {
			sDisplay = AppGl.Ct().getResources().getDisplayMetrics();
		}
		return sDisplay.widthPixels;
	}

	/**
	 * 获取屏幕的高
	 */
	public static int getScreenHeight() {
		if (sDisplay == null) {
			sDisplay = AppGl.Ct().getResources().getDisplayMetrics();
		}
		return sDisplay.heightPixels;

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param context
	 * @param dipValue
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 * 
	 * @param context
	 * @param pxValue
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse. For example, 5px at density 1.5 gives 3.33 + 0.5 = 3.83, which
		// truncates to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取String字符串
	 * 
	 * @param id
	 */
	public static String getStringById(int id) {
		return AppGl.Ct().getResources().getString(id);
	}

	/**
	 * 获取color
	 * 
	 * @param id
	 */
	public static int getColorById(int id) {
		return AppGl.Ct().getResources().getColor(id);
	}

	/**
	 * 获取Drawable
	 */
	public static Drawable getDrawableByID(int id) {
		return AppGl.Ct().getResources().getDrawable(id);
	}

	/**
	 * 获取屏幕像素密度
	 */
	public static float getDensity() {
		return AppGl.Ct().getResources().getDisplayMetrics().density;
	}

	/**
	 * 从raw文件中获取图片
	 * 
	 * @param id
	 */
	public static Bitmap getBitmapById(int id) {
		InputStream is = AppGl.Ct().getResources()
				.openRawResource(id);
		// Decodes the raw resource with default options. BitmapFactory returns null if the data is
		// not a decodable image.
		return BitmapFactory.decodeStream(is, null, null);
	}

	/**
	 * 获取Dimen的值
	 * 
	 * @param id
	 */
	public static float getDeminVal(int id) {
		return AppGl.Ct().getResources()
				.getDimension(id);

	}

	/**
	 * 使用资源名称获取资源id
	 * 
	 * @param name
	 * @param defType
	 */
	public static int getResIdentifier(String name, String defType) {
		// Looks the name up in this app's own package. getIdentifier returns 0 when no resource
		// matches.
		return AppGl.Ct().getResources()
				.getIdentifier(name, defType, AppGl.Ct().getPackageName());
	}

}
