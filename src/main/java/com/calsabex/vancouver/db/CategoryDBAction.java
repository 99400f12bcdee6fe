/*
 * Caches category data in local SQLite tables through a shared DBHelper. It stores one
 * parent-category row at a time into CATEGORY_ITEM, and whole lists into CATEGORY_AREA and
 * CATEGORY_BUSIAREA. getInstance must run first, since it sets the static helper that every other
 * method uses. Each method opens a database, wraps its work in a transaction and closes the
 * database in finally, so no connection is held between calls. Save methods report SUCCESS or
 * ERROR, while reads print any SQL error and return what they collected.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.CategoryBusiArea;
import com.calsabex.vancouver.bean.ParentCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存
 * 
 */
public class CategoryDBAction {
	private final static String TAG = "CategoryDBAction";
	/**
	 * Static and replaced on every getInstance call, so all methods use the helper obtained with
	 * the most recent caller's context.
	 */
	private static DBHelper dbHelper = null;
	private static CategoryDBAction instance = null;
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;

	private CategoryDBAction(Context context) {
	}

	/**
	 * The instance is created only once, but the helper is refreshed on each call before the null
	 * check; the context handed to the constructor is not kept.
	 */
	public static CategoryDBAction getInstance(Context context) {
		dbHelper = DBHelper.getInstance(context);
		if (instance == null) {
			instance = new CategoryDBAction(context);
		}
		return instance;
	}

	/**
	 * 保存下载的单图item
	 * 
	 * @param item
	 */
	public int saveCategoryItem(ParentCategory item) {
		// Starts as SUCCESS and drops to ERROR only when a SQL exception is caught.
		int result = SUCCESS;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务

		try {
			String add_sql = "insert into CATEGORY_ITEM"
					+ " (cid,name,type,thumb,itemshowcount,parentId) values (?,?,?,?,?,?)";
			// The six getters are bound in column order as elements of a String array.
			db.execSQL(add_sql, new String[] { item.getCid(), item.getName(),
					item.getType(), item.getThumb(), item.getItemshowcount(),
					item.getParentId() });
			// endTransaction in finally commits only if this line was reached; after a caught
			// exception the insert is rolled back.
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
			result = ERROR;
		} catch (SQLException s) {
			s.printStackTrace();
			result = ERROR;
		} finally {
			db.endTransaction(); // 处理完成
			// Closed on every call, so the next method opens the database again through the
			// helper.
			db.close();
		}
		return result;
	}

	/**
	 * 查询我的 分类中的item
	 * 
	 * @param parentId
	 */
	public List<ParentCategory> searchCategoryItem(String parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ParentCategory> result = new ArrayList<ParentCategory>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery("select * from CATEGORY_ITEM"
					+ " where parentId = ? ", new String[] { parentId });
			// The count check only skips the loop on an empty result; with no rows the method
			// returns an empty list, never null.
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					ParentCategory item = new ParentCategory();
					item.setCid(cursor.getString(cursor.getColumnIndex("cid")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setThumb(cursor.getString(cursor
							.getColumnIndex("thumb")));
					item.setItemshowcount(cursor.getString(cursor
							.getColumnIndex("itemshowcount")));
					item.setParentId(cursor.getString(cursor
							.getColumnIndex("parentId")));
					result.add(item);
				}
			}
			// Marking this read transaction successful changes no data; the transaction only
			// groups the query.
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
	 * 查询我的 分类中的item
	 */
	public List<ParentCategory> searchCategoryItem() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ParentCategory> result = new ArrayList<ParentCategory>();
		Cursor cursor = null;
		db.beginTransaction();
		try {
			// Reads every row with no filter and no ORDER BY, so the list order is whatever SQLite
			// returns.
			cursor = db.rawQuery("select * from CATEGORY_ITEM",
					null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					ParentCategory item = new ParentCategory();
					item.setCid(cursor.getString(cursor.getColumnIndex("cid")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setThumb(cursor.getString(cursor
							.getColumnIndex("thumb")));
					item.setItemshowcount(cursor.getString(cursor
							.getColumnIndex("itemshowcount")));
					item.setParentId(cursor.getString(cursor
							.getColumnIndex("parentId")));
					result.add(item);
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
	 * 查询我的 分类中的item
	 * 
	 * @param cid
	 */
	public ParentCategory searchCategoryItemById(String cid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ParentCategory item = null;
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery("select * from CATEGORY_ITEM"
					+ " where cid = ? ", new String[] { cid });
			if (cursor.getCount() != 0) {
				// Each matching row replaces item, so if several rows share the cid the last row
				// read is returned; with no match the result stays null.
				while (cursor.moveToNext()) {
					item = new ParentCategory();
					item.setCid(cursor.getString(cursor.getColumnIndex("cid")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setThumb(cursor.getString(cursor
							.getColumnIndex("thumb")));
					item.setItemshowcount(cursor.getString(cursor
							.getColumnIndex("itemshowcount")));
					item.setParentId(cursor.getString(cursor
							.getColumnIndex("parentId")));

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
		return item;
	}

	/**
	 * 保存所有areas(AREA)
	 * 
	 * @param areas
	 */
	public int saveCategoryAreasToDB(List<CategoryArea> areas) {
		// Starts as ERROR and becomes SUCCESS only after the commit is marked; a null or empty
		// list inserts nothing yet still returns SUCCESS.
		int result = ERROR;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务

		try {
			if (areas != null && areas.size() > 0) {
				String sql = "insert into CATEGORY_AREA (areaid,enname) values (?,?)";
				// One compiled statement is rebound for each area, and all rows commit or roll
				// back together as one transaction.
				SQLiteStatement stat = db.compileStatement(sql);
				for (CategoryArea c : areas) {
					// bindString rejects a null value with IllegalArgumentException, which neither
					// catch clause handles; it propagates after finally rolls back and closes.
					stat.bindString(1, c.getAreaid());
					stat.bindString(2, c.getEnname());
					stat.executeInsert();
				}
			}
			db.setTransactionSuccessful();
			result = SUCCESS;
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
		} catch (SQLException s) {
			s.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * 保存所有BUSIAREAS
	 * 
	 * @param busiareas
	 */
	public int saveCategoryBusiAreasToDB(List<CategoryBusiArea> busiareas) {
		int result = ERROR;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务

		try {
			// 批量处理操作
			if (busiareas != null && busiareas.size() > 0) {
				// Same batch pattern as the area save, with a third column; a list of three
				// business areas runs executeInsert three times and commits once.
				String sql = "insert into CATEGORY_BUSIAREA (busid,name,areaid) values (?,?,?)";
				SQLiteStatement stat = db.compileStatement(sql);
				for (CategoryBusiArea c : busiareas) {
					stat.bindString(1, c.getBusid());
					stat.bindString(2, c.getName());
					stat.bindString(3, c.getAreaid());
					stat.executeInsert();

				}
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			result = SUCCESS;
		} catch (SQLiteConstraintException ce) {
			ce.printStackTrace();
		} catch (SQLException s) {
			s.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			db.close();
		}
		return result;
	}

	public void closeDb() {
		// Closes the static helper that every method here reads from.
		dbHelper.close();
	}
}
