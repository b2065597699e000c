/*
 * Opens the player's database file at schema version 2 and creates the video, history and favorite
 * tables on a fresh install. Upgrades run, for each version step, the statement list stored for
 * that step. One helper is shared process-wide, made on first request by Companion.getOrCreate
 * under a lock on the class object. Table names live in static fields and are read through static
 * getters and matching companion forwards.
 */
package com.selrano.android.amazeplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Reflection;

public final class PlayerDatabaseHelper extends SQLiteOpenHelper {
    private static PlayerDatabaseHelper instance;
    public static final Companion companion = new Companion();

    private static String videoTableName = "video_info_bean";
    private static String historyTableName = "web_view_history";
    private static String favoriteTableName = "web_view_favorite";
    private static String databaseName = "amaze_play3.db";
    /**
     * The three CREATE strings are built from the static table names when each helper is
     * constructed.
     */
    private final String createVideoTableSql = "CREATE TABLE IF NOT EXISTS " + videoTableName + " (v_id varchar,v_duration real,v_position real,v_width integer,v_height integer,v_sub text,v_audio text);";
    private final String createHistoryTableSql = "CREATE TABLE IF NOT EXISTS " + historyTableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,title varchar,url varchar,create_time long);";
    private final String createFavoriteTableSql = "CREATE TABLE IF NOT EXISTS " + favoriteTableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,title varchar,url varchar,create_time long);";
    // statements to run when upgrading from version (index + 1)
    private final String[][] upgradeStatements = new String[][]{
            new String[]{createFavoriteTableSql, createHistoryTableSql}
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created together only when the file is new; existing files go
        // through onUpgrade instead.
        db.execSQL(createVideoTableSql);
        db.execSQL(createHistoryTableSql);
        db.execSQL(createFavoriteTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step from oldVersion to newVersion runs its own list: upgrading 1 to 2 gives i = 1
        // and runs index 0, creating the favorite and history tables; IF NOT EXISTS keeps an
        // already present table from failing the step.
        for (int i = oldVersion; i < newVersion; i++) {
            for (String statement : upgradeStatements[i - 1]) {
                db.execSQL(statement);
            }
        }
    }

    public PlayerDatabaseHelper(Context context) {
        // Raising this version requires another entry in upgradeStatements, since a step from
        // version n reads index n - 1.
        super(context, databaseName, null, 2);
    }

    public static final PlayerDatabaseHelper getInstance() {
        return instance;
    }

    public static final void setInstance(PlayerDatabaseHelper helper) {
        instance = helper;
    }

    public static final String getFavoriteTableName() {
        return favoriteTableName;
    }

    public static final String getHistoryTableName() {
        return historyTableName;
    }

    public static final String getVideoTableName() {
        return videoTableName;
    }

    public static final class Companion {
        public final PlayerDatabaseHelper getInstance() {
            return instance;
        }

        /**
         * Double-checked creation: the unlocked check skips the lock once an instance exists, and
         * the second check inside the lock lets only one of two racing threads construct the
         * helper.
         */
        public final PlayerDatabaseHelper getOrCreate(Context context) {
            if (getInstance() == null) {
                synchronized (Reflection.getOrCreateKotlinClass(PlayerDatabaseHelper.class)) {
                    PlayerDatabaseHelper helper = PlayerDatabaseHelper.companion.getInstance();
                    if (helper == null) {
                        PlayerDatabaseHelper.companion.setInstance(new PlayerDatabaseHelper(context));
                    }
                }
            }

            return getInstance();
        }

        public final void setInstance(PlayerDatabaseHelper helper) {
            PlayerDatabaseHelper.instance = helper;
        }

        public final String getFavoriteTableName() {
            return PlayerDatabaseHelper.getFavoriteTableName();
        }

        public final String getHistoryTableName() {
            return PlayerDatabaseHelper.getHistoryTableName();
        }

        public final String getVideoTableName() {
            return PlayerDatabaseHelper.getVideoTableName();
        }

        private Companion() {
        }
    }
}
