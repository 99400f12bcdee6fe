/*
 * Reads every image row from the external MediaStore, newest first, and groups the rows into
 * ImageBucket objects keyed by bucket id. The result is cached in a single shared instance. init
 * must be called with a Context before the first build. getImagesBucketList rebuilds only when
 * asked to refresh or when nothing has been built yet, and clear drops the cache.
 */
package lib.local.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取图片，按相册(文件夹)分组
 */
public class AlbumHelper {

	/**
	 * The instance is created lazily on the first getHelper call and then reused.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * A LinkedHashMap keeps buckets in the order they are first seen. Because rows arrive newest
	 * first, the bucket holding the newest image comes first.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * The ContentResolver stays null until this runs, and a build before it throws
	 * NullPointerException.
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * @param refresh 是否重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// For example, the first call with refresh false builds the buckets, and later calls with
		// false reuse the cached map.
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A fresh list is returned each time, but the ImageBucket objects inside it are the cached
		// ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// The map is emptied before the rebuild, so a refresh does not append duplicates.
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Sorting by DATE_MODIFIED descending also orders each bucket's imageList newest first.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			try {
				int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(bucketIdIndex);
					// The first row of a new bucket id creates the bucket and takes the display
					// name from that row. Later rows only append an image.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(bucketNameIndex);
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImagePath(cursor.getString(pathIndex));
					bucket.imageList.add(item);
					// count grows with each image added, so it equals imageList.size().
					bucket.count++;
				}
			} finally {
				// The cursor is closed in finally even if reading a row throws.
				cursor.close();
			}
		}
		// The flag is set even when the query returned a null cursor. An empty result then stays
		// cached until a refresh or clear.
		hasBuildImagesBucketList = true;
	}

	/** 释放已读取的数据 */
	public void clear() {
		bucketList.clear();
		hasBuildImagesBucketList = false;
	}
}
