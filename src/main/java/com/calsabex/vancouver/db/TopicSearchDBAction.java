/*
 * Stores search keywords with their creation time in TOPIC_SEARCH_HISTORY and lets callers list
 * every keyword, add one, delete by keyword, or clear the table. It follows the same getInstance
 * and static DBHelper pattern: each call takes a handle from the helper, wraps its single
 * statement in a transaction, and in a finally block ends the transaction before closing the
 * handle. Failures are printed and turned into ERROR (0) for writes or a partial list for reads.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchDBAction {
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;

    private static TopicSearchDBAction instance = null;

    // 数据库的操作类
    private static DBHelper dbHelper = null;

    private TopicSearchDBAction(Context context) {
    }

    /**
     * The instance is created once, while dbHelper is replaced on each call with
     * DBHelper.getInstance for the given context.
     */
    public static TopicSearchDBAction getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (instance == null) {
            instance = new TopicSearchDBAction(context);
        }

        return instance;
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * 查询所有的搜索记录
     *
     * @return 历史记录
     */
    public List<String> searchAllHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> dataList = new ArrayList<>();
        Cursor c = null;
        db.beginTransaction();
        try {

            // All rows are read, not one user's, and only the keyword column is kept; createtime
            // is not returned, and with no ORDER BY the SQL does not fix the order.
            String sql1 = "select * from TOPIC_SEARCH_HISTORY";
            c = db.rawQuery(sql1, null);
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    String me = c.getString(c.getColumnIndex("keyword"));
                    dataList.add(me);
                }
            }
            db.setTransactionSuccessful();

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            // The list may already hold some keywords when the error occurs; finally still ends
            // the transaction and closes the database before it is returned.
            return dataList;
        } catch (SQLException e) {
            e.printStackTrace();
            return dataList;
        } finally {
            db.endTransaction();
            c.close();
            db.close();
        }

        return dataList;
    }

    /**
     * 记录搜索记录
     *
     * @param keyword    搜索的关键字
     * @param createTime 创建时间
     * @return 1:success 0:fail
     */
    public int addOneHistory(String keyword, String createTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Values are bound in the order keyword, createtime; nothing here checks for a row
            // with the same keyword, so whether a repeat is stored or rejected with ERROR depends
            // on the table's constraints.
            String sql = "insert into TOPIC_SEARCH_HISTORY (keyword,createtime) values (?,?)";

            db.execSQL(sql, new Object[]{keyword, createTime});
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
     * 删除一条记录
     *
     * @param keyword 搜索的关键字
     * @return 1:success 0:fail
     */
    public int deleteOneHistory(String keyword) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {

            String sql2 = "delete from TOPIC_SEARCH_HISTORY where keyword = ?";

            // Removes every row whose keyword equals the argument, so a keyword saved twice is
            // cleared in one call; a keyword with no match still returns SUCCESS.
            db.execSQL(sql2, new String[]{keyword});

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
     * 清空所有搜索记录
     *
     * @return 1:success 0:fail
     */
    public int deleteAllHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql1 = "delete from TOPIC_SEARCH_HISTORY";

            // With no WHERE clause this empties the whole table; if it fails the transaction is
            // not marked successful, so endTransaction rolls the delete back and no rows are
            // removed.
            db.execSQL(sql1);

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
