/*
 * Displays a titled web page. getLayoutResourceId names the layout, and onActivityCreated reads
 * the title and URL from the fragment arguments, shows the title, sets the WebView's default zoom
 * to FAR and loads the URL. Without arguments, nothing is loaded.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentSimpleWebView extends CmsgCommonBaseFragment {



    /**
     * Argument keys read in onActivityCreated; they match the "ba_title" and "ba_url" keys the
     * image viewer reads.
     */
    public static final String BUNDLE_ARG_S_TITLE = "ba_title";
    public static final String BUNDLE_ARG_S_URL = "ba_url";



    @Override
    protected int getLayoutResourceId() {
        return R.layout.scr_n_etc_policy;
    }

    @Override
    protected void handleButtons(View v, int state) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (bundle == null) {
            return;
        }

        TextView tv = (TextView)findViewById(R.id.i_txt_title);
        String title = bundle.getString(BUNDLE_ARG_S_TITLE);
        tv.setText(title);


        WebView webview = (WebView)findViewById(R.id.i_oth_webview);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        String url = bundle.getString(BUNDLE_ARG_S_URL);

        webview.loadUrl(url);

    }

}
