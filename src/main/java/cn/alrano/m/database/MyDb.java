/*
 * Wraps the app's SQLite tables behind static methods: storydb holds per-story download state,
 * play_record_db holds saved playback times, albumdb holds album details, subscribedb holds a
 * subscription's update_time and click count, and mcachedb holds string data keyed by the
 * uppercase MD5 of a tag. Each method that touches a table gets the database from
 * DatabaseManager.getinstance().openDatabase() and, except select, calls closeDatabase() after its
 * statement. Readers map cursor rows into FileInfo, StoryInfo, AlbumInfo or SubscribInfo, and they
 * log a caught failure and return null or 0 in its place. A story row is created by
 * insertStoryInfo with progress 0 and advanced by updateStoryProgress and updateStoryInfo.
 * selectDownloadedStory treats it as downloaded once its status is 3 or its progress is 100.
 */
package cn.alrano.m.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.StoryInfo;
import cn.alrano.m.model.SubscribInfo;
import cn.alrano.m.utils.DbConfig;
import cn.alrano.m.utils.LogUtils;
import cn.alrano.m.utils.MD5;
import cn.alrano.m.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存类
 */
public class MyDb implements DbConfig {

    /**
     * Removes the storydb rows whose storyid equals the argument and returns how many were
     * deleted; a null or empty id skips the database entirely and returns 0.
     */
    public static int deleteStory(String storyid) {
        int res = 0;
        if (!TextUtils.isEmpty(storyid)) {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            String whereClause = " storyid = ? ";
            String[] whereArgs = new String[]{storyid};
            res = db.delete("storydb",// 表
                    whereClause,// where字句
                    whereArgs);// 参数
            DatabaseManager.getinstance().closeDatabase();
        }
        return res;
    }
    /**
     * Same pattern for play_record_db; deleting a story's download row with deleteStory leaves its
     * saved playback record in place unless this is also called.
     */
    public static int deletePlayRecord(String storyid) {
        int res = 0;
        if (!TextUtils.isEmpty(storyid)) {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            String whereClause = " storyid = ? ";
            String[] whereArgs = new String[]{storyid};
            res = db.delete("play_record_db",// 表
                    whereClause,// where字句
                    whereArgs);// 参数
            DatabaseManager.getinstance().closeDatabase();
        }
        return res;
    }

    /**
     * Deletes albumdb rows by album_id and returns the count removed; a null or empty id returns 0
     * without opening the database.
     */
    public static int deleteAlbum(String albumid) {
        int res = 0;
        if (!TextUtils.isEmpty(albumid)) {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            String whereClause = " album_id = ? ";
            String[] whereArgs = new String[]{albumid};
            res = db.delete("albumdb",// 表
                    whereClause,// where字句
                    whereArgs);// 参数
            DatabaseManager.getinstance().closeDatabase();
        }
        return res;
    }

    /**
     * 按下载状态查询故事.
     */
    public static List<FileInfo> SelectDownloadStory(String status) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // The status is bound as a text parameter and compared with download_statues, so passing
        // "3" returns the same finished rows as the status half of selectDownloadedStory.
        Cursor c = db.rawQuery("select * from storydb where download_statues = ?", new String[]{String.valueOf(status)});
        List<FileInfo> infoList = new ArrayList<FileInfo>();
        try {
            while (c.moveToNext()) {
                FileInfo info = new FileInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                // download_updatetime is stored as the decimal text of System.currentTimeMillis()
                // by insertStoryInfo and updateStoryProgress, so it is parsed back with
                // Long.valueOf; a null or non-numeric value throws here and the catch below
                // replaces the whole list.
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));

                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
                infoList.add(info);
            }
        } catch (Exception ex) {
            // On any failure the rows mapped so far are dropped and null is returned, so callers
            // must tell null (read error) apart from an empty list (no matching rows).
            infoList = null;
            LogUtils.e(" MyDb SelectDownloadingStory 有问题");
            ex.printStackTrace();
        } finally {
            // The finally block runs on both paths, so the cursor is closed and closeDatabase is
            // called even when mapping a row fails.
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return infoList;
    }

    /**
     * Counts an album's stories by mapping every matching row into a FileInfo and taking the list
     * size; a failure on any row yields 0, the same answer as an album with no stories. Example: 5
     * rows with album_id "12" give 5, but if one of them has an unparsable download_updatetime the
     * result is 0.
     */
    public static int SelectStoryNumInAlbum(String albumId) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.rawQuery("select * from storydb where album_id = ?", new String[]{String.valueOf(albumId)});
        List<FileInfo> infoList = new ArrayList<FileInfo>();
        try {
            while (c.moveToNext()) {
                FileInfo info = new FileInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
                infoList.add(info);
            }
        } catch (Exception ex) {
            infoList = null;
            LogUtils.e(" MyDb SelectDownloadingStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return infoList == null ? 0 : infoList.size();
    }

    /**
     * 得到所有已下载的故事.
     */
    public static List<FileInfo> selectDownloadedStory() {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // A story counts as downloaded when either its status is 3 or its progress reached 100, so
        // a row can qualify through updateStoryProgress alone before its status column is changed.
        Cursor c = db.rawQuery("select * from storydb where download_statues=3 or download_progress=100", null);
        List<FileInfo> infoList = new ArrayList<FileInfo>();
        try {
            while (c.moveToNext()) {
                FileInfo info = new FileInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                // Unlike the other story readers, this one also copies listen_count, the value
                // insertStoryInfo takes from the StoryInfo.
                info.setListen_count(c.getInt(c.getColumnIndex("listen_count")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
                infoList.add(info);
            }
        } catch (Exception ex) {
            infoList = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return infoList;
    }

    /**
     * Reads every storydb row regardless of download state into StoryInfo objects; listen_count is
     * not copied here, and a single unreadable row makes the result null.
     */
    public static List<StoryInfo> SelectAllStory() {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.rawQuery("select * from storydb", null);
        List<StoryInfo> infoList = new ArrayList<StoryInfo>();
        try {
            while (c.moveToNext()) {
                StoryInfo info = new StoryInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
                infoList.add(info);
            }
        } catch (Exception ex) {
            infoList = null;
            LogUtils.e(" MyDb SelectAllStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return infoList;
    }

    /**
     * Maps every albumdb row into an AlbumInfo, with story_count going to item_num; returns null
     * rather than a partial list if any row fails.
     */
    public static List<AlbumInfo> SelectAllAlbum() {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.rawQuery("select * from albumdb", null);
        List<AlbumInfo> infoList = new ArrayList<AlbumInfo>();
        try {
            while (c.moveToNext()) {
                AlbumInfo info = new AlbumInfo();
                info.setId(c.getInt(c.getColumnIndex("album_id")));
                info.setTitle(c.getString(c.getColumnIndex("album_title")));
                info.setIntro(c.getString(c.getColumnIndex("album_intro")));
                info.setLogo(c.getString(c.getColumnIndex("logo_url")));
                info.setItem_num(c.getInt(c.getColumnIndex("story_count")));
                infoList.add(info);
            }
        } catch (Exception ex) {
            infoList = null;
            LogUtils.e(" MyDb SelectAllStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return infoList;
    }

    /**
     * Lists subscriptions as album id plus update_time text only; the click column is not read
     * here and is fetched per album through selectSubClick.
     */
    public static List<SubscribInfo> SelectSubscrib() {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.rawQuery("select * from subscribedb", null);
        List<SubscribInfo> subscribInfos = new ArrayList<SubscribInfo>();
        try {
            while (c.moveToNext()) {
                SubscribInfo info = new SubscribInfo();
                info.setId(c.getInt(c.getColumnIndex("album_id")));
                info.setItem_last_update(c.getString(c.getColumnIndex("update_time")));
                subscribInfos.add(info);
            }
        } catch (Exception ex) {
            subscribInfos = null;
            LogUtils.e(" MyDb SelectSubscrib 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return subscribInfos;
    }

    /**
     * Looks a story up by id through two queries, one requiring status 3 and one requiring
     * progress 100, and returns a FileInfo only when at least one matches, otherwise null.
     */
    public static FileInfo selectDownloadedStory(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("storydb",// 表
                null,// 字段
                " storyid = ? and download_statues = 3",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        Cursor d = db.query("storydb",// 表
                null,// 字段
                " storyid = ? and download_progress = 100",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        FileInfo info = null;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                info = new FileInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));

            }
            // Runs after the status-3 branch, so when a row satisfies both conditions the
            // progress-100 result replaces the object built above; a row with status 3 and
            // progress 100 is mapped twice and the second copy is returned.
            if (d != null && d.getCount() > 0) {
                d.moveToFirst();
                info = new FileInfo();
                info.setFileId(d.getInt(d.getColumnIndex("storyid")));
                info.setFileName(d.getString(d.getColumnIndex("title")));
                info.setFileAlbumId(d.getInt(d.getColumnIndex("album_id")));
                info.setCollection((d.getInt(d.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(d.getString(d.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(d.getInt(d.getColumnIndex("download_statues")));
                info.setDownloadPosition(d.getInt(d.getColumnIndex("download_position")));
                info.setDownloadProgress(d.getInt(d.getColumnIndex("download_progress")));
                info.setFileUrl(d.getString(d.getColumnIndex("download_url")));
                info.setFilePath(d.getString(d.getColumnIndex("file_path")));
            }
        } catch (Exception ex) {
            // Any mapping error discards whatever was built and returns null, which callers cannot
            // tell apart from a story that is not downloaded.
            info = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            if (d != null) {
                d.close();
            }
            DatabaseManager.getinstance().closeDatabase();
        }
        return info;
    }

    /**
     * Returns the first albumdb row with this album_id as an AlbumInfo, or null when there is none
     * or it cannot be read; the int id is bound as its decimal string.
     */
    public static AlbumInfo selectInsertAlbum(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("albumdb",// 表
                null,// 字段
                " album_id = ? ",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        AlbumInfo info = null;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                info = new AlbumInfo();
                info.setId(c.getInt(c.getColumnIndex("album_id")));
                info.setTitle(c.getString(c.getColumnIndex("album_title")));
                info.setIntro(c.getString(c.getColumnIndex("album_intro")));
                info.setLogo(c.getString(c.getColumnIndex("logo_url")));
                info.setItem_num(c.getInt(c.getColumnIndex("story_count")));
            }
        } catch (Exception ex) {
            info = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return info;
    }
    /**
     * Reads a story's saved playback record; only id, total_time and current_time are filled, the
     * three columns insertPlayRecord writes, and null means no record or a read error.
     */
    public static StoryInfo selectPlayRecord(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("play_record_db",// 表
                null,// 字段
                " storyid = ? ",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        StoryInfo info = null;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                info = new StoryInfo();
                info.setId(c.getInt(c.getColumnIndex("storyid")));
                info.setTotalTime(c.getInt(c.getColumnIndex("total_time")));
                info.setCurrentTime(c.getInt(c.getColumnIndex("current_time")));
            }
        } catch (Exception ex) {
            info = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return info;
    }

    /**
     * Returns the stored update_time text of a subscribed album, or null when the album has no
     * subscribedb row or reading fails.
     */
    public static String selectSubTime(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("subscribedb",// 表
                null,// 字段
                " album_id = ? ",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        String updateTime = null;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                updateTime=c.getString(c.getColumnIndex("update_time"));
            }
        } catch (Exception ex) {
            updateTime = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return updateTime;
    }

    /**
     * Returns the album subscription's click value, falling back to 0 both when no row exists and
     * when reading fails, so a result of 0 does not show which case occurred or whether 0 was
     * stored.
     */
    public static int selectSubClick(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("subscribedb",// 表
                null,// 字段
                " album_id = ? ",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        int click = 0;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                click=c.getInt(c.getColumnIndex("click"));
            }
        } catch (Exception ex) {
            click = 0;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return click;
    }

    /**
     * Fetches a story row by storyid in any download state; null means not found or a mapping
     * failure such as an unparsable download_updatetime.
     */
    public static FileInfo selectStory(int id) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        Cursor c = db.query("storydb",// 表
                null,// 字段
                " storyid = ? ",// where字句
                new String[]{id + ""},// 参数
                null, null, null);
        FileInfo info = null;
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                info = new FileInfo();
                info.setFileId(c.getInt(c.getColumnIndex("storyid")));
                info.setFileName(c.getString(c.getColumnIndex("title")));
                info.setFileAlbumId(c.getInt(c.getColumnIndex("album_id")));
                info.setCollection((c.getInt(c.getColumnIndex("is_collection")) == 1) ? true : false);
                info.setUpdateTime(Long.valueOf(c.getString(c.getColumnIndex("download_updatetime"))));
                info.setDownloadStatues(c.getInt(c.getColumnIndex("download_statues")));
                info.setDownloadPosition(c.getInt(c.getColumnIndex("download_position")));
                info.setDownloadProgress(c.getInt(c.getColumnIndex("download_progress")));
                info.setFilePath(c.getString(c.getColumnIndex("file_path")));
                info.setFileUrl(c.getString(c.getColumnIndex("download_url")));
            }
        } catch (Exception ex) {
            info = null;
            LogUtils.e(" MyDb selectStory 有问题");
            ex.printStackTrace();
        } finally {
            c.close();
            DatabaseManager.getinstance().closeDatabase();
        }
        return info;
    }


    /**
     * 插入这个storyinfo对象.
     *
     * @param info
     * @return
     */
    public static boolean insertStoryInfo(StoryInfo info) {
        // A row is only created for a story with a download URL, since the local file path below
        // is derived from it.
        if (info == null) {
            LogUtils.i("下载", "info 为空");
            return false;
        } else if (TextUtils.isEmpty(info.getFileUrl())) {
            LogUtils.i("下载", "getMedia 为空");
            return false;
        } else {
            /** 本地文件路径 */
            String filePath = UserUtil.getMediaPath(info.getFileUrl());
            // The derived path is written onto the caller's StoryInfo before the insert, so the
            // caller sees the file path set even if the insert then fails.
            info.setFilePath(filePath);
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            // 2.往ContentValues对象存放数据，键-值对模式
            ContentValues values = new ContentValues();
            values.put("storyid", info.getFileId());
            values.put("title", info.getFileName());
            values.put("album_id", info.getFileAlbumId());
            values.put("is_collection", (info.isCollection()) ? 1 : 0);
            values.put("download_url", info.getFileUrl());
            values.put("file_path", info.getFilePath());
            // Kept as the decimal text of the current time in milliseconds; every story reader
            // parses it back with Long.valueOf.
            values.put("download_updatetime", System.currentTimeMillis() + "");
            values.put("download_statues", info.getDownloadStatues());
            values.put("download_position", (int) info.getDownloadPosition());
            values.put("listen_count", info.getListen_count());
            // A new row starts with length and progress 0 whatever the StoryInfo holds, so only
            // updateStoryProgress moves them forward.
            values.put("download_length", 0);
            values.put("download_progress", 0);
            // SQLiteDatabase.insert returns -1 when the row could not be added, which becomes
            // false.
            long rowid = db.insert("storydb", // 表名
                    null, values);
            DatabaseManager.getinstance().closeDatabase();
            return rowid == -1 ? false : true;
        }
    }
    /**
     * 插入这个播放记录.
     *
     * @param info
     * @return
     */
    public static boolean insertPlayRecord(StoryInfo info) {
        // Stores a playback record keyed by getId() rather than getFileId(), the same id
        // selectPlayRecord restores with setId; it only inserts, while updatePlayRecord changes
        // single columns of a record that already exists.
        if (info == null) {
            LogUtils.i("播放", "info 为空");
            return false;
        } else {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            // 2.往ContentValues对象存放数据，键-值对模式
            ContentValues values = new ContentValues();
            values.put("storyid", info.getId());
            values.put("total_time", info.getTotalTime());
            values.put("current_time", info.getCurrentTime());
            long rowid = db.insert("play_record_db", // 表名
                    null, values);
            DatabaseManager.getinstance().closeDatabase();
            return rowid == -1 ? false : true;
        }
    }

    /**
     * Inserts one albumdb row from the AlbumInfo, with item_num stored as story_count, and reports
     * success when insert returned a row id other than -1.
     */
    public static boolean insertAlbumInfo(AlbumInfo info) {
        if (info == null) {
            LogUtils.i("下载", "info 为空");
            return false;
        } else if (TextUtils.isEmpty(info.getId() + "")) {
            LogUtils.i("下载", "getMedia 为空");
            return false;
        } else {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("album_id", info.getId());
            values.put("album_title", info.getTitle());
            values.put("album_intro", info.getIntro());
            values.put("logo_url", info.getLogo());
            values.put("story_count", info.getItem_num());
            com.lidroid.xutils.util.LogUtils.e("ItemNum" + info.getItem_num());
            long rowid = db.insert("albumdb", // 表名
                    null, values);
            DatabaseManager.getinstance().closeDatabase();
            return rowid == -1 ? false : true;
        }
    }

    /**
     * Creates a subscribedb row holding the album id, the given update_time text and the click
     * value; later changes go through updateSubInfo and updateSubClick, which modify that row.
     */
    public static boolean insertSubInfo(AlbumInfo info,String update_time,int click) {
        if (info == null) {
            LogUtils.i("订阅", "info 为空");
            return false;
        } else if (TextUtils.isEmpty(info.getId() + "")) {
            LogUtils.i("订阅", "getId为空");
            return false;
        } else {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("album_id", info.getId());
            values.put("update_time", update_time);
            values.put("click",click);
            long rowid = db.insert("subscribedb", // 表名
                    null, values);
            DatabaseManager.getinstance().closeDatabase();
            return rowid == -1 ? false : true;
        }
    }

    /**
     * Removes the subscription rows for the given album id text and returns true only when at
     * least one row was deleted; a null or empty id returns false without opening the database.
     */
    public static boolean deleteSubInfo(String id) {
        int res = 0;
        if (!TextUtils.isEmpty(id)) {
            SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
            String whereClause = " album_id = ? ";
            String[] whereArgs = new String[]{id};
            res = db.delete("subscribedb",// 表
                    whereClause,// where字句
                    whereArgs);// 参数
            DatabaseManager.getinstance().closeDatabase();
        }
        return res > 0 ? true : false;
    }


    /**
     * 根据storyid更新StoryInfo 某行
     *
     * @param id
     * @param column
     * @param value
     */
    public static boolean updateStoryInfo(int id, String column, int value) {
        // The column name is used as given as a ContentValues key, so it must name an integer
        // column of storydb; for example updateStoryInfo(7, "download_statues", 3) makes story 7
        // appear in selectDownloadedStory. download_updatetime is not refreshed here, and the
        // result is true when at least one row changed.
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put(column, value);
        // 3.修改数据
        int rows = db.update("storydb",// 表
                values,// 数据
                " storyid = ? ",// where字句
                new String[]{id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }
    /**
     * Same single-column integer update applied to play_record_db, such as the current_time of a
     * story being played; it returns false when the story has no record, and no row is created.
     */
    public static boolean updatePlayRecord(int id, String column, int value) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put(column, value);
        // 3.修改数据
        int rows = db.update("play_record_db",// 表
                values,// 数据
                " storyid = ? ",// where字句
                new String[]{id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }

    /**
     * Sets one integer column, for example story_count, of the albumdb row with this album_id;
     * returns false when no album row matched.
     */
    public static boolean updateAlbumInfo(int id, String column, int value) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put(column, value);
        // 3.修改数据
        int rows = db.update("albumdb",// 表
                values,// 数据
                " album_id = ? ",// where字句
                new String[]{id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }

    /**
     * Replaces the update_time text of an existing subscription; returns false and inserts nothing
     * when the album has no subscribedb row.
     */
    public static boolean updateSubInfo(int album_id, String update_time) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put("update_time", update_time);
        // 3.修改数据
        int rows = db.update("subscribedb",// 表
                values,// 数据
                " album_id = ? ",// where字句
                new String[]{album_id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }

    /**
     * Overwrites only the click value of an existing subscription, leaving update_time as it is;
     * returns false when no row matched.
     */
    public static boolean updateSubClick(int album_id, int click) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put("click", click);
        // 3.修改数据
        int rows = db.update("subscribedb",// 表
                values,// 数据
                " album_id = ? ",// where字句
                new String[]{album_id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }

    /**
     * Records download progress for one story in a single update and refreshes download_updatetime
     * too; once progress reaches 100 the story qualifies for selectDownloadedStory even if
     * download_statues was never set to 3.
     */
    public static boolean updateStoryProgress(int id, int position, int progress, int length) {
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        values.put("download_position", position);
        values.put("download_progress", progress);
        values.put("download_length", length);
        values.put("download_updatetime", System.currentTimeMillis() + "");
        // 3.修改数据
        int rows = db.update("storydb",// 表
                values,// 数据
                " storyid = ? ",// where字句
                new String[]{id + ""});// 参数
        DatabaseManager.getinstance().closeDatabase();
        return rows > 0;
    }

    /**
     * 插入缓存对象
     *
     * @param tag  标记
     * @param data 缓存数据
     */
    public static boolean insert(String tag, String data, String remark) {
        // 1.打开数据库连接
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.往ContentValues对象存放数据；键-值对模式
        ContentValues values = new ContentValues();
        // The tag is stored as its uppercase MD5 string rather than as raw text, so delete, update
        // and select must hash it the same way to reach this row.
        values.put("mtag", MD5.getMD5(tag).toUpperCase());
        values.put("mdata", data);
        // A null or empty remark leaves mremark out of the values, so SQLite fills it with the
        // column's default.
        if (remark != null && !"".equals(remark)) {
            values.put("mremark", remark);
        }
        // 3.插入数据
        long rowid = db.insert("mcachedb", "", values);
        DatabaseManager.getinstance().closeDatabase();
        return rowid == -1 ? false : true;
    }

    /**
     * 删除指定tag的数据
     *
     * @param tag 标记
     * @return
     */
    public static int delete(String tag) {
        // 1.打开数据库连接
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.删除操作
        // where 字句
        String whereClause = " mtag = ? ";
        // 参数
        String[] whereArgs = new String[]{MD5.getMD5(tag).toUpperCase()};
        // Returns the number of cache rows removed for the hashed tag, 0 when none existed.
        int res = db.delete("mcachedb",// 表
                whereClause,// where字句
                whereArgs);// 参数
        DatabaseManager.getinstance().closeDatabase();
        return res;
    }

    /**
     * 更新指定tag的数据
     *
     * @param tag
     * @param data
     * @return
     */
    public static int update(String tag, String data, String remark) {
        // 1.打开数据库连接
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.修改操作
        // 2.1往ContentValues对象存放数据，键-值对模式
        ContentValues values = new ContentValues();
        // mtag is rewritten with the same hash it is matched on, so the key does not change; a
        // null or empty remark leaves the stored mremark as it was.
        values.put("mtag", MD5.getMD5(tag).toUpperCase());
        values.put("mdata", data);
        if (remark != null && !"".equals(remark)) {
            values.put("mremark", remark);
        }
        // 2.2参数
        // where 字句
        String whereClause = " mtag = ? ";
        String[] whereArgs = new String[]{MD5.getMD5(tag).toUpperCase()};
        // Returns the number of rows changed; 0 when the tag has no row, in which case nothing is
        // created.
        int res = db.update("mcachedb",// 表
                values,// 数据
                whereClause,// where字句
                whereArgs);// 参数
        DatabaseManager.getinstance().closeDatabase();
        return res;
    }

    /**
     * 查询
     *
     * @return 返回相应的数据
     */
    public static String select(String tag) {
        // 1.打开数据库
        SQLiteDatabase db = DatabaseManager.getinstance().openDatabase();
        // 2.查询
        // 2.2 where字句
        String sql = "select mdata from mcachedb where mtag = ? ";
        // 2.3 参数
        String[] selectionArgs = new String[]{MD5.getMD5(tag).toUpperCase()};
        // The hashed tag selects the row; moveToFirst is false on an empty cursor, so a missing
        // tag leaves jsonStr null.
        Cursor c = db.rawQuery(sql, selectionArgs);
        String jsonStr = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    jsonStr = c.getString(c.getColumnIndex("mdata"));
                }
            } finally {
                c.close();
            }
        }
        // 此处不关闭数据库连接
        return jsonStr;
    }

    /**
     * 如果不存在则插入，存在则更新
     *
     * @param tag
     * @param data
     */
    public static void insertOrUpdate(String tag, String data, String remark) {
        // An existing row is updated only when select found data and the tag is non-empty; for
        // example with tag "" an existing row is left alone and a second row is inserted. A row
        // whose mdata is NULL also reads back as null and so falls through to insert.
        if (MyDb.select(tag) != null && !"".equals(tag)) {
            MyDb.update(tag, data, remark);
        } else {
            MyDb.insert(tag, data, remark);
        }
    }

}
