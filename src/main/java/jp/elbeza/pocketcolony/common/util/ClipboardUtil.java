/*
 * Replaces whatever the clipboard held with one plain-text item labelled "text"; the context is
 * only used to look up the clipboard service.
 */
package jp.elbeza.pocketcolony.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

	/**
	 * Puts text on the system clipboard as plain text.
	 */
	public static void setText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
