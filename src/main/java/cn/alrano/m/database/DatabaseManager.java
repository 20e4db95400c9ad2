/*
 * Shares one SQLiteDatabase from a single DbHelper across the app. It counts opens, so the
 * connection is closed only after every openDatabase has been matched by a closeDatabase.
 */
package cn.alrano.m.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库连接管理：整个应用共用一个 DbHelper，openDatabase/closeDatabase 按引用计数打开和关闭。
 * MyDb.select 和 SearchHistoryDb 的部分查询只打开不关闭，所以计数可能一直大于0（连接保持打开），
 * 多余的 close 也不会让计数小于0。
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private final DbHelper dbHelper;
	private SQLiteDatabase database;
	private int openCounter = 0;

	private DatabaseManager(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 由 MyApplication.onCreate 调用，每次应用启动一次
	 */
	public static synchronized void initializeInstance(Context context) {
		// Each call replaces any previous instance along with its counter. Passing the application
		// context means the helper keeps no reference to a shorter-lived context.
		instance = new DatabaseManager(new DbHelper(context.getApplicationContext()));
	}

	public static synchronized DatabaseManager getinstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		// If the connection was closed earlier, the helper opens it again, so a call after the
		// count fell to zero still gets a working database.
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCounter > 0) {
			openCounter--;
		}
		if (openCounter == 0 && database != null && database.isOpen()) {
			database.close();
		}
	}
}
