/*
 * Shows a lock-screen alarm for a push with a message text and, when the push's c value starts
 * with "m." and carries an image URL, an icon downloaded from that URL. onCreate reads the
 * PushMetaData and message from the launching intent's extras, centres the inflated alarm layout
 * on a black frame, and registers a receiver that rewrites the message when a later push broadcast
 * arrives. Both paths go through updateMessageDisplay, which sets the text and may start
 * IconUpdateThread to fetch the icon off the UI thread. The icon field holds the bitmap now shown,
 * so it can be recycled when replaced and in onDestroy.
 */
package jp.elbeza.ccnmsg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import androidx.core.content.ContextCompat;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.view.CircularImageView;
import jp.elbeza.pocketcolony.Manifest;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.fcm.CustomFirebaseMessagingService;
import jp.elbeza.pocketcolony.fcm.PushMetaData;

public class CmsgPushAlarmActivity extends Activity {
    /**
     * Extra keys: the launching intent must carry PUSH_META_DATA as a Serializable PushMetaData
     * and ALARM_MESSAGE as the text to show.
     */
    public static final String PUSH_META_DATA = "meta";
    public static final String ALARM_MESSAGE = "message";

    // metaデータ
    private PushMetaData push_meta;
    // メッセージアイコン
    private Bitmap icon = null;

    // push通知でのメッセージ更新を受け取るブロードキャストレシーバー
    private final BroadcastReceiver messageUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // push_meta is overwritten before the category check, so even a broadcast that returns
            // early changes the metadata that later icon downloads read.
            push_meta = (PushMetaData) intent.getSerializableExtra(PUSH_META_DATA);

            if (push_meta != null) {
                // Only pushes whose c starts with "m." change the screen; other broadcasts return
                // here.
                if (!push_meta.c.startsWith("m.")) {
                    return;
                }

                // 内容更新
                String message = CustomFirebaseMessagingService.extractPushMessage(getBaseContext(),
                        push_meta.pattern,
                        push_meta.def_msg);
                // The text comes from extractPushMessage with the broadcast's pattern and def_msg,
                // not from an ALARM_MESSAGE extra.
                updateMessageDisplay(message);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DebugManager.logd("CmsgPushAlarmActivity... onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugManager.logd("CmsgPushAlarmActivity... onCreate");

        // パラメーターチェック
        Bundle bundle = getIntent().getExtras();
        // Returning here also skips registerReceiver, which is the case onDestroy checks for
        // before unregistering.
        if (bundle == null) {
            finish();
            return;
        }

        // レシーバの登録
        IntentFilter filter = new IntentFilter("jp.elbeza.ccnmsg.broadcast.message_add_push");
        // Not exported, so only broadcasts from this app reach the receiver. Below API 33 the
        // manifest's signature permission, which only this app holds, does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageUpdatedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageUpdatedReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }

        // 画面の設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The layout is shown at its wrap size, centred in a black frame that fills the window.
        FrameLayout fl = new FrameLayout(getBaseContext());
        fl.setBackgroundColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Inflated without a parent, so the lp passed to addView sets the view's size and gravity.
        View v = inflater.inflate(R.layout.pop_n_push_alarm_view, null);
        fl.addView(v, lp);
        setContentView(fl);

        // パラメータの取得
        push_meta = (PushMetaData) bundle.getSerializable(PUSH_META_DATA);

        // 表示文字列の決定
        String message = bundle.getString(ALARM_MESSAGE);
        // Must run after setContentView and after push_meta is read, because updateMessageDisplay
        // looks up the TextView and reads push_meta.c.
        updateMessageDisplay(message);

        //OUTの場合は表示するものを変える
        if (push_meta.c.equals("cm-out")) {
            // For a cm-out push the go button is hidden, and the service locator is marked logged
            // out as soon as this screen is created.
            v.findViewById(R.id.i_btn_go).setVisibility(View.GONE);
            //ログアウトするぞ
            CmsgServiceLocator instance = CmsgServiceLocator.getInstance();
            instance.setAsLoggedOut();
        }
    }

    private void updateMessageDisplay(String message) {
        // 表示文字列の決定
        TextView txt_message = (TextView) findViewById(R.id.i_txt_alarm_message);
        // If the text view is not found, the text is skipped but the icon check below still runs.
        if (txt_message != null) {
            txt_message.setText(message);
        }

        // メッセージアイコン取得
        if (push_meta.c.startsWith("m.") && push_meta.pimg_url != null) {
            // Each qualifying call starts a new download; several may run at once, and the last
            // one to post to the UI thread decides which icon is shown.
            IconUpdateThread thread = new IconUpdateThread();
            thread.start();
        }
    }

    /**
     * Downloads push_meta.pimg_url on a worker thread, decodes it and passes the bitmap to the UI
     * thread; IO errors and undecodable data leave the current icon in place.
     */
    private class IconUpdateThread extends Thread {
        @Override
        public void run() {
            InputStream in = null;
            try {
                // push_meta is read when the thread runs, so a receiver update before this point
                // changes the URL that is fetched.
                URL img_url = new URL(push_meta.pimg_url);
                URLConnection connection = img_url.openConnection();
                in = connection.getInputStream();
                final Bitmap new_icon = BitmapFactory.decodeStream(in);
                if (new_icon != null) {
                    // The view update and the icon swap both run on the UI thread, so icon is only
                    // written there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CircularImageView iv = (CircularImageView) findViewById(R.id.i_img_alarm_icon);
                            if (iv != null) {
                                iv.setImageBitmap(new_icon);
                                iv.setEnableCircularClipping(true);

                                // 前回のアイコンを破棄
                                if (icon != null && !icon.isRecycled()) {
                                    icon.recycle();
                                }

                                // 新しいアイコンの差し替え
                                icon = new_icon;
                            }
                        }
                    });
                }
            } catch (IOException e) {
            } finally {
                // The stream is closed whether decoding succeeded or an IOException was thrown.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered in onCreate only when the intent has extras.
        if (getIntent().getExtras() != null) {
            unregisterReceiver(messageUpdatedReceiver);
        }

        // Recycles the last icon shown and clears the field.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        icon = null;
    }

    public void handleButtons(View v) {
        // Close and go both just finish the activity; any other id does nothing.
        switch (v.getId()) {
            case R.id.i_btn_close:
                finish();
                break;

            case R.id.i_btn_go:
                finish();
                break;
        }
    }
}
