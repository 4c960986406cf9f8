/*
 * Cursor loader whose background load returns every row of TalkListTable from getAll instead of a
 * content-provider query; TalkListFragment creates it in onCreateLoader and passes the cursor to
 * its adapter.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListTable;

/**
 * トークリストのデータを表示するローダ。
 */
public class TalkListLoader extends CursorLoader
{
	private static final String TAG = TalkListLoader.class.getSimpleName();

	public TalkListLoader( Context context ) {
		super( context );
	}

	@Override
	public Cursor loadInBackground() {
		Context context = getContext();
		TalkListTable table = new TalkListTable( context );

		Cursor c = table.getAll();

		return c;
	}
}
