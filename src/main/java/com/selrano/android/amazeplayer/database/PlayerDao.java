/*
 * Reads and writes the player's SQLite data: per-video playback state (size, duration, resume
 * position, chosen subtitle and audio tracks) and the history and favorite tables of title/url
 * records. A single shared instance is used, and the helper is fetched from the application
 * context when the class loads. The database itself is opened lazily on the first getDatabase call
 * through DatabaseProvider, while some update methods ask the helper for a writable database
 * directly. History methods take the table name as their type argument and tag each returned
 * PlayRecord with it, so deleteHistory later targets the table the record came from.
 */
package com.selrano.android.amazeplayer.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrano.android.amazeplayer.item.PlayRecord;
import com.selrano.android.amazeplayer.item.VideoMeta;

import common.utils.core.app.AppContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PlayerDao {
    /**
     * Declared before helper so that the static initializer of helper can already pass this
     * non-null instance to AppContextHolder.getApp.
     */
    public static final PlayerDao instance = new PlayerDao();
    @SuppressLint("StaticFieldLeak")
    private static final PlayerDatabaseHelper helper =
            PlayerDatabaseHelper.companion.getOrCreate(AppContextHolder.getApp(instance));
    /**
     * Nothing opens until the first getValue; DatabaseProvider then asks the helper for a writable
     * database and the result is reused afterwards.
     */
    private static final Lazy databaseLazy = LazyKt.lazy(PlayerDao.DatabaseProvider.instance);

    public static final PlayerDatabaseHelper getHelper(PlayerDao receiver) {
        return helper;
    }

    /**
     * Default-argument bridge: bit 4 of mask replaces limit with 50, and the other parameters pass
     * through unchanged; receiver is not read.
     */
    public static List queryHistory(PlayerDao dao, String type, long beforeId, int limit, int mask, Object receiver) {
        if ((mask & 4) != 0) {
            limit = 50;
        }

        return dao.queryHistory(type, beforeId, limit);
    }

    private final SQLiteDatabase getDatabase() {
        Lazy lazy = databaseLazy;
        return (SQLiteDatabase) lazy.getValue();
    }

    /**
     * An empty id returns null without querying; a lookup with no matching row also returns null.
     */
    public final VideoMeta findVideo(String videoId) {
        if (videoId.length() == 0) {
            return null;
        } else {
            Object result = null;
            Cursor cursor =
                    getDatabase().query(PlayerDatabaseHelper.companion.getVideoTableName(), (String[]) null,
                            "v_id=?", new String[]{videoId}, (String) null, (String) null, (String) null);
            // Only the first matching row is read. v_sub and v_audio are loaded as the subtitle and
            // audio tracks.
            if (cursor.moveToFirst()) {
                String videosId = cursor.getString(cursor.getColumnIndex("v_id"));
                double vDuration = cursor.getDouble(cursor.getColumnIndex("v_duration"));
                double vPosition = cursor.getDouble(cursor.getColumnIndex("v_position"));
                int vWidth = cursor.getInt(cursor.getColumnIndex("v_width"));
                int vHeight = cursor.getInt(cursor.getColumnIndex("v_height"));
                // The constructor takes width and height before position and duration, an order
                // different from the order the columns are read in.
                result = new VideoMeta(videosId, vWidth, vHeight, vPosition, vDuration);
                ((VideoMeta) result).setSubtitleTrack(cursor.getString(cursor.getColumnIndex("v_sub")));
                ((VideoMeta) result).setAudioTrack(cursor.getString(cursor.getColumnIndex("v_audio")));
            }

            // Closed on both the found and not-found paths before returning.
            cursor.close();
            return (VideoMeta) result;
        }
    }

    public final List<PlayRecord> queryHistory(String type, long beforeId, int limit) {
        List newList = new ArrayList();
        // Pages newest-first below a cursor id: with ids 1..120, beforeId 101 and limit 50, rows
        // 100 down to 51 come back; passing the smallest id of one page as the next beforeId
        // fetches the following page.
        Cursor cursor = getDatabase().rawQuery("select * from " + type + " where _id < " + beforeId + " order by _id desc limit " +
                limit, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            PlayRecord record = new PlayRecord(cursor);
            // Records which table the row came from so deleteHistory can delete it from the same
            // table.
            record.setTag(type);
            newList.add(record);
        }

        cursor.close();
        return newList;
    }

    public final void clearVideoPositions() {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("v_position", 0.0);
        // An empty where clause applies the update to every row, so all resume positions go back
        // to 0 while durations are kept.
        db.update(PlayerDatabaseHelper.companion.getVideoTableName(), cv, "", new String[0]);
    }

    public final void insertVideo(VideoMeta bean) {
        // v_sub and v_audio are left NULL; the table has no key on v_id, so a repeated insert adds
        // a second row and findVideo reads only the first match.
        getDatabase().execSQL("insert into " + PlayerDatabaseHelper.companion.getVideoTableName() + "(v_id ,v_duration,v_position,v_width,v_height) values(?,?,?,?,?)",
                new Object[]{bean.getVideoId(), bean.getDuration(), bean.getProgress(), bean.getWidth(), bean.getHeight()});
    }

    public final void deleteHistory(PlayRecord bean) {
        // The table comes from the record's tag, and both _id and url must match for a row to go.
        getDatabase().execSQL("delete from " + bean.getTag() + " where _id=? and url=?", new Object[]{bean.getId(),
                bean.getUrl()});
    }

    public final void updateVideo(String id, Function1<? super ContentValues, Unit> putValues) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The caller's function fills the values before the update runs; a v_id with no row
        // changes nothing.
        putValues.invoke(cv);
        db.update(PlayerDatabaseHelper.companion.getVideoTableName(), cv, "v_id = ?", new String[]{id});
    }

    public final void insertHistory(String type, PlayRecord bean) {
        // Binding null to _id lets the AUTOINCREMENT key assign the next id.
        getDatabase().execSQL("insert into " + type + "(_id ,title,url,create_time) values(?,?,?,?)", new Object[]{null
                , bean.getTitle(), bean.getUrl(), bean.getCreateTime()});
    }

    public final List<PlayRecord> searchHistory(String q) {
        List df = new ArrayList();
        // Favorites are searched first, then history, each capped at 50 rows, so at most 100
        // records return, favorites ahead of history.
        Iterator iterator = CollectionsKt.listOf(new String[]{PlayerDatabaseHelper.companion.getFavoriteTableName(), PlayerDatabaseHelper
                .companion.getHistoryTableName()}).iterator();

        while (iterator.hasNext()) {
            String type = (String) iterator.next();
            Cursor cursor = getDatabase().rawQuery("select * from " + type + " where title like ? or url " +
                    "like ? order by _id desc limit 50", new String[]{"%" + q + "%", "%" + q + "%"});

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                PlayRecord record = new PlayRecord(cursor);
                record.setTag(type);
                df.add(record);
            }

            cursor.close();
        }

        return df;
    }

    public final void clearHistory() {
        // Empties only the history table; favorites are not touched.
        getDatabase().execSQL("delete from " + PlayerDatabaseHelper.companion.getHistoryTableName());
    }

    /**
     * Writes only duration and position for an existing row; a video never passed to insertVideo
     * gets nothing stored.
     */
    public final void updateVideoProgress(VideoMeta bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("v_duration", bean.getDuration());
        cv.put("v_position", bean.getProgress());
        db.update(PlayerDatabaseHelper.companion.getVideoTableName(), cv, "v_id = ?", new String[]{bean.getVideoId()});
    }

    private PlayerDao() {
    }

    /**
     * Zero-argument Kotlin function object used as the initializer of databaseLazy; super(0)
     * declares that arity.
     */
    static final class DatabaseProvider extends Lambda<SQLiteDatabase> implements Function0<SQLiteDatabase> {
        public static final PlayerDao.DatabaseProvider instance = new PlayerDao.DatabaseProvider();

        DatabaseProvider() {
            super(0);
        }

        @Override
        public final SQLiteDatabase invoke() {
            return PlayerDao.getHelper(PlayerDao.instance).getWritableDatabase();
        }
    }
}
