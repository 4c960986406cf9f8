package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;

/**
 * メッセージのWEBまたはリンク指定での遷移を制御する.
 */
public class CmsgWebDialogOpenerActivity extends AbstractActivity {

    private static final String TAG = CmsgWebDialogOpenerActivity.class.getSimpleName();

    private static final String BUNDLE_PARAM_URL = "bundle_param_url";

    /**
     * 新しいIntentの生成.
     * @param context  コンテキスト
     * @param url      遷移先URL
     * @return 生成されたIntent
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, CmsgWebDialogOpenerActivity.class);
        // If an instance already exists in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another opener.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_PARAM_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter and exit animations, so launching this opener causes no visible transition.
        overridePendingTransition(0, 0);
        
        this.registerLayerActionListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerLayerActionListener();

        Intent receivedIntent = this.getIntent();
        String url;
        if (receivedIntent == null) {
            return;
        } else {
            url = receivedIntent.getStringExtra(BUNDLE_PARAM_URL);
        }

        // Androidの外部ブラウザで開きます.
        if (url.startsWith("https://play.google.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.startActivity(intent);
            this.finish();
        } else if (url.contains("openInNewBrowser=android") || url.contains("openInNewBrowser=true") ) {
            //　外部ブラウザで開く設定.
            DebugManager.printLog("--------- openInNewBrowser=android ----------");
            if (url.startsWith("pokecolo://")) {
                InnerLinkM linkM = new InnerLinkM(url);
                HashMap param = linkM.paramhash;
                if (param.containsKey("url")) {
                    url = param.get("url").toString();
                } else if (param.containsKey("link")) {
                    url = param.get("link").toString();
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.startActivity(intent);
            finish();
        } else if (url.startsWith("pokecolo://")) {
            // The close broadcast is sent only when openInnerLink reports success, but the
            // activity finishes in either case.
            if (this.openInnerLink(url)) {
                // 内部リンクを開いたら閉じる通知を送る
                Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.close_activity");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            finish();
        } else {
            // No finish here: the activity stays alive under the dialog and ends in
            // onDismissDialog.
            this.openWebDialog(url);
        }
    }

    @Override
    public void onDismissDialog(int dlgCode) {
        super.onDismissDialog(dlgCode);
        // Finishing on dismiss ends the web dialog path, so closing the dialog also removes this
        // activity.
        finish();
    }

    @Override
    protected void handlePopupButtons(View v, int dlgCode, Object data) {
        super.handlePopupButtons(v, dlgCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
