/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the IM database (the per-conversation message tables MessageTable reads are made by the SDK's storages,
 * which the stand-in keeps in memory instead).
 */
package cn.jpush.im.android.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;
	private int openCount;
	private SQLiteDatabase database;

	private DatabaseHelper(Context context) {
		super(context, "jmessage.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 打开 (计数), 与 closeDatabase 成对使用 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openCount++ == 0) {
			database = getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (--openCount == 0) {
			database.close();
		}
	}
}
