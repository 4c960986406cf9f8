/*
 * Lets the user write the message sent with a friend request to the user passed in the intent
 * extra "ba_user_info", and sends it. onCreate scales the layout from a 640-pixel-wide design,
 * offers to reuse the last message that was sent, and caps input at 100 characters. The send
 * button checks that the text is not blank and opens a confirm dialog. handlePopupButtons then
 * either refuses the send on a modified device or calls FriendThread.request. On success it saves
 * the message, notifies the native side through JNIInterface, and shows a dialog whose
 * confirmation returns RESULT_OK. Each dialog carries a request id that comes back as req_id in
 * handlePopupButtons, which routes the result.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.cocos2dx.lib.Cocos2dxHelper;

/* *****************************************************************
 * InputFollowMessageActivity
 ***************************************************************** */

public class InputFollowMessageActivity extends AbstractSubActivity {
    private static final String TAG = InputFollowMessageActivity.class.getSimpleName();

    // -------------------------------------------------------------------
    // Public Constants
    // -------------------------------------------------------------------
    /** フレンドリクエスト送信のレスポンス. */
    public static final int REQ_SEND_REQUEST = 1;
    /** フレンドリクエストで前回メッセージ利用のレスポンス. */
    public static final int REQ_USE_LAST_FRIEND_REQUEST_MSG = 4;
    /** フレンドリクエスト送信確定レスポンス. */
    public static final int REQ_CONFIRMED = 3;

    // -------------------------------------------------------------------
    // Private Variables
    // -------------------------------------------------------------------
    // inner vars
    private LinearLayout ll;
    /**
     * Scratch references that fitLayout reuses for each view it resizes, so after it runs they
     * only point at the last view of each type.
     */
    private FrameLayout fl;
    private Button btn;
    private ImageView iv;
    private TextView tv;
    private EditText et;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;

    /**
     * Comes only from the intent extra; if it is missing, onCreate stops right after
     * setContentView, so no scaling, receiver name, saved-message offer or length filter is
     * applied.
     */
    private FriendM.FriendItem friend;
    /**
     * Ratio of the real screen width to the 640-pixel design width, for example 1080 / 640 =
     * 1.6875; it stays 0.0 until onCreate sets it.
     */
    private double SCR_WIDTH = 0.0;
    
    // 前回のフレンドリクエストのメッセージ
    private String _lastRequestMessage;

    // -------------------------------------------------------------------
    // Public Functions
    // -------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // この画面のレイアウト
        setContentView(R.layout.scr_act_input_follow_message);
        // intentからフレンド情報取得
        Bundle bundle = getIntent().getExtras();
        if(bundle == null) return;

        friend = (FriendM.FriendItem)bundle.getSerializable("ba_user_info");
        if(friend == null) return;

        // for resolve scale
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640d;

        // Must run after SCR_WIDTH is computed, or every size would be multiplied by 0.0 and
        // collapse to 0.
        this.fitLayout();

        // フレンドの名前を表示
        ((TextView)findViewById(R.id.i_txt_receiver)).setText(getString(R.string.f_receiver, friend.nickname));

        // フォローメッセージ
        et = (EditText)findViewById(R.id.i_edt_input);
        // Reads the same key that is written after a successful send, with "" as the default, so
        // an empty value means there is nothing to offer.
        _lastRequestMessage = Cocos2dxHelper.getStringForKey("KEY_LAST_FRIEND_REQUEST_MSG", "");
        if(!"".equals(_lastRequestMessage)) {
            // アラート表示
            Bundle data = new Bundle();
            // The request id REQ_USE_LAST_FRIEND_REQUEST_MSG brings the user's choice back to
            // handlePopupButtons, which fills in the saved text only on the positive button.
            data = NotificationDialog.makeBundle("", this.getString(R.string.use_last_friend_request_msg_confirm), 2, InputFollowMessageActivity.REQ_USE_LAST_FRIEND_REQUEST_MSG);
            if( !this.isFinishing()){
                this.showDialog(58764, data);
            }
        }

        // 文字数制限
        InputFilter[] fArray = new InputFilter[1];
        // LengthFilter caps the input at 100 characters; the send path adds no length check of its
        // own.
        fArray[0] = new InputFilter.LengthFilter(100);
        et.setFilters(fArray);
    }

    /**
     * Each size is a 640-wide design pixel value multiplied by SCR_WIDTH and truncated by the int
     * cast. Each LayoutParams is cast to the type of its parent layout, so moving a view to
     * another parent type in the XML would throw ClassCastException here.
     */
    private void fitLayout() {
        // タイトル
        fl = (FrameLayout)findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        // For example, at SCR_WIDTH 1.125 (a 720-pixel screen) the 120-pixel title bar becomes 135
        // pixels tall.
        lllp.height= (int)((double)120*SCR_WIDTH);
        fl.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.title_follow);
        fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp.width=(int)((double)294*SCR_WIDTH);
        fllp.height=(int)((double)60*SCR_WIDTH);
        fllp.leftMargin=(int)((double)155*SCR_WIDTH);
        fllp.topMargin=(int)((double)7*SCR_WIDTH);
        iv.setLayoutParams(fllp);

        //戻るボタン
        btn = (Button)findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width=(int)((double)70*SCR_WIDTH);
        fllp.height=(int)((double)74*SCR_WIDTH);
        fllp.leftMargin=(int)((double)18*SCR_WIDTH);
        fllp.topMargin=(int)((double)10*SCR_WIDTH);
        btn.setLayoutParams(fllp);

        //はなすボタン
        btn = (Button)findViewById(R.id.i_btn_write);
        fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        fllp.width=(int)((double)120*SCR_WIDTH);
        fllp.height=(int)((double)78*SCR_WIDTH);
        fllp.leftMargin=(int)((double)503*SCR_WIDTH);
        fllp.topMargin=(int)((double)10*SCR_WIDTH);
        btn.setLayoutParams(fllp);

        //リスト全体外枠
        ll = (LinearLayout)findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Side and bottom margins of 15 design pixels; the top margin stays 0 so the frame sits
        // directly under the title bar.
        fllp.setMargins((int)((double)15*SCR_WIDTH), 0, (int)((double)15*SCR_WIDTH), (int)((double)15*SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // The popup frame is built from pieces: top corners are 22x22, bottom corners 22x46, and
        // edge strips get only their thin dimension here, leaving the other one to the XML.
        iv = (ImageView)findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        lllp.height=(int)((double)22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height=(int)((double)22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        lllp.height=(int)((double)22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        lllp.height=(int)((double)46*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height=(int)((double)46*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)22*SCR_WIDTH);
        lllp.height=(int)((double)46*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        //@*-タイトル-*
        tv = (TextView)findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width=(int)((double)560*SCR_WIDTH);
        lllp.height=(int)((double)68*SCR_WIDTH);
        lllp.setMargins((int)((double)40*SCR_WIDTH), (int)((double)25*SCR_WIDTH), (int)((double)40*SCR_WIDTH), 0);
        tv.setLayoutParams(lllp);
        // Text size is given in raw pixels from the same ratio, so it tracks screen width rather
        // than the user's font scale; 34 × 1.6875 = 57.375 becomes 57.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)34*SCR_WIDTH));
        tv.setText(R.string.l_input_follow_message);

        //@*-あてさき-*
        tv = (TextView)findViewById(R.id.i_txt_receiver);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width=(int)((double)560*SCR_WIDTH);
        lllp.height=(int)((double)50*SCR_WIDTH);
        lllp.setMargins((int)((double)40*SCR_WIDTH), (int)((double)17*SCR_WIDTH), (int)((double)40*SCR_WIDTH), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)34*SCR_WIDTH));
        tv.setPadding((int)((double)20*SCR_WIDTH), 0, (int)((double)20*SCR_WIDTH), 0);

        //@*-入力域全体-*
        fl = (FrameLayout)findViewById(R.id.lay_content);
        lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lllp.setMargins((int)((double)40*SCR_WIDTH), (int)((double)7*SCR_WIDTH), (int)((double)40*SCR_WIDTH), 0);
        fl.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_content_top);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)561*SCR_WIDTH);
        lllp.height=(int)((double)23*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_content_mid);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)561*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_content_bottom);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width=(int)((double)561*SCR_WIDTH);
        lllp.height=(int)((double)24*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        //@*-入力枠-*
        et = (EditText)findViewById(R.id.i_edt_input);
        // The edit text gets scaled padding and text size only; its width comes from the
        // surrounding content frame.
        et.setPadding((int)((double)10*SCR_WIDTH), (int)((double)10*SCR_WIDTH), (int)((double)10*SCR_WIDTH), (int)((double)10*SCR_WIDTH));
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)30*SCR_WIDTH));

        //@*-注意事項-*
        tv = (TextView)findViewById(R.id.input_intro);
        // The bottom margin of 47 design pixels leaves space below the note at the end of the list
        // frame.
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width=(int)((double)560*SCR_WIDTH);
        lllp.height=(int)((double)50*SCR_WIDTH);
        lllp.setMargins((int)((double)40*SCR_WIDTH), (int)((double)7*SCR_WIDTH), (int)((double)40*SCR_WIDTH), (int)((double)47*SCR_WIDTH));
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)17*SCR_WIDTH));
    }

    // =====================================================
    // ANDROID EVENT
    // =====================================================
    @Override
    protected void onStart() {
        // These lifecycle overrides only call the parent, so behaviour is the same as in
        // AbstractSubActivity.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    // =====================================================
    // INTERFACE IMPLEMENTATION
    // =====================================================
    @Override
    public void handleButtons(View v) {
        // Both buttons fall through to super.handleButtons afterwards, including after the early
        // return's dialog is shown? No: the blank-text branch returns before reaching super.
        if(v.getId() == R.id.i_btn_write) {
            String text = ((EditText)findViewById(R.id.i_edt_input)).getText().toString();
            // スペースのみは不可
            if(TextUtils.isEmpty( StringUtil.trimOnlySpace(text) )) {
                // Every showDialog in this class is guarded by isFinishing so that no dialog is
                // opened on an activity that is closing.
                if ( isFinishing() == false ) {
                    showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_cant_empty_request_message)));
                }
                return;
            } else {
                // 送信
                Bundle data = new Bundle();
                // Only the confirm dialog is opened here; the actual send waits for its positive
                // button, reported under REQ_SEND_REQUEST. The friend is also placed in the bundle
                // as "userdata2".
                data = NotificationDialog.makeBundle(this.getString(R.string.l_send_friend_request), this.getString(R.string.f_send_friend_request, friend.nickname), 2, InputFollowMessageActivity.REQ_SEND_REQUEST);
                data.putSerializable("userdata2", friend);

                if( this.isFinishing() == false ) {
                    this.showDialog(58764, data);
                }
            }
        } else if(v.getId() == R.id.i_btn_backe) {
            // Uses the overridden onBackPressed so the soft keyboard is hidden before the screen
            // closes.
            this.onBackPressed();
        }
        // Reached for every button except blank text on the write button, which returns early.
        super.handleButtons(v);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard from the edit text's window only while the input method is accepting
        // text, then leaves the default back handling to the parent.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    /**
     * Picks one template line at random from invite_msg.txt, or uses a string resource when the
     * file gives an empty list.
     */
    private String makeRequestMessage() {
        // テンプレ
        ArrayList<String> messageList = ResourcesUtil.getMessageListFromFile("invite_msg.txt");
        String message = "";
        if(messageList.size() > 0) {
            Random rand = new Random();
            // nextInt(size) is always within range: with 3 templates it returns 0, 1 or 2.
            int i = rand.nextInt(messageList.size());
            message = messageList.get(i);
            // The regex "\\\\n" matches a literal backslash followed by n in the template text,
            // and such pairs are removed rather than turned into line breaks.
            message = message.replaceAll("\\\\n", "");
        } else {
            message = this.getString(R.string.m_default_follow_message);
        }
        return message;
    }

    @Override
    protected void handlePopupButtons(View v, int req_id, Object data) {
        switch(req_id) {
            // 前回のフォローメッセージを利用
            case REQ_USE_LAST_FRIEND_REQUEST_MSG:
            {
                if(v.getId() == R.id.i_btn_positive) {
                    // 前回メッセージを設定
                    ((EditText)findViewById(R.id.i_edt_input)).setText(_lastRequestMessage);
                }
                // On the negative button the edit text is left as it was, with no text filled in.
                break;
            }
            // 送信確定
            case REQ_SEND_REQUEST:
                DebugManager.printLog("---------------- REQ_SEND_REQUEST ---------------");
                // Only the positive button sends; any other button just closes the dialog with no
                // request.
                if(v.getId() == R.id.i_btn_positive) {
                    // 改造端末チェック
                    if(PocketColonyDirector.getInstance().isModifiedDevice() && "R".equals(getString(R.string.PHASE))){
                        // R環境では改造端末からの送信を断る
                        Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_modified_device_err));
                        // The send is refused only when the device is flagged as modified and the
                        // PHASE resource equals "R"; in any other phase it goes ahead.
                        if ( isFinishing() == false ) {
                            showDialog(58764, bundle);
                        }
                    } else {
                        //後は送信のみ
                        showLoading(true, getString(R.string.m_friend_sending_request));
                        // Reads the text when the send is confirmed, and declares it final so the
                        // anonymous listener can use it later to save it.
                        final String message = ((EditText)findViewById(R.id.i_edt_input)).getText().toString();
                        // The loading indicator shown just before this call is cleared at the top
                        // of the completion handler, whether the request succeeded or failed.
                        FriendThread.request(friend.mid, message, friend.from, new PocketColonyListener(this, false){
                            @Override
                            protected void onComplete(final JsonResultModel result, Object resultData) {
                                // All view and dialog work is posted with runOnUiThread, so it
                                // runs on the main thread whichever thread calls onComplete.
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        showLoading(false, null);
                                        Bundle bundle = null;
                                        if(result.isSuccess()){
                                            //このフレンドリクエストメッセージを前回の設定として保存
                                            Cocos2dxHelper.setStringForKey("KEY_LAST_FRIEND_REQUEST_MSG", message);
                                            // Runs only on success, after the message is saved so
                                            // the next visit to this screen can offer it again.
                                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDRECOMMEND_FROM.value(), "{\"from\":2}");
                                            // 成功
                                            bundle = NotificationDialog.makeBundle(getString(R.string.l_send_friend_request), getString(R.string.m_friend_request_sent), 1, InputFollowMessageActivity.REQ_CONFIRMED);
                                            // フレンド関係の更新をクライアントに通知する.
                                            String str_friend_request_mid = String.format("{\"mid\":%d}", friend.mid);
                                            // The payload is built with %d, so a mid of 123 gives
                                            // {"mid":123}.
                                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILEVIEW_DID_UPDATE_FRIEND_RELATIONSHIP.value(), str_friend_request_mid);
                                        } else {
                                            DebugManager.printLog("---------------- result " + " ecode = " + result.getEcode() + " message = " + result.getMessage() + " " + " ---------------");
                                            // 失敗
                                            if ( !"".equals(result.getMessage()) ) {
                                                // Shows the server's message when it is not empty;
                                                // otherwise it falls back to the generic failure
                                                // text.
                                                bundle = NotificationDialog.makeBundle(getString(R.string.l_friend_request_sent_fail), result.getMessage());
                                            } else {
                                                bundle = NotificationDialog.makeBundle(getString(R.string.l_friend_request_sent_fail), getString(R.string.m_friend_request_sent_fail));
                                            }
                                        }
                                        // The success dialog carries REQ_CONFIRMED, so closing it
                                        // reaches the branch that finishes this screen; the
                                        // failure dialogs carry no request id and leave the user
                                        // here to try again.
                                        if ( isFinishing() == false ) {
                                            showDialog(58764, bundle);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                break;

            // 申請完了
            case REQ_CONFIRMED:
                // Reached only from the success dialog; RESULT_OK tells the caller that the
                // request was sent.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        // The parent handler runs for every req_id, after this class's own handling.
        super.handlePopupButtons(v, req_id, data);
    }
}
