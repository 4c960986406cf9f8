/*
 * Keeps FAQ entries and their categories in a local SQLite database. The constructor opens one
 * writable database that every method then shares, and the helper creates the two tables.
 * addFaqListData inserts entries one by one. For each entry, the category name is first looked up
 * or inserted to get a category row id, and that id is stored in the entry's cid. getCategoryList
 * and getFaqList read the rows back into model lists. clearFaqData drops both tables and recreates
 * them empty, and close should come last.
 */
package jp.elbeza.ccnmsg.service.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.service.setting.FaqData.FaqCategoryModel;
import jp.elbeza.ccnmsg.service.setting.FaqData.FaqModel;

public class FaqDbManager {

	private static final String DB_FILENAME = "faq.db";
	private static final String DB_TABLE_FAQ_LIST = "TblFaqList";
	private static final String DB_TABLE_FAQ_CATEGORY_LIST = "TblFaqCategoryList";
	private static final int DB_VERSION = 1;

	public static final String KEY_ID       = "_id";
	public static final String KEY_TITLE    = "title";
	public static final String KEY_CONTENT  = "content";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CID      = "cid";

	/**
	 * cid is selected here, but acquireFaqListFromCursor does not copy it into the model.
	 */
	private String[] faq_columns = {
			KEY_ID, KEY_CID, KEY_TITLE, KEY_CONTENT
	};
	
	private String[] category_columns = {
			KEY_ID, KEY_CATEGORY
	};

	private DataBaseHelper mDbHelper; // DBヘルパー
	private SQLiteDatabase mDb;     // データベース

	public FaqDbManager(Context context) {
		mDbHelper = new DataBaseHelper(context, DB_FILENAME, null, DB_VERSION);
		// On the first open this runs onCreate, or onUpgrade when DB_VERSION is above the stored
		// version. On SQLException the trace is printed and the constructor returns with no
		// database assigned.
		try {
			mDb = mDbHelper.getWritableDatabase();
		}
		catch(SQLException e) {
			e.printStackTrace();
			return;
		}
	}

	public void close() {
		// The isOpen check means a second close call does nothing.
		if (mDb.isOpen() == true) {
			mDb.close();
		}
	}

	public void clearFaqData() {
		mDb.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FAQ_CATEGORY_LIST);
		mDb.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FAQ_LIST);
		// The helper's onCreate is called directly so both tables exist again, empty and with the
		// same schema.
		mDbHelper.onCreate(mDb);
	}

	/**
	 * Returns the _id of the row whose category text equals model.category, inserting a row when
	 * none matches. It returns -1 when the database is closed or the insert fails. For example,
	 * the first entry with category "A" inserts a row and gets 1; a later "A" finds row 1 and
	 * reuses it.
	 */
	private long addFaqCategoryData(FaqModel model) {

		if (mDb.isOpen() == false) {
			return -1;
		}
				
		long cid = 0;
		
		Cursor cs = mDb.query(DB_TABLE_FAQ_CATEGORY_LIST, category_columns, KEY_CATEGORY + "=?", new String[] { String.valueOf(model.category) }, null, null, null);

		if (cs.moveToNext()) {
			cid = cs.getLong(cs.getColumnIndex(KEY_ID));
		}

		cs.close();
		
		// SQLite assigns positive ids, so a nonzero id here means an existing row is reused.
		if (cid > 0) {
			return cid;
		}

		ContentValues values = new ContentValues();
		values.put(FaqDbManager.KEY_CATEGORY, model.category);

		long ret = -1;

		mDb.beginTransaction();

		try {
			ret = mDb.insert(DB_TABLE_FAQ_CATEGORY_LIST, null, values);
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}

		return ret;
	}

	/**
	 * Stores the entry under its own faqid as _id, with cid taken from the category step. Returns
	 * true only when insert gives a positive row id; insert returns -1 on error, such as a
	 * repeated faqid.
	 */
	private boolean addFaqData(FaqModel model) {

		if (mDb.isOpen() == false) {
			return false;
		}
		
		long cid = addFaqCategoryData(model);

		ContentValues values = new ContentValues();
		values.put(FaqDbManager.KEY_ID, model.faqid);
		values.put(FaqDbManager.KEY_CID, cid);
		values.put(FaqDbManager.KEY_TITLE, model.title);
		values.put(FaqDbManager.KEY_CONTENT, model.content);

		long ret = -1;

		mDb.beginTransaction();

		try {
			ret = mDb.insert(DB_TABLE_FAQ_LIST, null, values);
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}

		return (ret > 0) ? true : false;
	}

	/**
	 * Faqモデル参照のリストをデータ追加する
	 */
	public void addFaqListData(ArrayList <FaqModel> arrModel) {
		for (FaqModel mod : arrModel) {
			// Results are ignored, so an entry that fails is skipped and the loop goes on.
			addFaqData(mod);
		}
	}
	
	/**
	 * Returns every category row, or null when the database is closed or the table is empty.
	 */
	public ArrayList<FaqCategoryModel> getCategoryList() {

		if (mDb.isOpen() == false) {
			return null;
		}

		String WHERE         = null;
		String[] WHERE_ARGS  = null;
		String GROUP_BY      = null;
		String HAVING        = null;
		String ORDER_BY      = null;
		String LIMIT         = null;

		ArrayList<FaqCategoryModel> list = null;

		// With all clauses null the whole table is read, with no ORDER BY.
		Cursor cs = mDb.query(DB_TABLE_FAQ_CATEGORY_LIST, category_columns, WHERE, WHERE_ARGS, GROUP_BY, HAVING, ORDER_BY, LIMIT);

		list = acquireCategoryListFromCursor(cs);
		
		cs.close();

		return list;
	}
	
	private ArrayList<FaqCategoryModel> acquireCategoryListFromCursor(Cursor cs) {
		ArrayList<FaqCategoryModel> list = null;

		// An empty cursor gives null rather than an empty list, so callers must check for null.
		if (cs.getCount() > 0) {

			list = new ArrayList<FaqCategoryModel>();

			int ci_id   = cs.getColumnIndex(FaqDbManager.KEY_ID);
			int ci_category   = cs.getColumnIndex(FaqDbManager.KEY_CATEGORY);

			FaqCategoryModel data = null;

			while (cs.moveToNext()) {
				data = new FaqCategoryModel();

				data.id       = cs.getLong(ci_id);
				// The category text goes into the model's title field.
				data.title = cs.getString(ci_category);

				list.add(data);
			}
		}

		return list; 
	}
	
	/**
	 * Returns entries whose cid matches the given id, taken from a category's id.
	 */
	public ArrayList<FaqModel> getFaqList(long category) {

		if (mDb.isOpen() == false) {
			return null;
		}

		// For example, category 3 gives cid='3'. The INTEGER column's affinity turns '3' into a
		// number, so it matches stored cid 3.
		String WHERE         = KEY_CID + "='" + category + "'";
		String[] WHERE_ARGS  = null;
		String GROUP_BY      = null;
		String HAVING        = null;
		String ORDER_BY      = null;
		String LIMIT         = null;

		ArrayList<FaqModel> list = null;

		Cursor cs = mDb.query(DB_TABLE_FAQ_LIST, faq_columns, WHERE, WHERE_ARGS, GROUP_BY, HAVING, ORDER_BY, LIMIT);

		list = acquireFaqListFromCursor(cs);
		
		cs.close();

		return list;
	}

	private ArrayList<FaqModel> acquireFaqListFromCursor(Cursor cs) {
		ArrayList<FaqModel> list = null;

		if (cs.getCount() > 0) {

			list = new ArrayList<FaqModel>();

			int ci_id   = cs.getColumnIndex(FaqDbManager.KEY_ID);
			int ci_title   = cs.getColumnIndex(FaqDbManager.KEY_TITLE);
			int ci_content = cs.getColumnIndex(FaqDbManager.KEY_CONTENT);

			FaqModel data = null;

			while (cs.moveToNext()) {
				data = new FaqModel();

				data.faqid       = cs.getLong(ci_id);
				data.title   = cs.getString(ci_title);
				data.content = cs.getString(ci_content);

				list.add(data);
			}
		}

		return list; 
	}

	protected class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			StringBuffer strBuffCreateTbl = new StringBuffer();

			strBuffCreateTbl.append("CREATE TABLE IF NOT EXISTS ");
			strBuffCreateTbl.append(DB_TABLE_FAQ_CATEGORY_LIST);
			strBuffCreateTbl.append(" (");
			// INTEGER PRIMARY KEY makes _id the rowid, which SQLite fills in when the insert
			// leaves it out.
			strBuffCreateTbl.append(KEY_ID  + " INTEGER PRIMARY KEY, ");
			strBuffCreateTbl.append(KEY_CATEGORY + " TEXT) ");

			db.execSQL(strBuffCreateTbl.toString());

			strBuffCreateTbl = new StringBuffer();

			strBuffCreateTbl.append("CREATE TABLE IF NOT EXISTS ");
			strBuffCreateTbl.append(DB_TABLE_FAQ_LIST);
			strBuffCreateTbl.append(" (");
			strBuffCreateTbl.append(KEY_ID  + " INTEGER PRIMARY KEY, ");
			// Because of NOT NULL, an entry with a null cid, title or content fails to insert, and
			// addFaqData returns false.
			strBuffCreateTbl.append(KEY_CID + " INTEGER NOT NULL, ");
			strBuffCreateTbl.append(KEY_TITLE   + " TEXT NOT NULL, ");
			strBuffCreateTbl.append(KEY_CONTENT   + " TEXT NOT NULL) ");

			db.execSQL(strBuffCreateTbl.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all stored rows and rebuilds empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FAQ_CATEGORY_LIST);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FAQ_LIST);
			onCreate(db);
		}
	}
}
