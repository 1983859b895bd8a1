/*
 * Base for per-table schema migration: a subclass supplies the table names to drop and its own
 * fetch and create logic. Upgrade and downgrade share one path that drops every listed table and
 * then calls onCreate to rebuild it, so existing rows are lost.
 */
package com.brirono.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbTableMigration {
    public int version;
    public String tableName;
    public String tableSql;


    /**
     * 升级或降级时要删除的表名集合
     *
     * @return
     */
    public abstract String[] getTableNames();

    public abstract void fetch(Context context, boolean isMainThread, AppConfig2 appConfig2);


    public void onCreate(SQLiteDatabase db){
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A null name array skips both the drops and onCreate; getTableNames is called twice
            // here, so it must return the same array each time.
            if (getTableNames() == null) {
                return;
            }
            String[] names = getTableNames();
            for (String name : names) {
                db.execSQL("DROP TABLE IF EXISTS " + name);
            }
            onCreate(db);
        } catch (Throwable e) {
            // LogUtil.isIgnorable always logs the error; the stack trace prints only while debug
            // logging is on.
            if (!LogUtil.isIgnorable(e)) {
                e.printStackTrace();
            }
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (getTableNames() == null) {
                return;
            }
            String[] names = getTableNames();
            for (String name : names) {
                db.execSQL("DROP TABLE IF EXISTS " + name);
            }
            onCreate(db);
        } catch (Throwable e) {
            if (!LogUtil.isIgnorable(e)) {
                e.printStackTrace();
            }
        }
    }

    public void onConfigure(CrashCallback callback) {
    }
}
