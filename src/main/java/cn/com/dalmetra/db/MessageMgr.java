/*
 * Caches message-center messages in the message table. Every read and update is limited to the
 * logged-in user, using the dtn read from Constant.dtnInfo at the time of the call. save applies
 * no user filter and relies on the values it is given to carry nodeid. Each call opens the
 * database through its own DBHelp.
 */
package cn.com.dalmetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.dalmetra.entity.CenterMessage;

import java.util.ArrayList;

import p.cn.constant.Constant;

/**
 * 消息中心缓存的消息，每个用户（nodeid）一份
 */
public class MessageMgr {

	private DBHelp dbHelp;

	public MessageMgr(Context context) {
		dbHelp = new DBHelp(context);
	}

	/** 登录用户缓存的全部消息，按消息 id 排序（asc 为 true 时从旧到新） */
	public ArrayList<CenterMessage> queryAllMessage(boolean asc) {
		ArrayList<CenterMessage> messages = new ArrayList<CenterMessage>();
		Cursor cursor = dbHelp.getReadableDatabase().query(DBHelp.TABLE_MESSAGE, null, DBHelp.NODEID + " = ?",
				new String[] { Constant.dtnInfo.getDtn() }, null, null, DBHelp.MSGID + (asc ? " ASC" : " DESC"));
		while (cursor.moveToNext()) {
			CenterMessage message = new CenterMessage();
			message.MsgId = cursor.getInt(cursor.getColumnIndex(DBHelp.MSGID));
			message.NodeId = cursor.getString(cursor.getColumnIndex(DBHelp.NODEID));
			message.Text = cursor.getString(cursor.getColumnIndex(DBHelp.CONTENT));
			message.CreateTime = cursor.getString(cursor.getColumnIndex(DBHelp.CREATETIME));
			message.isRead = cursor.getInt(cursor.getColumnIndex(DBHelp.ISREAD));
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	/** 登录用户最新一条缓存消息的 id，没有时为 0 */
	public int getLastMsgId() {
		// MAX over zero rows still returns one row, holding NULL. The moveToFirst fallback to 0
		// only covers a cursor with no rows at all.
		Cursor cursor = dbHelp.getReadableDatabase().rawQuery("SELECT MAX(" + DBHelp.MSGID + ") FROM "
				+ DBHelp.TABLE_MESSAGE + " WHERE " + DBHelp.NODEID + " = ?", new String[] { Constant.dtnInfo.getDtn() });
		int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return id;
	}

	/** 把登录用户 field 列等于 value 的消息改成 values（如标为已读） */
	public void update(ContentValues values, String field, String value) {
		// field is concatenated into the SQL, so it must be a column name. value and the dtn are
		// bound as arguments.
		dbHelp.getWritableDatabase().update(DBHelp.TABLE_MESSAGE, values, field + " = ? AND " + DBHelp.NODEID + " = ?",
				new String[] { value, Constant.dtnInfo.getDtn() });
	}

	public void save(ContentValues values) {
		// Replacing on the (msgid, nodeid) key means saving a message again overwrites it. If the
		// values omit isread, the column falls back to its default of 0.
		dbHelp.getWritableDatabase().insertWithOnConflict(DBHelp.TABLE_MESSAGE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
