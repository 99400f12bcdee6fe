/*
 * Creates and versions the app's local SQLite database file through a single SQLiteOpenHelper
 * instance shared by the action classes. A fresh install runs onCreate, which builds every table
 * at schema version 2. An existing version-1 database instead goes through onUpgrade, which
 * applies each step between the old and new version in order.
 */
package com.calsabex.vancouver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calsabex.vancouver.log.L;

/**
 * Database helper manager
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
    // Datebase name
    private static final String  DBNAME    = "yellowpage.db";

    /**
     * Kept for the life of the process; the Context given on the first getInstance call is the one
     * the helper holds.
     */
    private static DBHelper      instance  = null;

    private DBHelper (Context context){
        // Schema version 2; raising it triggers onUpgrade on existing databases, so each bump
        // needs a matching case there and the same tables in onCreate.
        super(context, DBNAME, null, 2);
    }
    
    public static  DBHelper getInstance(Context context){
        if(instance == null){
            instance = new DBHelper (context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE FORUM([fid] VARCHAR,[gruopname] VARCHAR,[fname] VARCHAR,[name] VARCHAR,[section] INTEGER,[isfav] INTEGER,[urlname] VARCHAR)");
        db.execSQL("CREATE TABLE USER_FORUM([uid] VARCHAR,[fid] VARCHAR,[gruopname] VARCHAR,[fname] VARCHAR,[name] VARCHAR,[section] INTEGER,[isfav] INTEGER)");
        db.execSQL("CREATE TABLE LOGIN_USER([uid] VARCHAR UNIQUE,[username] VARCHAR,[icon] VARCHAR,[sessionkey] VARCHAR,[account] VARCHAR,[pwd] VARCHAR)");
        db.execSQL("CREATE TABLE TOPIC_HISTORY([tid] VARCHAR UNIQUE,[uid] VARCHAR" +
                ",[poster] VARCHAR,[postdatetime] VARCHAR,[attachment] VARCHAR" +
                ",[imageurl] VARCHAR,[views] VARCHAR,[replies] VARCHAR" +
                ",[displayorder] VARCHAR,[posterid] VARCHAR,[title] VARCHAR" +
                ",[digest] VARCHAR,[fid] VARCHAR" +
                ",[fname] VARCHAR)");
        db.execSQL("CREATE TABLE CATEGORY_ITEM([cid] VARCHAR UNIQUE,[name] VARCHAR,[type] VARCHAR,[thumb] VARCHAR,[itemshowcount] VARCHAR,[parentId] VARCHAR)");
        db.execSQL("CREATE TABLE CATEGORY_SEARCH_HISTORY([keyword] VARCHAR UNIQUE, [createtime] VARCHAR)");
        db.execSQL("CREATE TABLE CATEGORY_TEL_HISTORY([itemid] VARCHAR UNIQUE, [type] VARCHAR, [addtime] VARCHAR, [tel] VARCHAR, [title] VARCHAR, [cid] VARCHAR, [categoryname] VARCHAR)");
        db.execSQL("CREATE TABLE TOPIC_SEARCH_HISTORY([keyword] VARCHAR UNIQUE, [createtime] VARCHAR)");
        
        // These two tables are also created by updateTo2, so fresh and upgraded databases end with
        // the same schema.
        db.execSQL("CREATE TABLE SECOND_ITEM([cid] VARCHAR UNIQUE,[name] VARCHAR,[type] VARCHAR,[thumb] VARCHAR,[itemshowcount] VARCHAR,[parentId] VARCHAR)");
        db.execSQL("CREATE TABLE SECOND_SEARCH_HISTORY([keyword] VARCHAR UNIQUE, [createtime] VARCHAR)");
    }
    
    /**
     * Adds the tables introduced in version 2 to a database created at version 1.
     */
    private void updateTo2(SQLiteDatabase db){
        db.execSQL("CREATE TABLE SECOND_SEARCH_HISTORY([keyword] VARCHAR UNIQUE, [createtime] VARCHAR)");
        db.execSQL("CREATE TABLE SECOND_ITEM([cid] VARCHAR UNIQUE,[name] VARCHAR,[type] VARCHAR,[thumb] VARCHAR,[itemshowcount] VARCHAR,[parentId] VARCHAR)");
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.d("SQLiteDatabase Version:oldVersion="+oldVersion+"---newVersion"+newVersion);
        // Walks each version after oldVersion up to newVersion, e.g. old 1 and new 2 give i = 2
        // and run updateTo2 once; versions with no case do nothing.
        for (int i = oldVersion+1; i <= newVersion; i++) {
            switch (i) {
            case 2:
                updateTo2(db);
                break;
                default:
                    break;
            }
        }
        
    }

}
