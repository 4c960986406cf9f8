/*
 * Adds a length limit to a TextView by appending an InputFilter.LengthFilter after the filters it
 * already has.
 */
package jp.elbeza.ccnmsg.utility;

import android.text.InputFilter;
import android.widget.TextView;

public class TextUtility
{
	/**
	 * Limits the text of view to maxLength characters, keeping its other input filters.
	 */
	public static void setInputLengthLimit(TextView view, int maxLength) {
		InputFilter[] current = view.getFilters();
		// Appending rather than replacing means a second call adds another LengthFilter. Both run,
		// so the smaller limit wins.
		InputFilter[] filters = new InputFilter[current.length + 1];
		System.arraycopy(current, 0, filters, 0, current.length);
		filters[current.length] = new InputFilter.LengthFilter(maxLength);
		view.setFilters(filters);
	}
}
