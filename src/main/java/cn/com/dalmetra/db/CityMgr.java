/*
 * Reads and writes the aircity table through a DBHelp that each instance creates for itself. query
 * loads every row into AirCity objects. queryCity and queryCityCode convert between a city name
 * and its three-letter code through one shared single-row lookup. save and update write rows keyed
 * by CityName. Every read closes its cursor before returning.
 */
package cn.com.dalmetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 机场城市表的读写
 */
public class CityMgr {

	private DBHelp dbHelp;

	public CityMgr(Context context) {
		dbHelp = new DBHelp(context);
	}

	/** 全部城市：热门城市在前，其余按英文名排序 */
	public ArrayList<AirCity> query() {
		ArrayList<AirCity> airCities = new ArrayList<AirCity>();
		// Higher ishot values sort first, then English names case-insensitively, so among equally
		// hot cities "amsterdam" and "Berlin" keep alphabetical order regardless of case.
		Cursor cursor = dbHelp.getReadableDatabase().query(DBHelp.TABLE_CITY, null, null, null, null, null,
				DBHelp.ISHOT + " DESC, " + DBHelp.ENNAME + " COLLATE NOCASE");
		while (cursor.moveToNext()) {
			AirCity airCity = new AirCity();
			airCity.BH = string(cursor, DBHelp.BH);
			airCity.CSBH = string(cursor, DBHelp.CSBH);
			airCity.CityName = string(cursor, DBHelp.CITYNAME);
			airCity.CityThreeCode = string(cursor, DBHelp.CITYTHREECODE);
			airCity.EnName = string(cursor, DBHelp.ENNAME);
			airCity.HostCountry = string(cursor, DBHelp.HOSTCOUNTRY);
			airCity.DomesticOrInternational = string(cursor, DBHelp.DOMESTICORINTERNATIONAL);
			airCity.InternationalFlight = cursor.getInt(cursor.getColumnIndex(DBHelp.INTERNATIONALFIGHT));
			airCity.ExistAirport = string(cursor, DBHelp.EXISTAIRPORT);
			airCity.OperationTime = string(cursor, DBHelp.OPERATIONTIME);
			airCity.GeographicalNames = string(cursor, DBHelp.GEOGRAPHICALNAMES);
			airCity.GeographicalNamesJc = string(cursor, DBHelp.GEOGRAPHICALNAMESJC);
			airCity.isHot = cursor.getInt(cursor.getColumnIndex(DBHelp.ISHOT));
			airCities.add(airCity);
		}
		cursor.close();
		return airCities;
	}

	/** 城市名 → 三字码，没有时为 null */
	public String queryCity(String cityName) {
		return queryOne(DBHelp.CITYTHREECODE, DBHelp.CITYNAME, cityName);
	}

	/** 三字码 → 城市名，没有时为 null */
	public String queryCityCode(String code) {
		return queryOne(DBHelp.CITYNAME, DBHelp.CITYTHREECODE, code);
	}

	/** 保存一个城市（同名的城市被替换），返回行号，失败为 -1 */
	public int save(ContentValues values) {
		// CONFLICT_REPLACE drops any existing row with the same CityName primary key before
		// inserting. The long row id is narrowed to int.
		return (int) dbHelp.getWritableDatabase().insertWithOnConflict(DBHelp.TABLE_CITY, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Matches rows by exact CityName; if no row matches, the table is left unchanged.
	 */
	public void update(ContentValues values, String cityName) {
		dbHelp.getWritableDatabase().update(DBHelp.TABLE_CITY, values, DBHelp.CITYNAME + "=?",
				new String[] { cityName });
	}

	private String queryOne(String column, String keyColumn, String key) {
		String value = null;
		Cursor cursor = dbHelp.getReadableDatabase().query(DBHelp.TABLE_CITY, new String[] { column },
				keyColumn + "=?", new String[] { String.valueOf(key) }, null, null, null, "1");
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Columns are looked up by name, so the column must be part of the queried result; query
	 * requests all columns.
	 */
	private static String string(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}
}
