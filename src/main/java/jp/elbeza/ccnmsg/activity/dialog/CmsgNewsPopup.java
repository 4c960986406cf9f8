/*
 * Shows one news item as a popup: a title, plus content loaded into a WebView either from a URL or
 * as inline HTML. The item arrives as NewsData under the "ba_news_meta" argument. onCreateView
 * inflates the layout and attaches one shared click handler by walking the view tree, and
 * onActivityCreated then fills in the content through myView. Only the two close buttons dismiss
 * it.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.ccnmsg.service.setting.NewsData;
import jp.elbeza.pocketcolony.R;

/**
 * お知らせのポップアップ
 */
public class CmsgNewsPopup extends DialogFragment {
	/**
	 * The root inflated in onCreateView; onActivityCreated uses it to find the web view and title.
	 */
	private View myView = null;

	public CmsgNewsPopup() {
	}

	/**
	 * Shared by every clickable view found by registerButtons; only the two close ids act, and
	 * other clicks are ignored.
	 */
	private View.OnClickListener buttonHandler = new View.OnClickListener() {

		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.i_btn_close:
			case R.id.i_btn_close2:
				dismiss();
				break;
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// For prevent title panel creation
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		myView = inflater.inflate(R.layout.pop_n_news, null);
		registerButtons((ViewGroup) myView);

		// Touches outside do not dismiss the popup, so the close buttons are the on-screen way
		// out.
		getDialog().setCanceledOnTouchOutside(false);

		return myView;
	}

	/**
	 * @brief ボタンなどの反応
	 */
	protected void registerButtons(final ViewGroup rootParent) {
		// Walks the tree depth-first. Buttons, image buttons and radio buttons get the handler. A
		// FrameLayout with an id gets it and is also descended into, and other groups are only
		// descended into. All remaining views are skipped.
		int childCount = rootParent.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = rootParent.getChildAt(i);

			if ((child instanceof Button) || (child instanceof ImageButton)
					|| (child instanceof RadioButton)) {
				child.setOnClickListener(buttonHandler);
			} else if (child instanceof ViewGroup) {
				if ((child instanceof FrameLayout)
						&& (child.getId() != View.NO_ID)) {
					child.setOnClickListener(buttonHandler);
				}
				registerButtons((ViewGroup) child);
			}
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// コンテンツのセット
		final Bundle args = getArguments();
		// Without arguments, both the web view and the title stay empty.
		if (args == null) {
			return;
		}
		final NewsData newsMeta = (NewsData) args.get("ba_news_meta");

		final String content_str = newsMeta.contents;
		WebView content = (WebView) myView.findViewById(R.id.i_web_content);
		WebSettings content_settings = content.getSettings();
		content_settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		content_settings.setDefaultTextEncodingName("UTF-8");
		// A value that begins with "http", including one that begins with "https", is loaded as a
		// URL. Anything else, such as "<p>Hi</p>", is rendered as inline HTML.
		if (content_str.startsWith("http")) {
			content.loadUrl(content_str);
		} else {
			// The charset is given in the MIME type, so the encoding argument is left null.
			content.loadData(content_str, "text/html; charset=UTF-8", null);
		}

		// --- タイトルセット
		((TextView) myView.findViewById(R.id.i_txt_news_title))
				.setText(newsMeta.title);
	}
}
