/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper, at schema version 7.
 * onCreate builds all seven tables for a fresh install. onUpgrade applies cumulative steps keyed
 * on the old version, so a device several versions behind runs every step it missed, in order.
 */
package cn.alrano.m.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.alrano.m.utils.DbConfig;
import cn.alrano.m.utils.LogUtils;

public class DbHelper extends SQLiteOpenHelper implements DbConfig {

	public static final String PLAY_RECORD_SQL = "create table play_record_db (storyid INTEGER primary key , "
			+ "total_time INTEGER, current_time INTEGER)";

	public static final String CACHE_SQL = "create table mcachedb (id INTEGER primary key autoincrement , "
			+ "mtag TEXT, mdata TEXT, mremark TEXT )";

	public static final String STORY_SQL = "create table storydb (storyid INTEGER primary key , title TEXT, "
			+ "album_id INTEGER, is_collection INTEGER, download_updatetime TEXT, download_url TEXT, "
			+ "download_statues INTEGER, download_position INTEGER, download_length INTEGER, "
			+ "download_progress INTEGER, listen_count INTEGER, file_path TEXT )";

	public static final String CACHE_SEARCH_CATEGORY = "create table search_category_db (_id integer primary key "
			+ "autoincrement , id integer, user_id varchar(100), name varchar(200), image varchar(300) )";

	public static final String CACHE_SEARCH_HISTORY = "create table search_history_db (_id integer primary key "
			+ "autoincrement , user_id varchar(100), search_type integer, cid integer, keyword varchar(300) )";

	public static final String ALBUM_SQL = "create table albumdb (album_id INTEGER primary key , album_title TEXT, "
			+ "album_intro TEXT, story_count INTEGER, logo_url TEXT) ";
	public static final String SUBSCRIBE_SQL = "create table subscribedb (album_id INTEGER primary key , "
			+ "click INTEGER, update_time TEXT) ";

	/**
	 * Used only on upgrade: STORY_SQL already declares listen_count, so running this on a fresh
	 * version-7 database would fail with a duplicate column.
	 */
	public static final String ADD_STORY_SQL = " ALTER TABLE storydb ADD COLUMN listen_count INTEGER";

	public DbHelper(Context context) {
		// Raising this number is what makes the framework call onUpgrade on existing installs, so
		// each table added to onCreate needs a matching block in onUpgrade.
		super(context, "boya.db", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CACHE_SQL);
		db.execSQL(STORY_SQL);
		db.execSQL(CACHE_SEARCH_HISTORY);
		db.execSQL(CACHE_SEARCH_CATEGORY);
        db.execSQL(ALBUM_SQL);
		db.execSQL(SUBSCRIBE_SQL);
		db.execSQL(PLAY_RECORD_SQL);

        LogUtils.e("db", "建表" + db.getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These are separate ifs, not else-ifs, so the steps stack. An install at version 3 runs
		// all three blocks: the column add and album table, then subscribe, then play record. An
		// install at version 5 runs only the last two.
		if (oldVersion < 4) {
			db.execSQL(ADD_STORY_SQL);
			db.execSQL(ALBUM_SQL);
			LogUtils.e("db", "升级" + oldVersion + "到" + newVersion);
		}
		if(oldVersion < 6){
			db.execSQL(SUBSCRIBE_SQL);
			LogUtils.e("db", "升级" + oldVersion + "到" + newVersion);
		}
		if (oldVersion < 7) {
			db.execSQL(PLAY_RECORD_SQL);
			LogUtils.e("db", "升级" + oldVersion + "到" + newVersion);
		}
	}

}
