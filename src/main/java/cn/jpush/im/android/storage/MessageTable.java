/*
 * Reads and updates chat messages stored in an SQLite table whose name the caller passes in, one
 * table per conversation as the callers use it. Each query opens the shared database through the
 * DatabaseHelper singleton, turns each row into an InternalMessage with parseMessage, stamps the
 * caller's target id and conversation type on it (the row itself holds neither), then closes the
 * cursor and afterwards the database. All updates funnel into updateValues, which changes the row
 * matching a message's _id.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.Globals;
import cn.jpush.im.android.helpers.DatabaseHelper;
import cn.jpush.im.android.internalmodel.InternalMessage;

import java.util.ArrayList;
import java.util.List;

public final class MessageTable {

	/**
	 * Builds one message from the row the cursor is already positioned on, or returns null for a
	 * null cursor. The content type is read first because MessageContent.fromJson needs it to
	 * decode the content column. The direct, status and content_type columns hold enum names, so a
	 * stored string that matches no constant makes valueOf throw.
	 */
	private static InternalMessage parseMessage(Cursor cursor) {
		InternalMessage message = null;
		if (cursor != null) {
			message = new InternalMessage();
			ContentType contentType = ContentType.valueOf(cursor.getString(cursor.getColumnIndex("content_type")));

			message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			message.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
			message.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
			message.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex("direct"))));
			message.setContent(MessageContent.fromJson(cursor.getString(cursor.getColumnIndex("content")),contentType));
			message.setContentType(contentType);
			message.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
			message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		}
		return message;
	}

	public static InternalMessage queryMessageById(int msgId, String targetId, ConversationType convType,
			String tableName) throws SQLiteException {
		InternalMessage message = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(Globals.appContext).openDatabase();
		Cursor cursor = db.query(tableName, null, "_id = ?", new String[] { String.valueOf(msgId) }, null, null,
				"create_time asc");
		// With zero rows the cursor is closed in the else branch and null is returned. With rows,
		// the finally block closes it even if parsing throws.
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToFirst()) {
					message = parseMessage(cursor);
					message.setTargetId(targetId);
					message.setTargetType(convType);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null){
			cursor.close();
		}
		DatabaseHelper.getInstance(Globals.appContext).closeDatabase();
		return message;
	}

	/**
	 * Appends rows to the caller's list and returns that same list. For example, sort "desc",
	 * offset 20 and count 10 give "select * from T order by create_time desc limit 10 offset 20",
	 * which is the 21st to 30th newest messages. The sort text is placed straight into the SQL, so
	 * it must be "asc" or "desc".
	 */
	public static <T extends Message> List<T> queryMessagesPage(ArrayList<T> list,
			String sort, int offset, int count, String targetId, ConversationType convType, String tableName
			) {
		SQLiteDatabase db = DatabaseHelper.getInstance(Globals.appContext).openDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(tableName).append(" order by ").append("create_time").append(" ")
				.append(sort).append(" limit ").append(count).append(" offset ").append(offset);

		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					InternalMessage message = parseMessage(cursor);
					message.setTargetId(targetId);
					message.setTargetType(convType);
					list.add((T) message);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		DatabaseHelper.getInstance(Globals.appContext).closeDatabase();
		return list;
	}
	
	/**
	 * 查询最新一条聊天记录
	 * @param targetId
	 * @param convType
	 * @param tableName
	 * @throws SQLiteException
	 */
	public static InternalMessage queryLatestMessage(String targetId , ConversationType convType, String tableName) throws SQLiteException{
		InternalMessage message = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(Globals.appContext).openDatabase();
		// Sorting by create_time descending with a limit of "1" returns only the newest row. Null
		// is returned when the table is empty.
		Cursor cursor = db.query(tableName, null, null, null, null, null, "create_time desc", "1");
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToFirst()) {
					message = parseMessage(cursor);
					message.setTargetId(targetId);
					message.setTargetType(convType);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null){
			cursor.close();
		}
		DatabaseHelper.getInstance(Globals.appContext).closeDatabase();
		return message;
		
	}
	
	/**
	 * 按创建时间升序查询表中所有消息记录
	 * @param list
	 * @param targetId
	 * @param convType
	 * @param tableName
	 * @throws SQLiteException
	 */
	public static <T extends Message> List<T> queryAllMessages(ArrayList<T> list
			, String targetId, ConversationType convType
			 , String tableName) throws SQLiteException{
		SQLiteDatabase db = DatabaseHelper.getInstance(Globals.appContext).openDatabase();
		Cursor cursor = db.query(tableName, null, null, null, null, null, "create_time asc");
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					InternalMessage message = parseMessage(cursor);
					message.setTargetId(targetId);
					message.setTargetType(convType);
					list.add((T) message);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		DatabaseHelper.getInstance(Globals.appContext).closeDatabase();
		return list;
	}
	
	public static boolean updateContent(String tableName, int msgId, MessageContent content) throws SQLiteException {
		return updateField(tableName, msgId, "content", content.toJson());
	}

	public static boolean updateStatus(String tableName, int msgId, MessageStatus status) throws SQLiteException {
		// The status is stored as its toString text, which parseMessage reads back with
		// MessageStatus.valueOf.
		return updateField(tableName, msgId, "status", status.toString());
	}

	public static boolean updateCreateTime(String tableName, int msgId, long createTime) throws SQLiteException {
		// create_time is put as a long so the column keeps a numeric value. updateField would
		// store it as text.
		ContentValues value = new ContentValues();
		value.put("create_time", createTime);
		return updateValues(tableName, msgId, value);
	}

	/**
	 * Wraps a single column and string value in ContentValues so that content and status updates
	 * share one path.
	 */
	private static boolean updateField(String tableName, int msgId, String fieldName, String fieldValue) throws SQLiteException {
		ContentValues value = new ContentValues();
		value.put(fieldName, fieldValue);
		return updateValues(tableName, msgId, value);
	}

	/**
	 * Returns true when the update changed at least one row. It returns false when no row has that
	 * _id.
	 */
	private static boolean updateValues(String tableName, int msgId, ContentValues contentValues) throws SQLiteException {
		SQLiteDatabase db = DatabaseHelper.getInstance(Globals.appContext).openDatabase();
		int count = db.update(tableName, contentValues, "_id = ?", new String[] { String.valueOf(msgId) });
		DatabaseHelper.getInstance(Globals.appContext).closeDatabase();
		return count != 0;
	}
}
