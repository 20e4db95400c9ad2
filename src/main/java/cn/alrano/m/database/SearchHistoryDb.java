/*
 * Stores per-user search history and recently used search categories in two SQLite tables, each
 * capped at ten rows per user. Every method gets its connection from DatabaseManager, and the
 * query methods close it only when isCloseDb is true. This lets the update methods call them with
 * false, run their own delete and insert, and close once in finally. Queries map rows through the
 * convert methods. Updates remove a matching or the oldest row before inserting the new one, which
 * gives it the newest _id.
 */
package cn.alrano.m.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.alrano.m.model.SearchCategoryInfo;
import cn.alrano.m.model.SearchHistoryInfo;
import cn.alrano.m.utils.DbConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDb implements DbConfig{

	/**
	 * Per-user row cap for both tables, checked before inserting an entry that matches no existing
	 * row.
	 */
	public static final int LIMIT_COUNT = 10;

	/**
	 * 查询关键字字段是同一个的
	 */
	public SearchHistoryInfo querySearchHistoryInfo(boolean isCloseDb, String user_id, String keyword) {
		SearchHistoryInfo searchHistoryInfo = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			c = db.rawQuery("select * from search_history_db where user_id = ? and keyword = ?",
					new String[]{user_id, keyword});
			// Only the first match is converted; null is returned when no row matches or the query
			// throws.
			if (c.moveToFirst()) {
				searchHistoryInfo = convertSearchHistoryInfo(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null && isCloseDb) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}
		return searchHistoryInfo;
	}

	/**
	 * 查询关键字是cid的
	 */
	public SearchHistoryInfo querySearchHistoryInfo(boolean isCloseDb, String user_id, int cid) {

		SearchHistoryInfo searchHistoryInfo = null;
		// A cid of zero or less never reaches the database and yields null, so
		// updateSearchHistoryInfo falls back to matching such entries by keyword.
		if (cid > 0) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = DatabaseManager.getinstance().openDatabase();
				c = db.rawQuery("select * from search_history_db where user_id = ? and cid = " + cid,
						new String[]{user_id});
				if (c.moveToFirst()) {
					searchHistoryInfo = convertSearchHistoryInfo(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null && isCloseDb) {
					DatabaseManager.getinstance().closeDatabase();
				}
			}
		}
		return searchHistoryInfo;
	}

	public List<SearchHistoryInfo> querySearchHistoryList(boolean isCloseDb, String user_id) {
		List<SearchHistoryInfo> items = null;
		// An empty or null user_id returns null rather than an empty list, so callers must check
		// for null.
		if (!TextUtils.isEmpty(user_id)) {
			items = new ArrayList<SearchHistoryInfo>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = DatabaseManager.getinstance().openDatabase();
				c = db.rawQuery("select * from search_history_db where user_id = ?", new String[]{user_id});
				while (c.moveToNext()) {
					// Inserting at index 0 reverses cursor order, so if rows come back in
					// insertion order, the most recent search is first.
					items.add(0, convertSearchHistoryInfo(c));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null && isCloseDb) {
					DatabaseManager.getinstance().closeDatabase();
				}
			}
		}
		return items;
	}

	public int querySearchHistoryCount(boolean isCloseDb, String user_id) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			c = db.rawQuery("select _id from search_history_db where user_id = ?", new String[]{user_id});
			// getCount is read only after moveToFirst succeeds, so an empty result or a failed
			// query leaves the count at 0; with 3 matching rows it returns 3.
			if (c.moveToFirst()) {
				count = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null && isCloseDb) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}
		return count;
	}

	public SearchHistoryInfo convertSearchHistoryInfo(Cursor c) {
		SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
		// Columns are looked up by name, so the cursor must include cid, keyword, search_type and
		// user_id, as the select * queries here do.
		searchHistoryInfo.setCid(c.getInt(c.getColumnIndex("cid")));
		searchHistoryInfo.setKeyword(c.getString(c.getColumnIndex("keyword")));
		searchHistoryInfo.setSearch_type(c.getInt(c.getColumnIndex("search_type")));
		searchHistoryInfo.setUser_id(c.getString(c.getColumnIndex("user_id")));
		return searchHistoryInfo;
	}


	public void updateSearchHistoryInfo(String user_id, SearchHistoryInfo newSearchHistoryInfo) {
		// These helpers pass false and leave the connection open; the closeDatabase in finally
		// below is the only close call made by this update.
		SearchHistoryInfo sameCid = querySearchHistoryInfo(false, user_id, newSearchHistoryInfo.getCid());
		SearchHistoryInfo sameKeyword = querySearchHistoryInfo(false, user_id, newSearchHistoryInfo.getKeyword());
		int count = querySearchHistoryCount(false, user_id);
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			// Matching is by cid first, then by keyword. An existing entry is deleted and
			// re-inserted, which moves it to the newest _id without changing the count. Only when
			// neither matches can the table grow, and that is the case where the cap applies.
			if (sameCid != null) {
				db.execSQL(
						"delete from search_history_db where user_id = ? and cid = ? ",
						new String[]{user_id, String.valueOf(newSearchHistoryInfo.getCid())});
			} else if (sameKeyword != null) {
				db.execSQL(
						"delete from search_history_db where user_id = ? and keyword = ? ",
						new String[]{user_id, newSearchHistoryInfo.getKeyword()});
			} else {
				// count was read before the insert. At 10 rows, the oldest is deleted and the
				// insert brings the total back to 10 (SQLite has no DELETE ... LIMIT here).
				if (count >= LIMIT_COUNT) {
					db.execSQL(
							"delete from search_history_db where _id = (select min(_id) from search_history_db where user_id = ?) ",
							new String[]{user_id});
				}
			}
			// Positional values follow the table's column order: _id (null, so SQLite assigns the
			// next autoincrement id), user_id, search_type, cid, keyword.
			db.execSQL("insert into search_history_db values ( null , ? , ? , ? , ? ) ",
					new Object[]{user_id, newSearchHistoryInfo.getSearch_type(),
                            newSearchHistoryInfo.getCid(), newSearchHistoryInfo.getKeyword()});
		} catch (Exception e) {
			// failures are ignored silently
		} finally {
			if (db != null) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}
	}

	public SearchCategoryInfo querySearchCategoryInfo(boolean isCloseDb, String user_id, int id) {

		SearchCategoryInfo info = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			c = db.rawQuery("select * from search_category_db where user_id = ? and id = " + id,
					new String[]{user_id});
			if (c.moveToFirst()) {
				info = convertSearchCategoryInfo(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null && isCloseDb) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}

		return info;
	}

	public List<SearchCategoryInfo> querySearchCategoryList(boolean isCloseDb, String user_id) {
		List<SearchCategoryInfo> items = null;
		if (!TextUtils.isEmpty(user_id)) {
			items = new ArrayList<SearchCategoryInfo>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = DatabaseManager.getinstance().openDatabase();
				c = db.rawQuery("select * from search_category_db where user_id = ?", new String[]{user_id});
				while (c.moveToNext()) {
					// Same reversal as the history list, so the most recently inserted category
					// comes first in the result.
					items.add(0, convertSearchCategoryInfo(c));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null && isCloseDb) {
					DatabaseManager.getinstance().closeDatabase();
				}
			}
		}
		return items;
	}

	public int querySearchCategoryCount(boolean isCloseDb, String user_id) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			c = db.rawQuery("select id from search_category_db where user_id = ?", new String[]{user_id});
			// Counts rows the same way as querySearchHistoryCount, giving 0 when there are no rows
			// or on error.
			if (c.moveToFirst()) {
				count = c.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null && isCloseDb) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}
		return count;
	}

	public SearchCategoryInfo convertSearchCategoryInfo(Cursor c) {
		SearchCategoryInfo info = new SearchCategoryInfo();
		info.setId(c.getInt(c.getColumnIndex("id")));
		info.setImage(c.getString(c.getColumnIndex("image")));
		info.setName(c.getString(c.getColumnIndex("name")));
		info.setUser_id(c.getString(c.getColumnIndex("user_id")));
		return info;
	}

	public void updateSearchCategoryInfo(String user_id, SearchCategoryInfo newInfo) {

		// Categories are matched by id only, with no keyword check. With 10 stored categories,
		// choosing an existing id again deletes and re-inserts it, so the total stays 10. A new id
		// first evicts the row with the smallest _id.
		SearchCategoryInfo sameId = querySearchCategoryInfo(false, user_id, newInfo.getId());
		int count = querySearchCategoryCount(false, user_id);
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getinstance().openDatabase();
			if (sameId != null) {
				db.execSQL(
						"delete from search_category_db where user_id = ? and id = ? ",
						new String[]{user_id, newInfo.getId() + ""});
			} else {
				if (count >= LIMIT_COUNT) {
					db.execSQL(
							"delete from search_category_db where _id = (select min(_id) from search_category_db where user_id = ?) ",
							new String[]{user_id});
				}
			}
			// Values follow search_category_db's column order _id, id, user_id, name, image; here
			// id comes before user_id, unlike the history insert.
			db.execSQL("insert into search_category_db values ( null , ? , ? , ? , ? ) ",
					new Object[]{newInfo.getId(), user_id, newInfo.getName(), newInfo.getImage()});
		} catch (Exception e) {
			// failures are ignored silently
		} finally {
			if (db != null) {
				DatabaseManager.getinstance().closeDatabase();
			}
		}
	}

}
