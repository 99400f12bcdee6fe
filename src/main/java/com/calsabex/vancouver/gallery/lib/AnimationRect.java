package com.calsabex.vancouver.gallery.lib;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * 缩略图在屏幕上的位置和大小,用于大图打开时的动画
 */
public class AnimationRect implements Parcelable {

	/** 缩略图在屏幕上的可见区域 */
	public Rect globalRect = new Rect();

	public int widgetWidth;

	public int widgetHeight;

	public AnimationRect() {
	}

	public static AnimationRect buildFromImageView(ImageView imageView) {
		AnimationRect rect = new AnimationRect();
		rect.widgetWidth = imageView.getWidth();
		rect.widgetHeight = imageView.getHeight();
		if (!imageView.getGlobalVisibleRect(rect.globalRect)) {
			rect.globalRect.setEmpty();
		}
		return rect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(globalRect, flags);
		dest.writeInt(widgetWidth);
		dest.writeInt(widgetHeight);
	}

	public static final Parcelable.Creator<AnimationRect> CREATOR = new Parcelable.Creator<AnimationRect>() {
		@Override
		public AnimationRect createFromParcel(Parcel in) {
			AnimationRect rect = new AnimationRect();
			rect.globalRect = in.readParcelable(Rect.class.getClassLoader());
			rect.widgetWidth = in.readInt();
			rect.widgetHeight = in.readInt();
			return rect;
		}

		@Override
		public AnimationRect[] newArray(int size) {
			return new AnimationRect[size];
		}
	};
}
