/*
 * Keeps the keyword search history in SECOND_SEARCH_HISTORY. searchAllHistory lists keywords
 * newest first, addOneHistory records one, and deleteOneHistory and deleteAllHistory remove them.
 * getInstance sets the shared static DBHelper used by every method, and each method opens the
 * database, runs in a transaction and closes it before returning.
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
 * 搜索历史操作
 * 
 * 
 */
public class SecondSearchDBAction {

    /**
     * Returned by the write methods when their statement throws.
     */
    public static final int                  ERROR      = 0;

    public static final int                  SUCCESS    = 1;

    private static DBHelper                  dbHelper   = null;
    private static SecondSearchDBAction  instance = null;

    private SecondSearchDBAction (Context context) {
    }

    /**
     * Must be called first, since it sets the static dbHelper the other methods use.
     */
    public static SecondSearchDBAction  getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (null == instance) {
            instance = new SecondSearchDBAction (context);
        }
        return instance;
    }

    public void closeDb() {
        dbHelper.close();
    }

    public List<String> searchAllHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> histories = new ArrayList<String>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // createtime is VARCHAR, so the descending order compares text: values sort by time
            // only if they share a fixed-width format, e.g. "9" would sort ahead of "10".
            cursor = db.rawQuery(
                    "select * from SECOND_SEARCH_HISTORY order by createtime desc",
                    null);
            // Only the keyword column goes into the list; createtime serves just for ordering.
            if (0 != cursor.getCount()) {
                while (cursor.moveToNext()) {
                    String searchTO = cursor.getString(cursor.getColumnIndex("keyword"));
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
     * keyword is UNIQUE, so adding a keyword already in the history throws
     * SQLiteConstraintException and returns ERROR, leaving its old createtime in place.
     */
    public int addOneHistory(String keyword, String createtime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(
                    "insert into SECOND_SEARCH_HISTORY (keyword,createtime) values (?,?)",
                    new String[] { keyword, createtime });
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
     * Returns SUCCESS even when no row matches, as a delete that touches nothing does not throw.
     */
    public int deleteOneHistory(String keyword) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from SECOND_SEARCH_HISTORY where keyword = ?",
                    new String[] { keyword });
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
     * Empties the table but keeps it; SUCCESS is also returned when it was already empty.
     */
    public int deleteAllHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from SECOND_SEARCH_HISTORY");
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
