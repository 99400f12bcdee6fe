/*
 * Caches logged-in accounts in the LOGIN_USER table, mapping each row to a DBLoginUser with uid,
 * username, icon, sessionkey, account and pwd. Callers list every cached user, look one up by uid,
 * add one, or delete one by uid. Every method goes through the single instance from getInstance
 * and the static DBHelper it refreshes, opening a handle, running one statement in a transaction,
 * then ending the transaction and closing the handle in finally. Writes return SUCCESS (1) or
 * ERROR (0); lookups return a possibly empty list or null instead of throwing.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.calsabex.vancouver.bean.DBLoginUser;

import java.util.ArrayList;
import java.util.List;

public class UserDBAction {
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;

    private static UserDBAction instance = null;

    // 数据库的操作类
    private static DBHelper dbHelper = null;

    private UserDBAction(Context context) {
    }

    /**
     * Construction happens once, but the helper is re-fetched from the passed context on every
     * call.
     */
    public static UserDBAction getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (instance == null) {
            instance = new UserDBAction(context);
        }

        return instance;
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * 查询所有登录历史用户
     *
     * @return 用户列表
     */
    public List<DBLoginUser> searchAllLoginUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DBLoginUser> dataList = new ArrayList<>();
        Cursor c = null;
        db.beginTransaction();
        try {

            String sql1 = "select * from LOGIN_USER";
            // The empty String array binds nothing, matching a query with no placeholders.
            c = db.rawQuery(sql1, new String[]{});
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    DBLoginUser data = new DBLoginUser();
                    // Columns are found by name, so these six setters read the same fields that
                    // addOneLoginUser writes.
                    data.setUid(c.getString(c.getColumnIndex("uid")));
                    data.setUsername(c.getString(c.getColumnIndex("username")));
                    data.setIcon(c.getString(c.getColumnIndex("icon")));
                    data.setSessionkey(c.getString(c.getColumnIndex("sessionkey")));
                    data.setAccount(c.getString(c.getColumnIndex("account")));
                    data.setPwd(c.getString(c.getColumnIndex("pwd")));

                    dataList.add(data);
                }
            }
            db.setTransactionSuccessful();

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return dataList;
        } catch (SQLException e) {
            e.printStackTrace();
            // Returns the users read before the failure, possibly none; finally ends the
            // transaction and closes the database first.
            return dataList;
        } finally {
            db.endTransaction();
            c.close();
            db.close();
        }

        return dataList;
    }

    /**
     * 记录一次登录用户的缓存[新用户]
     *
     * @param user 用户数据
     * @return 1:success 0:fail
     */
    public int addOneLoginUser(DBLoginUser user) {
        // Only inserts, so a uid that already exists is either stored again or rejected with
        // ERROR, depending on the table's constraints.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into LOGIN_USER " +
                    "(uid," +
                    "username," +
                    "icon," +
                    "sessionkey," +
                    "account," +
                    "pwd" +
                    ") values (?,?,?,?,?,?)";

            // The six values are bound in the same order as the six listed columns, uid first and
            // pwd last.
            db.execSQL(sql, new Object[]{
                    user.getUid(),
                    user.getUsername(),
                    user.getIcon(),
                    user.getSessionkey(),
                    user.getAccount(),
                    user.getPwd()
            });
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
     * 查询一次用户记录
     *
     * @return 用户记录
     */
    public DBLoginUser searchOneUser(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Stays null when no row matches uid, so null means both not found and a failed query.
        DBLoginUser data = null;
        Cursor c = null;
        db.beginTransaction();
        try {

            String sql1 = "select * from LOGIN_USER where uid = ?";
            c = db.rawQuery(sql1, new String[]{uid});
            if (c.getCount() != 0) {
                // Each row overwrites data, so if several rows share a uid the last one read is
                // returned.
                while (c.moveToNext()) {
                    data = new DBLoginUser();
                    data.setUid(c.getString(c.getColumnIndex("uid")));
                    data.setUsername(c.getString(c.getColumnIndex("username")));
                    data.setIcon(c.getString(c.getColumnIndex("icon")));
                    data.setSessionkey(c.getString(c.getColumnIndex("sessionkey")));
                    data.setAccount(c.getString(c.getColumnIndex("account")));
                    data.setPwd(c.getString(c.getColumnIndex("pwd")));
                }
            }
            db.setTransactionSuccessful();

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return data;
        } catch (SQLException e) {
            e.printStackTrace();
            return data;
        } finally {
            db.endTransaction();
            c.close();
            db.close();
        }

        return data;
    }

    /**
     * 删除一次登录用户缓存
     *
     * @param uid 要删除的用户的id
     * @return 1:success 0:fail
     */
    public int deleteOneLoginUser(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {

            String sql2 = "delete from LOGIN_USER where uid = ?";

            // execSQL gives no row count, so an unknown uid still returns SUCCESS.
            db.execSQL(sql2, new String[]{uid});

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
