/*
 * Static view helper; the limit stays on the given TextView until its max lines or ellipsize
 * setting is changed again.
 */
package jp.elbeza.pocketcolony.utility;

import android.text.TextUtils;
import android.widget.TextView;

public class ViewUtil {

	/**
	 * Shows at most maxLines lines of the text, ending with "…" when it is cut.
	 */
	public static void applyContentViewEllipsize(TextView view, int maxLines) {
		view.setMaxLines(maxLines);
		view.setEllipsize(TextUtils.TruncateAt.END);
	}
}
