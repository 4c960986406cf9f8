/*
 * Copies a string to the system clipboard as plain text. It picks at run time between the older
 * text clipboard service and the ClipData-based one, because CLIPBOARD_SERVICE returns a different
 * manager class below API 11 than at or above it.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;

public class Clipboard
{
	private static final String TAG = Clipboard.class.getSimpleName();

	public static void copyText(Context context, String text)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			copyTextHoneycombAndOver(context, text);
		}
		else
		{
			copyTextUnderHoneycomb(context, text);
		}
	}

	@SuppressWarnings("deprecation")
	private static void copyTextUnderHoneycomb(Context context, String text)
	{
		android.text.ClipboardManager clipboardManager
				= (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

		clipboardManager.setText(text);
	}

	private static void copyTextHoneycombAndOver(Context context, String text)
	{
		android.content.ClipboardManager clipboardManager
		 		= (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData.Item item = new ClipData.Item(text);
		String[] mimeTypeArray = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		// The clip carries the fixed label "data" and a single plain-text item, so pasting apps
		// see one text entry.
		ClipData data = new ClipData("data", mimeTypeArray, item);

		clipboardManager.setPrimaryClip(data);
	}
}
