/*
 * Singleton SQLiteOpenHelper for soltetro.db at schema version 3: onCreate builds the user_raise,
 * thirdpart and collection tables, and onUpgrade adds collection columns for older schemas.
 * getInstance is synchronized so concurrent first calls create one helper.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper mdbHelper;
	private static final int DATABASE_VERSION = 3;
	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "soltetro.db";

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mdbHelper == null) {
			// Only the first Context passed is used; later calls return the same helper whatever
			// context they pass.
			mdbHelper = new DatabaseHelper(context);
		}
		return mdbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table user_raise"
				+ "(_id integer primary key autoincrement ,"
				+ "user_name varchar,"
				+ "team_id varchar,"
				+ "schedule_id varchar,"
				+ "team_name varchar,"
				+ "schedule_name varchar)";
		db.execSQL(sql);	

		String sqlThirdPart = "create table thirdpart"
				+ "(_id integer primary key autoincrement ,"
				+ "userid varchar,"
				+ "token varchar,"
				+ "expires_in varchar,"
				+ "platform_name varchar,"
				+ "meta varchar)";
		db.execSQL(sqlThirdPart);

		// Already includes rne, rul, autodownload and myindex, so a fresh install needs none of
		// the onUpgrade steps.
		String collection = "create table collection"
			+ "(_id integer primary key autoincrement,"
			+ "id varchar,"
			+ "rtp varchar,"
			+ "rid varchar,"
			+ "rne varchar,"
			+ "rul varchar,"
			+ "curact varchar,"
			+ "sn varchar,"
			+ "lstact varchar,"
			+ "act varchar,"
			+ "logo varchar,"
			+ " name varchar,"
			+ "ename varchar,"
			+ " author varchar,"
			+ " url varchar,"
			+ " updatetime varchar,"
			+ " meta varchar,"
			+ "autodownload varchar,"
			+ "myindex integer)";
		db.execSQL(collection);		
	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// myindex is added whenever the target is version 3, and rne, rul and autodownload only
		// when coming from version 1; an upgrade from 1 to 3 runs both blocks.
		if(newVersion == 3) {
			String upsql = "alter table collection add column myindex integer";
			db.execSQL(upsql);
			}
		if (oldVersion ==1 ) {
			String sql = "alter table collection add column rne varchar";
			db.execSQL(sql);
			sql = "alter table collection add column rul varchar";
			db.execSQL(sql);
			sql = "alter table collection add column autodownload varchar";
			db.execSQL(sql);
		}
	}
}
