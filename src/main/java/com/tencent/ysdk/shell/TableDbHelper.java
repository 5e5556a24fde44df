/*
 * Opens an SQLite database whose tables are defined by DatabaseTable classes that the subclass
 * lists, each created afresh through its no-argument constructor every time it is needed. On
 * creation each table's create SQL runs, then each table's onCreate hook. onOpen compares the
 * stored version with getDbVersion: a lower stored version is upgraded one step at a time, and a
 * higher one has every row deleted and the create SQL re-run. The database getters are
 * synchronized and wait while another thread holds the database lock.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

public abstract class TableDbHelper extends SQLiteOpenHelper {

    public TableDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A class that fails to instantiate is logged and skipped, as is null or empty SQL; an execSQL
     * failure is not caught and propagates.
     */
    private void createAllTables(SQLiteDatabase db) {
        Class[] tableClasses = this.getTableClasses();
        int count = tableClasses.length;

        for (int index = 0; index < count; ++index) {
            Class table = tableClasses[index];

            String tableSQL = null;

            try {
                tableSQL = ((DatabaseTable) table.newInstance()).createTableSQL();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tableSQL != null && tableSQL.length() > 0) {
                db.execSQL(tableSQL);
            }
        }

    }

    /**
     * Deletes every row of each table with no where clause; the tables themselves are kept.
     */
    private void dropAllTables(SQLiteDatabase db) {
        Class[] tableClasses = this.getTableClasses();
        int count = tableClasses.length;

        for (int index = 0; index < count; ++index) {
            Class table = tableClasses[index];

            try {
                db.delete(((DatabaseTable) table.newInstance()).tableName(), (String) null, (String[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each class must implement DatabaseTable and have a public no-argument constructor, since it
     * is built with newInstance.
     */
    public abstract Class[] getTableClasses();

    /**
     * Target version that onOpen compares against the version stored in the database.
     */
    public abstract int getDbVersion();

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();

        // Blocks the caller, polling every 10 ms, until no other thread holds the database lock.
        while (!db.isDbLockedByCurrentThread() && db.isDbLockedByOtherThreads()) {
            SystemClock.sleep(10L);
        }

        return db;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();

        // Same 10 ms wait on another thread's lock as for reads.
        while (!db.isDbLockedByCurrentThread() && db.isDbLockedByOtherThreads()) {
            SystemClock.sleep(10L);
        }

        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createAllTables(db);
        // Table hooks run only after every table has been created.
        Class[] tableClasses = this.getTableClasses();
        int count = tableClasses.length;

        for (int index = 0; index < count; ++index) {
            Class tableClass = tableClasses[index];

            try {
                DatabaseTable table = (DatabaseTable) tableClass.newInstance();
                table.onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.dropAllTables(db);
        this.createAllTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Version 0 means a database that has just been created and is left alone; e.g. stored 2
        // with target 4 calls onUpgrade(db, 2, 4).
        int oldVersion = db.getVersion();
        if (oldVersion != 0) {
            if (oldVersion < this.getDbVersion()) {
                this.onUpgrade(db, oldVersion, this.getDbVersion());
            } else if (oldVersion > this.getDbVersion()) {
                this.onDowngrade(db, oldVersion, this.getDbVersion());
            }

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With old 2 and new 4, each table runs its before hook, alter SQL and after hook for step
        // (2,3), then for (3,4). A failing statement is logged and the rest still run, while an
        // exception in a hook skips that table for that step.
        int upgradeTo = oldVersion + 1;

        // step through each version, altering every table one version at a time
        while (upgradeTo <= newVersion) {
            Class[] tableClasses = this.getTableClasses();
            int count = tableClasses.length;

            for (int index = 0; index < count; ++index) {
                Class table = tableClasses[index];

                try {
                    DatabaseTable t = (DatabaseTable) table.newInstance();
                    t.beforeTableAlter(oldVersion, upgradeTo, db);
                    String[] alterSQL = t.getAlterSQL(oldVersion, upgradeTo);
                    if (alterSQL != null) {
                        for (int idx = 0; idx < alterSQL.length; ++idx) {
                            try {
                                db.execSQL(alterSQL[idx]);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    t.afterTableAlter(oldVersion, upgradeTo, db);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ++oldVersion;
            ++upgradeTo;
        }

    }
}
