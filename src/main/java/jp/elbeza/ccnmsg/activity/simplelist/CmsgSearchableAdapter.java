/*
 * Base for the list adapters here, holding a search string and a profile-popup listener that
 * subclasses read while binding rows. Subclasses call isVisible on a row's name and hide rows that
 * fail.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.widget.BaseAdapter;

import jp.elbeza.ccnmsg.activity.dialog.CmsgProfilePopup;
import jp.elbeza.ccnmsg.utility.KoreanChosungSearchUtility;

public abstract class CmsgSearchableAdapter extends BaseAdapter {

	protected String searchString;
	
    protected CmsgProfilePopup.CmsgProfileListener mProfileListener;
	
	/**
	 * Stores the filter and asks the list to rebind every row so the new filter applies; null
	 * turns filtering off.
	 */
	public void setSearchString(String text) {
		this.searchString = text;
		this.notifyDataSetChanged();
	}

	/**
	 * A null search shows everything; an empty search string also matches because every string
	 * contains "". Otherwise a plain substring test is tried before the Korean initial-consonant
	 * match, and item must be non-null.
	 */
	public boolean isVisible(String item) {
		if (this.searchString == null) {
			return true;
		}
		if (item.contains(this.searchString)) {
			return true;
		}
		if (KoreanChosungSearchUtility.matchString(item, this.searchString))
		{
			return true;
		}
		return false;
	}
	
    public void setProfileListener(CmsgProfilePopup.CmsgProfileListener aListener) {
        this.mProfileListener = aListener;
    }
}
