/*
 * Wraps the FORUM and USER_FORUM SQLite tables behind a singleton: callers get it through
 * getInstance, then call insert, query and delete methods. Each of those methods fetches a
 * database from the shared DBHelper, does its work inside a transaction, and closes that database
 * in a finally block. Write methods return ERROR or SUCCESS rather than throwing on SQL errors.
 * Query methods turn cursor rows into NewForumItem objects and return an empty list, or a null
 * item, when nothing matches. FORUM holds the forum catalogue and USER_FORUM holds per-uid rows;
 * addForumforUser joins them by looking up each chosen fid in FORUM before writing to USER_FORUM.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.UserForumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 板块数据库的类
 */
public class ForumDBAction {

    /**
     * Result codes returned by every write method and by addForumforUser; callers compare against
     * these rather than catching exceptions.
     */
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;

    /**
     * Static and replaced on every getInstance call, so all methods use the helper from the most
     * recent context passed in.
     */
    private static DBHelper dbHelper = null;
    private static ForumDBAction instance = null;

    /**
     * The context is not kept here; only getInstance passes it on to DBHelper.
     */
    private ForumDBAction(Context context) {
    }

    /**
     * 单例模式
     */
    public static ForumDBAction getInstance(Context context) {
        // Runs before the null check, so the helper is refreshed even when the singleton already
        // exists.
        dbHelper = DBHelper.getInstance(context);
        if (instance == null) {
            instance = new ForumDBAction(context);
        }
        return instance;
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // Closes through the helper itself, separate from the per-method db.close() calls in the
        // finally blocks below.
        dbHelper.close();
    }

    /**
     * 批量添加板块数据到FORUM表
     *
     * @param list 板块数据
     * @return 如果添加成功返回ForumDBAction.SUCCESS
     */
    public int addForumListToDB(List<NewForumItem> list) {
        // One compiled statement is reused for every row. Each round of bindString overwrites the
        // previous values, so no clearBindings is needed between inserts.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All inserts share one transaction. If any insert throws, setTransactionSuccessful is
        // never reached, and endTransaction rolls back every row added by this call, not just the
        // failing one.
        db.beginTransaction();
        try {
            // A null or empty list skips straight to commit, so the method returns SUCCESS without
            // writing anything.
            if (list != null && list.size() > 0) {
                String sql = "insert into FORUM (fid,gruopname,fname,name,section,isfav,urlname) values (?,?,?,?,?,?,?)";
                SQLiteStatement stmt = db.compileStatement(sql);
                for (NewForumItem fi : list) {
                    stmt.bindString(1, fi.getFid());
                    stmt.bindString(2, fi.getGruopName());
                    stmt.bindString(3, fi.getFname());
                    stmt.bindString(4, fi.getName());
                    // Section and isfav are ints turned into text for bindString; for example,
                    // section 3 is bound as "3".
                    stmt.bindString(5, "" + fi.getSection());
                    stmt.bindString(6, "" + fi.getIsfav());
                    stmt.bindString(7, fi.getUrlname());
                    stmt.executeInsert();
                }
            }
            db.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; the database is closed
            // afterwards, so the next call fetches a fresh one from the helper.
            db.endTransaction();
            db.close();
        }
    }

	/**
	 * 清空数据库用户论坛表
	 * @param uid 用户uid
	 * @return 如果更新成功返回ForumDBAction.SUCCESS
	 */
    public int deleteFLUserForumDB(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Removes every USER_FORUM row for this uid, with the same effect as
            // deleteUserForumData. Zero matching rows still counts as SUCCESS.
            db.execSQL("delete from USER_FORUM where uid = ? ", new String[]{uid});
            db.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

	/**
	 * 批量添加板块数据到USER_FORUM表
	 * @param list 板块数据
	 * @param uid 用户uid
	 * @return 如果添加成功返回ForumDBAction.SUCCESS
	 */
    public int addFLUserForumDB(List<NewForumItem> list, String uid) {
        // Same batch pattern as addForumListToDB: one compiled statement and one all-or-nothing
        // transaction. The difference is that the uid comes first in each row and there is no
        // urlname column.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            if (list != null && list.size() > 0) {
                String sql = "insert into USER_FORUM (uid,fid,gruopname,fname,name,section,isfav) values (?,?,?,?,?,?,?)";
                SQLiteStatement stmt = db.compileStatement(sql);
                for (NewForumItem fi : list) {
                    // Items with a null or empty fid are skipped, not treated as errors. A list of
                    // only such items therefore commits nothing and still returns SUCCESS.
                    if (!TextUtils.isEmpty(fi.getFid())) {
                        // The same uid is re-bound on every pass because all positions are rebound
                        // for each row.
                        stmt.bindString(1, uid);
                        stmt.bindString(2, fi.getFid());
                        stmt.bindString(3, fi.getGruopName());
                        stmt.bindString(4, fi.getFname());
                        stmt.bindString(5, fi.getName());
                        stmt.bindString(6, "" + fi.getSection());
                        stmt.bindString(7, "" + fi.getIsfav());
                        stmt.executeInsert();
                    }
                }
            }
            db.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            db.endTransaction();
            db.close();
        }

    }

	/**
	 * 查询所有板块信息
	 * @return 返回存储板块信息的列表
	 */
    public List<NewForumItem> searchForumList() {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<NewForumItem> list = new ArrayList<NewForumItem>();
        Cursor cursor = null;
        // The read is wrapped in a transaction only so it matches the write methods; nothing is
        // changed here.
        database.beginTransaction();
        try {
            // The urlname column is not read below, so items returned from this query leave
            // urlname unset.
            cursor = database.rawQuery("select * from FORUM", new String[]{});
            // The getCount check only guards the loop; an empty table yields an empty list, never
            // null.
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    NewForumItem data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor
                            .getString(cursor.getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                    list.add(data);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            // The cursor can still be null here if rawQuery itself threw, so it is checked before
            // closing. It is closed before the database that owns it.
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

	/**
	 * 查询所有用户板块信息
	 * @return 返回存储板块信息的列表
	 */
    public List<NewForumItem> searchUserForumList() {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<NewForumItem> list = new ArrayList<NewForumItem>();
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Returns rows for every uid, not just one user; the overload below filters by uid.
            cursor = database.rawQuery("select * from USER_FORUM", new String[]{});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    NewForumItem data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor.getString(cursor
                            .getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                    list.add(data);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

	/**
	 * 查询用户板块信息
	 * @param uid 用户uid
	 * @return 返回存储板块信息的列表
	 */
    public List<NewForumItem> searchUserForumList(String uid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<NewForumItem> list = new ArrayList<NewForumItem>();
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Same row mapping as searchForumList, but on USER_FORUM limited to one uid.
            // USER_FORUM rows hold no urlname.
            cursor = database.rawQuery("select * from USER_FORUM where uid = ?",
                    new String[]{uid});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    NewForumItem data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor.getString(cursor
                            .getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                    list.add(data);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

	/**
	 * 根据板块id，在数据库中根据板块id查询板块,返回存储板块信息的对象
	 * @param fid 板块id
	 * @return NewForumItem对象
	 */
    public NewForumItem searchOneForum(String fid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        NewForumItem data = null;
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Queries FORUM by fid and returns null when no row matches.
            cursor = database.rawQuery("select * from FORUM where fid = ?",
                    new String[]{fid});

            if (cursor.getCount() != 0) {
                // Each matching row replaces data, so if two rows share the fid, the last row
                // returned by the cursor wins.
                while (cursor.moveToNext()) {
                    data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor
                            .getString(cursor.getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return data;
    }

	/**
	 * 根据板块名字，在数据库中查询板块,返回存储板块信息的对象
	 * @param name 板块名字
	 * @return NewForumItem对象
	 */
    public NewForumItem searchOneForumByName(String name) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        NewForumItem data = null;
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Matches on the exact name column. As in searchOneForum, the last matching row wins
            // and null means no match.
            cursor = database.rawQuery("select * from FORUM where name = ?",
                    new String[]{name});

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor
                            .getString(cursor.getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return data;
    }

	/**
	 * 根据板块url地址名，在数据库中查询板块,返回存储板块信息的对象
	 * @param urlname url地址名
	 * @return NewForumItem对象
	 */
    public NewForumItem searchForumByUrl(String urlname) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        NewForumItem data = null;
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Looks up a forum by urlname. Only this lookup fills in urlname on the result.
            cursor = database.rawQuery("select * from FORUM where urlname = ?",
                    new String[]{urlname});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor
                            .getString(cursor.getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                    // urlname is copied from the argument rather than read from the cursor; the
                    // WHERE clause guarantees the two are equal.
                    data.setUrlname(urlname);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return data;
    }

	/**
	 * 保存用户自选板块信息到数据库
	 * @param userForums 板块信息列表
	 * @param uid 用户uid
	 * @return 如果保存成功返回ForumDBAction.SUCCESS
	 */
    public int addForumforUser(List<UserForumItem> userForums, String uid) {
        // Each helper called here opens and closes its own database and transaction, so the reads
        // and the final insert are not atomic together.
        List<NewForumItem> list = new ArrayList<NewForumItem>();
        // The full FORUM list is loaded only to check that the catalogue is not empty; each entry
        // is then found again by fid with searchOneForum.
        List<NewForumItem> dbList = this.searchForumList();
        // With an empty FORUM table this returns ERROR before touching USER_FORUM. When FORUM has
        // rows, userForums must not be null, because it is iterated directly.
        if (dbList != null && dbList.size() > 0) {
            for (UserForumItem uf : userForums) {
                // Chosen fids missing from FORUM are dropped. For example, with FORUM holding fids
                // 1, 2 and 3 and userForums holding 2 and 9, only forum 2 is inserted.
                NewForumItem nf = searchOneForum(uf.getFid());
                if (nf != null) {
                    // Every copied forum is stored as a favourite, whatever isfav it had in FORUM.
                    nf.setIsfav(1);
                    list.add(nf);
                }
            }
            // Existing USER_FORUM rows for this uid are not removed first, so callers that want a
            // replacement must clear them beforehand, for example with deleteUserForumData.
            int ret = addFLUserForumDB(list, uid);
            if (SUCCESS == ret) {
                return SUCCESS;
            } else {
                return ERROR;
            }
        } else {
            return ERROR;
        }
    }

	/**
	 * 更新板块收藏状态
	 * @param isFav 收藏状态
	 * @param fid 板块id
	 * @return 如果更新成功返回ForumDBAction.SUCCESS
	 */
    @Deprecated
    public int updateForumFav(int isFav, String fid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Bound as Object[], so isFav keeps its int type instead of being converted to text as
            // in the batch inserts.
            db.execSQL("update FORUM set isfav = ? where fid = ?", new Object[]{isFav, fid});
            db.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

	/**
	 * 查询所有收藏的板块信息
	 * @return 返回存储板块信息的列表
	 */
    @Deprecated
    public List<NewForumItem> searchForumListByFav() {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<NewForumItem> list = new ArrayList<NewForumItem>();
        Cursor cursor = null;
        database.beginTransaction();
        try {
            // Selects FORUM rows whose isfav equals the bound string "1", the value the insert
            // methods store for favourites.
            cursor = database.rawQuery("select * from FORUM where isfav = ?",
                    new String[]{String.valueOf(1)});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    NewForumItem data = new NewForumItem();
                    data.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    data.setGruopName(cursor
                            .getString(cursor.getColumnIndex("gruopname")));
                    data.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                    data.setIsfav(cursor.getInt(cursor.getColumnIndex("isfav")));
                    list.add(data);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

	/**
	 * 增加一个板块信息到用户USER_FORUM表
	 * @param uid 用户uid
	 * @param nf 板块对象
	 * @return 如果添加成功返回ForumDBAction.SUCCESS
	 */
    public int addOneUserForum(String uid, NewForumItem nf) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        try {
            // Single-row insert without a compiled statement. isfav is always written as "1",
            // ignoring nf.getIsfav(), and nf must be non-null.
            database.execSQL("insert into USER_FORUM (uid,fid,gruopname,fname,name,section,isfav) values (?,?,?,?,?,?,?)",
                    new String[]{uid, nf.getFid(), nf.getGruopName(),
                            nf.getFname(), nf.getName(),
                            "" + nf.getSection(), "1"});
            database.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            database.endTransaction();
            database.close();
        }
    }

	/**
	 * 删除指定的用户板块数据
	 * @param uid 用户uid
	 * @param fid 板块fid
	 * @return 如果删除成功返回ForumDBAction.SUCCESS
	 */
    public int deleteOneUserForum(String uid, String fid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        try {
            // Removes only the row or rows matching both uid and fid. Deleting a row that does not
            // exist still returns SUCCESS.
            database.execSQL("delete from USER_FORUM where uid = ? and fid = ?",
                    new String[]{uid, fid});
            database.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            database.endTransaction();
            database.close();
        }
    }

	/**
	 * 清空所有数据库板块数据
	 * @return 如果更新成功返回ForumDBAction.SUCCESS
	 */
    public int deleteAllForumData() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        try {
            // Empties the FORUM catalogue only. USER_FORUM rows are kept, but addForumforUser will
            // return ERROR until FORUM is filled again.
            database.execSQL("delete from FORUM");
            database.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            database.endTransaction();
            database.close();
        }
    }

	/**
	 * 清空用户所有数据库板块数据
	 * @param uid 用户uid
	 * @return 如果更新成功返回ForumDBAction.SUCCESS
	 */
    public int deleteUserForumData(String uid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        try {
            // Deletes every USER_FORUM row for this uid. A null uid is passed straight into the
            // bind arguments.
            database.execSQL("delete from USER_FORUM where uid = ?",
                    new String[]{uid});
            database.setTransactionSuccessful();
            return SUCCESS;
        } catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            return ERROR;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ERROR;
        } finally {
            database.endTransaction();
            database.close();
        }
    }
}
