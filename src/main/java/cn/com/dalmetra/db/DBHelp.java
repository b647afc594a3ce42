package cn.com.dalmetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * message.db: 机场城市表 (aircity) 和消息中心的缓存消息表 (message)。
 * AirTicketActivity 会先从 R.raw.message 拷贝这个文件；空库时在这里建表。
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
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITY + " (" + CITYNAME + " TEXT PRIMARY KEY, "
				+ BH + " TEXT, " + ENNAME + " TEXT, " + HOSTCOUNTRY + " TEXT, " + DOMESTICORINTERNATIONAL + " TEXT, "
				+ INTERNATIONALFIGHT + " INTEGER, " + EXISTAIRPORT + " TEXT, " + OPERATIONTIME + " TEXT, "
				+ GEOGRAPHICALNAMES + " TEXT, " + GEOGRAPHICALNAMESJC + " TEXT, " + CSBH + " TEXT, "
				+ CITYTHREECODE + " TEXT, " + ISHOT + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" + MSGID + " INTEGER PRIMARY KEY, "
				+ NODEID + " TEXT, " + CONTENT + " TEXT, " + CREATETIME + " TEXT, " + ISREAD + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
