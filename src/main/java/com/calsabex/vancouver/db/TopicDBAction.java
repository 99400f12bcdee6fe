/*
 * Keeps a per-user history of viewed topics in the TOPIC_HISTORY table. Callers can add a Topic
 * tied to a uid, read back every Topic stored under a uid, and delete rows by tid. One shared
 * instance comes from getInstance, which also refreshes the static DBHelper that every method
 * opens a database from. Each operation takes a handle, runs its statement inside a transaction,
 * then ends the transaction and closes the handle in a finally block, so no connection is held
 * between calls. Write methods report SUCCESS (1) or ERROR (0) instead of throwing.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.calsabex.vancouver.bean.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicDBAction {
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;


    private static final String TAG = "TopicDBAction";

    private static TopicDBAction instance = null;

    // 数据库的操作类
    private static DBHelper dbHelper = null;

    private TopicDBAction(Context context) {
    }

    /**
     * The instance is built only on the first call, but dbHelper is reassigned from
     * DBHelper.getInstance on every call, so the most recent context passed in decides which
     * helper later operations use; the constructor does not keep its context.
     */
    public static TopicDBAction getInstance(Context context) {
        dbHelper = DBHelper.getInstance(context);
        if (instance == null) {
            instance = new TopicDBAction(context);
        }

        return instance;
    }

    /**
     * Closes through the shared helper rather than one handle; each method below already closes
     * the handle it opened.
     */
    public void closeDb() {
        dbHelper.close();
    }

    /**
     * 添加浏览记录
     *
     * @param topic 浏览记录
     * @return 1:success 0:fail
     */
    public int saveTopic(Topic topic, String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // Columns and the argument array below are matched by position: entry 0 (tid) fills
            // the first ?, entry 1 (uid) the second, through entry 13 (fname) in the fourteenth,
            // so a new column must go at the same index in both lists.
            String sql = "insert into TOPIC_HISTORY " +
                    "(tid," +//0
                    "uid," +//1
                    "poster," +//2
                    "postdatetime," +//3
                    "attachment," +//4
                    "imageurl," +//5
                    "views," +//6
                    "replies," +//7
                    "displayorder," +//8
                    "posterid," +//9
                    "title," +//10
                    "digest," +//11
                    "fid," +//12
                    "fname " +//13
                    ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            db.execSQL(sql, new Object[]{
                    topic.getTid(),//0
                    uid,//1
                    topic.getPoster(),//2
                    topic.getPostdatetime(),//3
                    topic.getAttachment(),//4
                    topic.getImageurl(),//5
                    topic.getViews(),//6
                    topic.getReplies(),//7
                    topic.getDisplayorder(),//8
                    topic.getPosterid(),//9
                    topic.getTitle(),//10
                    topic.getDigest(),//11
                    topic.getFid(),//12
                    topic.getFname(),//13
            });
            // Setting this flag is what makes endTransaction commit; if execSQL throws, this line
            // is skipped and the finally block rolls the insert back.
            db.setTransactionSuccessful();

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            // Returning from a catch still runs the finally block, so the transaction is ended and
            // the database closed before ERROR reaches the caller; both catch branches give the
            // same result.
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
     * 查询用户的浏览记录
     *
     * @return 用户的浏览列表
     */
    public List<Topic> searchTopic(String uid) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Topic> topicList = new ArrayList<>();
        Cursor c = null;
        db.beginTransaction();
        try {

            // Only rows for the given uid are read, and with no ORDER BY the SQL does not fix the
            // order of the returned list.
            String sql1 = "select * from TOPIC_HISTORY where uid = ? ";
            c = db.rawQuery(sql1, new String[]{uid});
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    Topic myTopic = new Topic();
                    // Each column is looked up by name, so its position in the table does not
                    // matter; uid is not copied back into the Topic.
                    myTopic.setTid(c.getString(c.getColumnIndex("tid")));//0
                    myTopic.setPoster(c.getString(c.getColumnIndex("poster")));//1
                    myTopic.setPostdatetime(c.getString(c.getColumnIndex("postdatetime")));//2
                    myTopic.setAttachment(c.getString(c.getColumnIndex("attachment")));//3
                    myTopic.setImageurl(c.getString(c.getColumnIndex("imageurl")));//4
                    myTopic.setViews(c.getString(c.getColumnIndex("views")));//5
                    myTopic.setReplies(c.getString(c.getColumnIndex("replies")));//6
                    myTopic.setDisplayorder(c.getString(c.getColumnIndex("displayorder")));//7
                    myTopic.setPosterid(c.getString(c.getColumnIndex("posterid")));//8
                    myTopic.setTitle(c.getString(c.getColumnIndex("title")));//9
                    myTopic.setDigest(c.getString(c.getColumnIndex("digest")));//10
                    myTopic.setFid(c.getString(c.getColumnIndex("fid")));//11
                    myTopic.setFname(c.getString(c.getColumnIndex("fname")));//12
                    topicList.add(myTopic);
                }
            }
            // The query also runs inside a transaction, so the flag is set to let it end normally.
            db.setTransactionSuccessful();

        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            // On a query error the list is returned with whatever rows were added before the
            // failure, possibly none; callers get a list, not null.
            return topicList;
        } catch (SQLException e) {
            e.printStackTrace();
            return topicList;
        } finally {
            db.endTransaction();
            c.close();
            db.close();
        }

        return topicList;
    }

    /**
     * 删除一个浏览记录
     *
     * @param tid 浏览记录id
     * @return 1:success 0:fail
     */
    public int deleteTopic(String tid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql1 = "delete from TOPIC_HISTORY where tid = ?";

            // execSQL reports no row count, so a tid that matches no row still returns SUCCESS;
            // the delete is not limited by uid, so it removes that tid's rows for every user.
            db.execSQL(sql1, new String[]{tid});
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
