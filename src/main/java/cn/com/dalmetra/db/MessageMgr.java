package cn.com.dalmetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.dalmetra.entity.CenterMessage;

import java.util.ArrayList;

/**
 * 消息中心缓存的消息
 */
public class MessageMgr {

	private DBHelp dbHelp;

	public MessageMgr(Context context) {
		dbHelp = new DBHelp(context);
	}

	/** 缓存的全部消息，按消息 id 排序（asc 为 true 时从旧到新） */
	public ArrayList<CenterMessage> queryAllMessage(boolean asc) {
		ArrayList<CenterMessage> messages = new ArrayList<CenterMessage>();
		Cursor cursor = dbHelp.getReadableDatabase().query(DBHelp.TABLE_MESSAGE, null, null, null, null, null,
				DBHelp.MSGID + (asc ? " ASC" : " DESC"));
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

	/** 最新一条缓存消息的 id，没有时为 0 */
	public int getLastMsgId() {
		Cursor cursor = dbHelp.getReadableDatabase().rawQuery(
				"SELECT MAX(" + DBHelp.MSGID + ") FROM " + DBHelp.TABLE_MESSAGE, null);
		int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return id;
	}

	/** 把 field 列等于 value 的消息改成 values（如标为已读） */
	public void update(ContentValues values, String field, String value) {
		dbHelp.getWritableDatabase().update(DBHelp.TABLE_MESSAGE, values, field + " = ?", new String[] { value });
	}

	public void save(ContentValues values) {
		dbHelp.getWritableDatabase().insertWithOnConflict(DBHelp.TABLE_MESSAGE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
