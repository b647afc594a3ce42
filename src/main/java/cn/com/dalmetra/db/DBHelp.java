/*
 * Opens message.db, which holds the aircity and message tables. Before the superclass sees the
 * file, the constructor passes the context through shipped. If no database file exists yet,
 * shipped copies the bundled raw resource into the database path; if the copy fails, the partial
 * file is deleted. onCreate uses CREATE TABLE IF NOT EXISTS, so it adds only the tables that are
 * missing. The schema version is fixed at 1.
 */
package cn.com.dalmetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.caltalia.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * message.db: 机场城市表 (aircity) 和消息中心的缓存消息表 (message)。
 * 文件从 R.raw.message 拷贝（AirTicketActivity 也会拷）；拷贝失败的空库在这里建表。
 */
public class DBHelp extends SQLiteOpenHelper {

	public static final String DB_NAME = "message.db";

	// 机场城市
	public static final String TABLE_CITY = "aircity";
	public static final String BH = "BH";
	public static final String CITYNAME = "CityName";
	public static final String ENNAME = "EnName";
	public static final String HOSTCOUNTRY = "HostCountry";
	public static final String DOMESTICORINTERNATIONAL = "DomesticOrInternational";
	public static final String INTERNATIONALFIGHT = "InternationalFlight";
	public static final String EXISTAIRPORT = "ExistAirport";
	public static final String OPERATIONTIME = "OperationTime";
	public static final String GEOGRAPHICALNAMES = "GeographicalNames";
	public static final String GEOGRAPHICALNAMESJC = "GeographicalNamesJc";
	public static final String CSBH = "CSBH";
	public static final String CITYTHREECODE = "CityThreeCode";
	public static final String ISHOT = "ishot";

	// 消息中心
	public static final String TABLE_MESSAGE = "message";
	public static final String MSGID = "msgid";
	public static final String NODEID = "nodeid";
	public static final String CONTENT = "content";
	public static final String CREATETIME = "createtime";
	public static final String ISREAD = "isread";

	public DBHelp(Context context) {
		// shipped is static and runs inside the super call, so the bundled file is in place before
		// the helper ever opens the database.
		super(shipped(context), DB_NAME, null, 1);
	}

	/** 库文件还没有时先放上随应用带的 message.db（有机场城市），和 AirTicketActivity 拷贝的是同一个文件。 */
	private static Context shipped(Context context) {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			// Creates the databases directory, which may not exist yet on a fresh install.
			file.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getResources().openRawResource(R.raw.message);
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				// Closing here makes a failed final write raise inside the try, so the catch
				// deletes the file. The later closeQuietly call is then a second, harmless close.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written file, so the database is not opened from a truncated
				// copy and the tables are created empty instead.
				file.delete();
			} finally {
				closeQuietly(out);
				closeQuietly(in);
			}
		}
		return context;
	}

	/**
	 * Closes a stream that may be null, swallowing IOException, so the finally block cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CityName is the primary key, so saving a city with an existing name replaces that row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITY + " (" + CITYNAME + " TEXT PRIMARY KEY, "
				+ BH + " TEXT, " + ENNAME + " TEXT, " + HOSTCOUNTRY + " TEXT, " + DOMESTICORINTERNATIONAL + " TEXT, "
				+ INTERNATIONALFIGHT + " INTEGER, " + EXISTAIRPORT + " TEXT, " + OPERATIONTIME + " TEXT, "
				+ GEOGRAPHICALNAMES + " TEXT, " + GEOGRAPHICALNAMESJC + " TEXT, " + CSBH + " TEXT, "
				+ CITYTHREECODE + " TEXT, " + ISHOT + " INTEGER DEFAULT 0)");
		// The composite key (msgid, nodeid) lets each user keep their own row for the same message
		// id. isread starts at 0 unless it is set.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" + MSGID + " INTEGER, "
				+ NODEID + " TEXT, " + CONTENT + " TEXT, " + CREATETIME + " TEXT, " + ISREAD + " INTEGER DEFAULT 0, "
				+ "PRIMARY KEY (" + MSGID + ", " + NODEID + "))");
	}

	/**
	 * Left empty; any schema change needs a version bump and code here, or existing files keep
	 * their old tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
