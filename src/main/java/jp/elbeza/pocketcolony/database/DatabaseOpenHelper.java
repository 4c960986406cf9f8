/*
 * Provides one shared SQLite helper for the "app.db" database, which holds the talk list table.
 * onCreate builds that table on a fresh install, and onUpgrade adds two integer columns when an
 * existing database is at version 1. removeDatabase empties the talk list rows through the shared
 * instance and keeps the database file.
 */
package jp.elbeza.pocketcolony.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	// ////////////////////////////////////////////////////////////////////////
	// Constants and Variables
	// ////////////////////////////////////////////////////////////////////////

	private static final String TAG = DatabaseOpenHelper.class.getSimpleName();

	private static final String DB_NAME = "app.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
	 * onUpgrade only handles oldVersion 1, so any later version needs its own branch.
	 */
	private static final int DB_VERSION = 2;

	private static DatabaseOpenHelper sInstance = null;

	/**
	 * Synchronized lazy singleton, so every caller shares one helper and the context passed by the
	 * first caller is the one kept.
	 */
	public static synchronized DatabaseOpenHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseOpenHelper(context);
		}
		return sInstance;
	}

	public static synchronized void removeDatabase(Context context) {
		TalkListTable.deleteAll(getInstance(context).getWritableDatabase());
	}

	private DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TalkListTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugManager.printLog("[database version : " + "oldVersion["
				+ oldVersion + "], newVersion[" + newVersion + "]");

		// Both ALTER statements share one try, so if the first fails the second is skipped and the
		// error is only printed.
		if (oldVersion == 1) {

			try {
				String sql1 = new StringBuilder()
						.append("ALTER TABLE ").append("talk_list")
						.append(" ADD COLUMN ").append("du")
						.append(" ")
						.append("INTEGER DEFAULT 0").toString();
				db.execSQL(sql1);
				String sql2 = new StringBuilder()
						.append("ALTER TABLE ").append("talk_list")
						.append(" ADD COLUMN ").append("eu")
						.append(" ")
						.append("INTEGER DEFAULT 0").toString();
				db.execSQL(sql2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
