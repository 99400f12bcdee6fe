/*
 * Stores and looks up second-level category entries in the SECOND_ITEM table, mapping each row to
 * a ParentCategory whose fields are all strings. getInstance sets the shared static DBHelper and
 * returns the singleton. saveCategoryItem inserts one entry, while the three search methods return
 * all entries, those under one parentId, or the single entry with a given cid. Each method opens
 * the database, works inside a transaction and closes the database in its finally block, so calls
 * share only the helper.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.calsabex.vancouver.bean.ParentCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类操作
 * 
 * 
 */
public class SecondDBAction {

    /**
     * Returned by saveCategoryItem when the insert throws.
     */
    public static final int    ERROR      = 0;

    public static final int    SUCCESS    = 1;

    private static final String TAG = "CategoryDBAction";

    private static DBHelper          dbHelper   = null;
    private static SecondDBAction instance = null;

    private SecondDBAction(Context context) {

    }

    /**
     * Has to run before the instance methods, because it assigns the static dbHelper they read;
     * the constructor keeps nothing from the context.
     */
    public static SecondDBAction getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (null == instance) {
            instance = new SecondDBAction(context);
        }
        return instance;
    }

    /**
     * cid is UNIQUE in SECOND_ITEM, so saving an entry whose cid is already stored throws
     * SQLiteConstraintException and returns ERROR without replacing the stored row.
     */
    public int saveCategoryItem(ParentCategory categoryitem) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // The bind values follow the column order cid, name, type, thumb, itemshowcount,
            // parentId, so a reordered column list needs the array reordered too.
            db.execSQL(
                    "insert into SECOND_ITEM (cid,name,type,thumb,itemshowcount,parentId) values (?,?,?,?,?,?)",
                    new String[] { categoryitem.getCid(), categoryitem.getName(), categoryitem.getType(), categoryitem.getThumb(), categoryitem.getItemshowcount(), categoryitem.getParentId() });
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return ERROR;
        } catch (SQLException e) {
            e.printStackTrace();
            return ERROR;
        } finally {
            db.endTransaction();
            db.close();
        }
        return SUCCESS;
    }
    
    
    /**
     * Filters by exact text match on parentId; returns an empty list when no entry has that parent
     * or the query throws an SQLException.
     */
    public List<ParentCategory> searchCategoryItem(String parentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ParentCategory> item = new ArrayList<ParentCategory>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // The placeholder binds parentId as a string, so it matches the stored VARCHAR text
            // exactly, e.g. "5" matches "5" but not "05".
            cursor = db.rawQuery("select * from SECOND_ITEM where parentId = ? ",new String[] { parentId });

            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    ParentCategory categoryTO = new ParentCategory();
                    categoryTO.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    categoryTO.setName(cursor.getString(cursor.getColumnIndex("name")));
                    categoryTO.setType(cursor.getString(cursor.getColumnIndex("type")));
                    categoryTO.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    categoryTO.setItemshowcount(cursor.getString(cursor.getColumnIndex("itemshowcount")));
                    categoryTO.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
                    item.add(categoryTO);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            cursor.close();
            db.close();
        }
        return item;
    }
    
    /**
     * Same mapping as the filtered overload but over every row, in the table's default order since
     * no ORDER BY is given.
     */
    public List<ParentCategory> searchCategoryItem() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ParentCategory> item = new ArrayList<ParentCategory>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from SECOND_ITEM", null);

            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    ParentCategory categoryTO = new ParentCategory();
                    categoryTO.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    categoryTO.setName(cursor.getString(cursor.getColumnIndex("name")));
                    categoryTO.setType(cursor.getString(cursor.getColumnIndex("type")));
                    categoryTO.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    categoryTO.setItemshowcount(cursor.getString(cursor.getColumnIndex("itemshowcount")));
                    categoryTO.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
                    item.add(categoryTO);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            cursor.close();
            db.close();
        }
        return item;
    }
    

    /**
     * Returns null when no row has this cid or the query throws an SQLException, so callers must
     * check for null.
     */
    public ParentCategory searchCategoryItemById(String cid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ParentCategory item = null;
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from SECOND_ITEM where cid = ? ",new String[] { cid });

            if (0 != cursor.getCount()) {
                // Each pass replaces item with a fresh object, so the last row would win; since
                // cid is UNIQUE, at most one row matches.
                while (cursor.moveToNext()) {
                    item = new ParentCategory();
                    item.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setType(cursor.getString(cursor.getColumnIndex("type")));
                    item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                    item.setItemshowcount(cursor.getString(cursor.getColumnIndex("itemshowcount")));
                    item.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            cursor.close();
            db.close();
        }
        return item;
    }
    
    
    /**
     * Closes the DBHelper shared with the other action classes; the next method call reopens the
     * database through getReadableDatabase.
     */
    public void closeDb() {
        dbHelper.close();
    }
}
