/*
 * Reads and writes the call-history rows kept in the CATEGORY_TEL_HISTORY table, mapping each row
 * to and from a CategoryFavor. Callers obtain the singleton through getInstance, which also
 * refreshes the static DBHelper reference, then call searchAllHistory or addOneTel. Each of these
 * opens the database, runs inside a transaction and closes the database before returning, so no
 * connection is held between calls.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.calsabex.vancouver.bean.CategoryFavor;

import java.util.ArrayList;

/**
 * 电话历史操作
 * 
 * 
 */
public class CategoryTelDBAction {

    /**
     * Returned by addOneTel when the insert throws, for example on a duplicate itemid.
     */
    public static final int    ERROR      = 0;

    public static final int    SUCCESS    = 1;

    private static DBHelper          dbHelper   = null;
    private static CategoryTelDBAction instance = null;

    private CategoryTelDBAction(Context context) {

    }

    /**
     * Must be called before any other method, since it sets the static dbHelper the instance
     * methods use; the constructor keeps nothing from the context.
     */
    public static CategoryTelDBAction getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (null == instance) {
            instance = new CategoryTelDBAction(context);
        }
        return instance;
    }

    /**
     * Closes the DBHelper shared by every action class in this package; a later
     * getReadableDatabase call reopens it.
     */
    public void closeDb() {
        dbHelper.close();
    }
    
    
    /**
     * Returns an empty list when the table has no rows or the query throws an SQLException.
     */
    public ArrayList<CategoryFavor> searchAllHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<CategoryFavor> histories = new ArrayList<CategoryFavor>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // The table name's case differs from the CREATE statement, which SQLite accepts
            // because identifiers are case-insensitive.
            cursor = db.rawQuery("select * from CATEGORY_Tel_HISTORY", null);
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    CategoryFavor searchTO = new CategoryFavor();
                    // Columns are VARCHAR, so numeric fields come back as text and are parsed;
                    // addOneTel writes them as decimal strings, e.g. itemid 42 is stored as "42"
                    // and read back as 42.
                    searchTO.setItemid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("itemid"))));
                    searchTO.setType(cursor.getString(cursor.getColumnIndex("type")));
                    searchTO.setAddtime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("addtime"))));
                    searchTO.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                    searchTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    searchTO.setCid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("cid"))));
                    searchTO.setCategoryname(cursor.getString(cursor.getColumnIndex("categoryname")));
                    histories.add(searchTO);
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
        return histories;
    }
    
    
    /**
     * itemid is UNIQUE, so adding a number already in the history throws SQLiteConstraintException
     * and returns ERROR, leaving the existing row and its addtime unchanged.
     */
    public int addOneTel(CategoryFavor searchTO) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Integer fields are turned into strings with +"" to fit the String[] bind arguments,
            // in the same order as the column list.
            db.execSQL(
                    "insert into CATEGORY_TEL_HISTORY (itemid,type,addtime,tel,title,cid,categoryname) values (?,?,?,?,?,?,?)",
                    new String[] { searchTO.getItemid()+"", searchTO.getType(), searchTO.getAddtime()+"",searchTO.getTel(),
                            searchTO.getTitle(),searchTO.getCid()+"",searchTO.getCategoryname() });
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
    
    
}
