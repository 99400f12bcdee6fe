/*
 * Keeps a keyword search history in CATEGORY_SEARCH_HISTORY. It can add a keyword with a time
 * value, list all keywords, delete one keyword or clear the table. getInstance sets the static
 * DBHelper that every method uses. Each method opens the database, runs one transaction and closes
 * it in finally. Writes return SUCCESS or ERROR.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存
 * 
 */
public class CategorySearchDBAction {
	private static DBHelper dbHelper = null;
	private static CategorySearchDBAction instance = null;
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;

	private CategorySearchDBAction(Context context) {
	}

	public static CategorySearchDBAction getInstance(Context context) {
		// Reassigned on every call, while the instance is created only once.
		dbHelper = DBHelper.getInstance(context);
		if (instance == null) {
			instance = new CategorySearchDBAction(context);
		}
		return instance;
	}

	public void closeDb() {
		dbHelper.close();
	}

	public List<String> searchAllHistory() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> result = new ArrayList<String>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			// Newest-first order holds only if the stored createtime values compare in time order,
			// since addOneHistory binds them as caller-supplied strings.
			cursor = db.rawQuery("select * from CATEGORY_SEARCH_HISTORY"
					+ " order by createtime desc", null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String one = cursor.getString(cursor
							.getColumnIndex("keyword"));
					// Only the keyword column is returned; the time serves for sorting alone.
					result.add(one);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
		} catch (SQLException s) {
			s.printStackTrace();
		} finally {
			db.endTransaction();
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * @param newHistory
	 * @param time
	 */
	public int addOneHistory(String newHistory, String time) {
		// Stays SUCCESS unless a SQL exception is caught, in which case the insert is rolled back.
		int result = SUCCESS;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务

		try {
			String add_sql = "insert into CATEGORY_SEARCH_HISTORY"
					+ " (keyword,createtime) values (?,?)";
			// No check for an equal keyword already stored is made before inserting.
			db.execSQL(add_sql, new String[] { newHistory, time });
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
			result = ERROR;
		} catch (SQLException s) {
			s.printStackTrace();
			result = ERROR;
		} finally {
			db.endTransaction(); // 处理完成
			db.close();
		}
		return result;
	}

	public int deleteOneHistory(String oneHistory) {
		int result = SUCCESS;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		try {
			String add_sql = "delete from CATEGORY_SEARCH_HISTORY where keyword = ?";
			// Removes every row whose keyword equals the argument. execSQL reports no row count,
			// so a keyword that is not stored still returns SUCCESS.
			db.execSQL(add_sql, new String[] { oneHistory });
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
			result = ERROR;
		} catch (SQLException s) {
			s.printStackTrace();
			result = ERROR;
		} finally {
			db.endTransaction(); // 处理完成
			db.close();
		}
		return result;
	}

	public int deleteAllHistory() {
		int result = SUCCESS;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务

		try {
			String add_sql = "delete from CATEGORY_SEARCH_HISTORY";
			// Empties the table in one statement, so searchAllHistory afterwards returns an empty
			// list.
			db.execSQL(add_sql);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
			result = ERROR;
		} catch (SQLException s) {
			s.printStackTrace();
			result = ERROR;
		} finally {
			db.endTransaction(); // 处理完成
			db.close();
		}
		return result;
	}

}
