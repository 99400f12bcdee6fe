/*
 * Stores Serializable objects on disk, one file per key, in a diskcache folder under the app's
 * cache directory. The put method writes with Java serialization, getAsSerializable reads the
 * object back, and remove deletes it. All three reach the file through getFile, which names it by
 * an MD5 hex digest of the key. Read and write failures are printed and swallowed, so callers only
 * ever see a missing file or a null result.
 */
package com.calsabex.vancouver.diskcache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * 磁盘缓存（草稿箱）：每个key一个文件，保存在应用缓存目录的 diskcache 下
 */
public class DiskLruCacheHelper {
	private static final String DIR_NAME = "diskcache";

	private File dir;

	public DiskLruCacheHelper(Context context) throws IOException {
		dir = new File(context.getCacheDir(), DIR_NAME);
		// The constructor throws when the folder cannot be made, rather than returning a helper
		// whose every write would fail.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
	}

	/**
	 * 保存对象
	 */
	public void put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			// Writing replaces any earlier object stored under the same key. The closeQuietly call
			// in finally releases the stream even when writing fails.
			out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * 读取对象，不存在时返回null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAsSerializable(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The cast is unchecked, so a stored object of another type fails with
			// ClassCastException at the caller's assignment, not here.
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 删除
	 */
	public void remove(String key) {
		getFile(key).delete();
	}

	public void close() throws IOException {
	}

	private File getFile(String key) {
		return new File(dir, hashKey(key));
	}

	private static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// String.valueOf turns a null key into the text null before hashing.
			byte[] digest = md.digest(String.valueOf(key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff.
				// The sixteen MD5 bytes give a 32-character file name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
