/*
 * Runs the popup that composes a new diary entry or edits an existing one: a text box with a
 * 200-character counter, an eight-choice emotion picker, and send and delete buttons. The setters
 * must be called before initScreen, because initView reads articleNo, frameId and bodyText to
 * prefill the screen. Sending passes from onSendButton either straight to sendDiary or through an
 * asynchronous JNI capture that returns in onByteBufferFromJNI, then to saveDiaryPhoto, then to
 * sendDiary. The send* fields carry the computed values across that gap. Results of sending and
 * deleting come back through onRequestUiAction, which clears the loading state and leaves the
 * screen on success.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDiaryUIHandler extends AbstractBaseUIHandler implements TextWatcher {

    /**
     * Indexed by emotion type 0 to 7 and kept parallel with emotionIcons, so index i selects icon
     * i and this pose together, and its frame id is i + 1.
     */
    private final String[] emotionActions = {"pose/POSE_10", "pose/POSE_16", "pose/POSE_9", "pose/POSE_13", "pose/POSE_14", "pose/POSE_12", "pose/POSE_15", "pose/POSE_11"};
    private final int[] emotionIcons = {R.drawable.icon_emo_1, R.drawable.icon_emo_2, R.drawable.icon_emo_3,
                                        R.drawable.icon_emo_4, R.drawable.icon_emo_5, R.drawable.icon_emo_6,
                                        R.drawable.icon_emo_7, R.drawable.icon_emo_8};

    /**
     * Drives only the counter display: the counter may go negative, and the send button's state
     * depends only on whether the text is empty.
     */
    private final int MAX_MESSAGE_LENGTH = 200;
    private EditText messageEditText;
    private Button sendButton;
    private Button deleteButton;
    private TextView countTextView;
    /**
     * Zero means a new entry. Any other value means editing, which switches the send button art,
     * shows the delete button, and allows sending frame id 0 for "frame unchanged".
     */
    private int articleNo = 0;
    private String bodyText = "";
    /**
     * Frame id of the entry being edited. 1 is the default, and initView applies no emotion for
     * it; other values must be 2 to 8 so that frameId - 1 stays inside the eight-entry arrays.
     */
    private int frameId = 1;
    private String framePath = "";
    /**
     * Current picker choice, kept as emotionType + 1 by setEmotionType, and compared against
     * frameId in onSendButton to detect a change.
     */
    private int selectedFrameId = 1;
    /**
     * Computed in onSendButton and kept in fields so that saveDiaryPhoto can still use them after
     * the asynchronous capture returns.
     */
    private int sendFrameId;
    private String sendFramePath;
    private String sendBodyText;
    private byte[] thumbBytes;
    public static final double FONT_RATE = 0.039;       // フォントサイズをスクリーンのサイズから比率でサイズを決めるための比率

    /**
     * Also registered again in onResume, so the listener is in place both at construction and
     * after the screen resumes.
     */
    EditDiaryUIHandler() {
        registerLayerActionListener();
    }

    public void setUIKbMode(int mode) {}

    @Override
    public View getView() {
        // Inflated once and cached, so fitLayout's pixel sizing also runs only on the first call.
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.pop_edit_diary, new FrameLayout(mActivity));
            mMyScreen.setBackgroundColor(Color.argb(255, 238, 218, 216));
            fitLayout();
        }
        return mMyScreen;
    }

    /**
     *  シーンのオンスタート
     *  @param bundle Bundle
     */
    @Override
    public void initScreen(Bundle bundle) {
        // initView uses the values given to the setters, so those setters must run before this
        // call.
        initView();
        mActivity.enableUI(true);
    }

    public void setArticleNo(int articleNo) {
        this.articleNo = articleNo;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    /**
     *  シーンのオンストップ
     */
    @Override
    public void finalizeScreen() {
        // Releases the background bitmap and view references when the scene stops.
        ViewUnbindHelper.recycleBitmapFromBackground(mActivity, R.id.i_bg_view);
        ViewUnbindHelper.unbindReferences(mActivity, R.id.i_lay_background);
    }


    /**
     *  View初期設定
     */
    private void initView() {
        messageEditText = (EditText) findViewById(R.id.comment_edit_text);
        messageEditText.addTextChangedListener(this);
        countTextView = (TextView) findViewById(R.id.counter_text_view);
        // Starts at the full limit; setting bodyText below fires onTextChanged, which replaces
        // this value.
        countTextView.setText(String.valueOf(MAX_MESSAGE_LENGTH));
        sendButton = (Button) findViewById(R.id.send_button);
        // Edit mode: the send button gets the update artwork and the delete button is shown. In a
        // new entry deleteButton stays null.
        if (articleNo != 0) {
            if (Util.hasJellyBean()) {
                sendButton.setBackground(getDrawable(R.drawable.diary_update_btn));
            } else {
                sendButton.setBackgroundDrawable(getDrawable(R.drawable.diary_update_btn));
            }
            deleteButton = (Button) findViewById(R.id.delete_button);
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Send starts disabled; the selected state is the look used for disabled here, and
        // onTextChanged reverses both as soon as there is text.
        sendButton.setClickable(false);
        sendButton.setSelected(true);

        int emotionType;
        // Restores the saved emotion. For example, frameId 4 gives emotionType 3, which shows
        // icon_emo_4, plays pose POSE_13 and sets selectedFrameId back to 4, so an unchanged edit
        // still compares equal.
        if (frameId != 1) {
            emotionType = frameId - 1;

            setEmotionType(emotionType);
        }
        // setText triggers onTextChanged, so the counter and send button match the prefilled text.
        if (!bodyText.equals("")) {
            messageEditText.setText(bodyText);
        }
    }

    private void fitLayout() {
        float rate;
        // Scales a 640-pixel-wide design to the real screen width. For example, on a 1080-pixel
        // screen rate is 1.6875, so the 616-wide background becomes (int)1039.5 = 1039 px.
        rate = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640f;

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_edit_diary), (int)(616 * rate), (int)(476 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_edit_diary), (int)(12 * rate), (int)(12 * rate), (int)(12 * rate), (int)(0 * rate));

        int width = (int)(124 * rate);
        int height = (int)(78 * rate);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.cancel_button), width, height);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.cancel_button), (int)(20 * rate), (int)(20 * rate), (int)(20 * rate), (int)(20 * rate));

        ((TextView)findViewById(R.id.compose_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.emotion_button), (int)(64 * rate), (int)(64 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.emotion_button), (int)(20 * rate), (int)(27 * rate), (int)(10 * rate), (int)(27 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.emotion_icon), (int)(54 * rate), (int)(54 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.emotion_icon), (int)(25 * rate), (int)(31 * rate), (int)(10 * rate), (int)(27 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.send_button), width, height);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.send_button), (int)(10 * rate), (int)(20 * rate), (int)(20 * rate), (int)(20 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.comment_edit_text), (int)(538 * rate), (int)(266 * rate));
        // The top margin of 4 is raw pixels and does not scale with rate.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.comment_edit_text), (int)(30 * rate), 4, (int)(30 * rate), (int)(20 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bottom_menu_layout), (int)(560 * rate), (int)(64 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bottom_menu_layout), (int)(60 * rate), 0, (int)(60 * rate), 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.delete_button), (int)(64 * rate), (int)(64 * rate));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.counter_text_view), (int)(200 * rate), (int)(64 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.counter_text_view), 0, (int)(10 * rate), 0, 0);

        ((TextView)findViewById(R.id.counter_text_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * rate));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.emotion_ui), (int)(10 * rate), (int)(110 * rate), 0, 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_emo2), (int)(22 * rate), (int)(22 * rate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_emo2), (int)(410 * rate), 0, 0, 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_emo1), (int)(620 * rate), (int)(70 * rate));

        // Every emotion picker button shares this size. Only the first one has a larger left
        // margin, 20 rather than 8, so the row starts inset.
        int emoW = (int)(66 * rate);
        int emoH = (int)(62 * rate);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button1), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button1), (int)(20 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button2), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button2), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button3), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button3), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button4), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button4), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button5), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button5), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button6), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button6), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button7), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button7), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button8), emoW, emoH);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.emotion_button8), (int)(8 * rate), (int)(4 * rate), 0, (int)(4 * rate));

    }

    @Override
    public void onResume() {
        // Registers the listener again before the base resume logic runs.
        registerLayerActionListener();
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean handleButtons(View view) {
        // ボタンが押された時の効果音を再生
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

        // Every case except cancel goes on to super.handleButtons. Cancel returns the result of
        // onBackPressed, which is always true.
        switch (view.getId()) {
            case R.id.send_button:
                onSendButton();
                break;
            case R.id.delete_button:
                onDeleteButton();
                break;
            case R.id.cancel_button:
                return onBackPressed();
            case R.id.emotion_button:
                LinearLayout emotionUI = (LinearLayout) findViewById(R.id.emotion_ui);
                // A toggle: only INVISIBLE opens the picker, and any other visibility hides it.
                if (emotionUI.getVisibility() == View.INVISIBLE) {
                    setVisibleEmotionUI(true);
                } else {
                    setVisibleEmotionUI(false);
                }
                break;
            // Each picker button closes the picker and applies its zero-based emotion index, which
            // becomes frame id index + 1.
            case R.id.emotion_button1:
                setVisibleEmotionUI(false);
                setEmotionType(0);
                break;
            case R.id.emotion_button2:
                setVisibleEmotionUI(false);
                setEmotionType(1);
                break;
            case R.id.emotion_button3:
                setVisibleEmotionUI(false);
                setEmotionType(2);
                break;
            case R.id.emotion_button4:
                setVisibleEmotionUI(false);
                setEmotionType(3);
                break;
            case R.id.emotion_button5:
                setVisibleEmotionUI(false);
                setEmotionType(4);
                break;
            case R.id.emotion_button6:
                setVisibleEmotionUI(false);
                setEmotionType(5);
                break;
            case R.id.emotion_button7:
                setVisibleEmotionUI(false);
                setEmotionType(6);
                break;
            case R.id.emotion_button8:
                setVisibleEmotionUI(false);
                setEmotionType(7);
                break;
            default:
                break;
        }

        return super.handleButtons(view);
    }

    private void onSendButton() {
        // The UI is locked from here on, so every path below must either call setLoding(false) or
        // end in a callback that does.
        setLoding(true);

        // Frame id 0 with an empty path means "frame unchanged" and is used only when editing with
        // the same emotion. A new entry always sends selectedFrameId, which is at least 1, so it
        // always goes through the capture path.
        if (frameId == selectedFrameId && articleNo != 0) {
            sendFrameId = 0;
            sendFramePath = "";
        } else {
            sendFrameId = selectedFrameId;
            sendFramePath = framePath;
        }

        // The cast relies on the EditText's text being a SpannableStringBuilder.
        SpannableStringBuilder sb = (SpannableStringBuilder) messageEditText.getText();
        // Text identical to the stored body is sent as an empty string, the same no-change marker
        // used for the frame.
        if (sb.toString().equals(bodyText)) {
            sendBodyText = "";
        } else {
            sendBodyText = sb.toString();
        }

        // 変更なし
        if (sendBodyText.equals("") && sendFrameId == 0) {
            // Reached only when editing with neither the text nor the emotion changed; the lock is
            // released and a notice is shown.
            setLoding(false);
            String title = getString(R.string.l_confirm);
            String str = getString(R.string.m_no_modification);
            Bundle bundle = NotificationDialog.makeBundle(title, str);
            showDialog(58764, bundle);

            return;
        }

        // With frame 0 the entry is sent at once with an empty path. Any other frame first needs a
        // portrait capture, whose bytes return in onByteBufferFromJNI.
        if (sendFrameId == 0) {
            sendDiary(sendBodyText, articleNo, sendFrameId, sendFramePath);
        } else {
            // キャプチャを要求し、結果は BYTE_BUFFER_FROM_JNI.BBFJ_THUMB_CAPTURE_COMPLETE で受け取る
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_PORTRAIT_FOR_DIARY.value(), "{\"data\":{\"frameid\":" + sendFrameId + "}}");
        }

    }

    private void onDeleteButton() {

        // Tag "delete_diary" is the one handlePopupButtons acts on; "cancel" falls through to the
        // base class.
        String[] buttonNames = new String[2];
        buttonNames[0] = getString(R.string.l_yes);
        buttonNames[1] = getString(R.string.l_no);

        String[] buttonTags = new String[2];
        buttonTags[0] = "delete_diary";
        buttonTags[1] = "cancel";

        String str = getString(R.string.diary_delete_confirm);

        String title = "";
        Bundle bundle = NotificationVariableDialog.makeBundle(title, str);
        bundle.putStringArray("buttonNames", buttonNames);
        bundle.putStringArray("buttonTags", buttonTags);
        // This userdata value is how handlePopupButtons recognises the delete confirmation.
        bundle.putInt("userdata", 37754);
        bundle.putInt("backbuttonIndex", buttonTags.length);
        showDialog(58783, bundle);
    }


    // ポップアップ/ ボタンが押された時の共通処理
    @Override
    public boolean handlePopupButtons(View button, int userData, Object customData) {
        // Only the delete confirmation's "delete_diary" button is handled here; everything else,
        // including this dialog's cancel, goes to the base class.
        if (userData == 37754 ) {
            String tag = (String) button.getTag();
            if (tag != null && !tag.equals("")) {
                if (tag.equals("delete_diary")) {
                    // The lock stays on until the ON_DELETE_DIARY result arrives in
                    // onRequestUiAction.
                    setLoding(true);
                    // 日記削除を実行
                    String sb = "{\"data\":{\"ano\":" +  articleNo + "}}";
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.DELETE_DIARY.value() , sb);
                    return true;
                }
            }
        }
        // 基底クラスを呼び出す
        return super.handlePopupButtons(button, userData, customData);
    }

    /**
     *  送信メッセージ送信ロード(Loading表示、シーンのbackバタン)
     *  @param loading Loading表示フラグ
     */
    private void setLoding(boolean loading) {
        // Input lock and loading indicator are always switched together, so one call both locks
        // and shows, or unlocks and hides.
        if (loading) {
            // シーンのbackバタン
            mActivity.enableUI(false);
            // Loading表示
            showLoading(true, "");
        } else {
            // シーンのbackバタン
            mActivity.enableUI(true);
            // Loading隠す
            showLoading(false, "");
        }
    }

    /**
     *
     * @param bodytext bodytext
     * @param articleno articleno
     * @param frameid frameid
     * @param path path
     */
    private void sendDiary(String bodytext, int articleno, int frameid, String path) {
        DiarySendData sendData = new DiarySendData();
        sendData.bodytext = bodytext;
        sendData.articleno = articleno;
        sendData.frameid = frameid;
        // Only the last path segment is sent. With limit 0, trailing empty strings are dropped:
        // "a/b/c.jpg" gives "c.jpg", "dir/" gives "dir", and "" gives "".
        String[] pathSplit = path.split("/", 0);
        sendData.framepath = pathSplit[pathSplit.length -1];
        String formStr = PocketColonyDirector.getInstance().makeStringWithObjValue(sendData);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SEND_DIARY.value(), formStr);
    }

    /**
     * 感情選択UIの表示切替
     * @param isVisible Visibleフラグ
     */
    private void setVisibleEmotionUI(boolean isVisible) {
        LinearLayout emotionUI = (LinearLayout) findViewById(R.id.emotion_ui);
        if (isVisible) {
            emotionUI.setVisibility(View.VISIBLE);
        } else {
            emotionUI.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 感情変更
     * @param emotionType emotionType
     */
    private void setEmotionType(int emotionType) {
        // 表情変更Icon変更
        ImageView emotionIcon;
        emotionIcon = (ImageView) findViewById(R.id.emotion_icon);
        // emotionType must be 0 to 7 to index both arrays.
        emotionIcon.setImageDrawable(getDrawable(emotionIcons[emotionType]));

        // 実際のキャラクタ動作
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POSE.value(), emotionActions[emotionType]);
        // Picker index 0 yields frame 1, the same value as the default frame, which initView
        // leaves unapplied.
        selectedFrameId = (emotionType + 1);
    }

    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI fromType, byte[] recvBuffer, int length, int p1, int p2) {

        // Only the capture result is handled; other buffer types are ignored.
        switch (fromType) {
            case BBFJ_THUMB_CAPTURE_COMPLETE:
                // The buffer is accepted only when its array length equals the reported length. On
                // failure the lock release and dialog are posted to the UI thread.
                if (recvBuffer != null && recvBuffer.length == length) {
                    saveDiaryPhoto(recvBuffer);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoding(false);
                            String title = getString(R.string.l_modification_fail);
                            String str = getString(R.string.m_modification_fail);
                            Bundle bundle = NotificationDialog.makeBundle(title, str);
                            showDialog(58764, bundle);
                        }
                    });
                }
                break;
        }
    }


    // 日記送信・削除の結果を処理する
    @Override
    protected synchronized void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID task, Object... param) {
        // Every branch clears the loading lock before parsing, so a malformed reply cannot leave
        // the screen locked.
        JSONObject jo;
        switch (task) {
            case ON_SENT_DIARY:
                try {
                    setLoding(false);
                    String str = (String) param[0];
                    jo = new JSONObject(str);

                    boolean flg = jo.getBoolean("success");
                    // On success the screen closes through onBackPressed.
                    if (flg) {
                        //　日記送信成功
                        onBackPressed();
                    } else {
                        // 更新の場合
                        if (jo.getBoolean("update")) {
                            //　update失敗
                            String title = getString(R.string.l_modification_fail);
                            String message = getString(R.string.l_fail_update_diary);
                            Bundle bundle = NotificationDialog.makeBundle(title, message);
                            showDialog(58764, bundle);
                        } else {
                            // 新規失敗
                            String title = getString(R.string.l_modification_fail);
                            String message = getString(R.string.l_fail_post_diary);
                            Bundle bundle = NotificationDialog.makeBundle(title, message);
                            showDialog(58764, bundle);
                        }
                    }
                } catch (JSONException e) {
                    // 失敗

                    String title = getString(R.string.l_modification_fail);
                    String message = getString(R.string.l_fail_post_diary);
                    Bundle bundle = NotificationDialog.makeBundle(title, message);
                    showDialog(58764, bundle);

                    e.printStackTrace();
                }
                break;
            case ON_DELETE_DIARY:
                try {
                    setLoding(false);
                    // param[0] is expected to be the JSON reply string, holding at least
                    // "success".
                    String str = (String) param[0];
                    jo = new JSONObject(str);
                    boolean flg = jo.getBoolean("success");
                    if (flg) {
                        //　日記削除成功
                        onBackPressed();
                    } else {

                        // delete失敗
                        String title = getString(R.string.l_deletediary_fail);
                        String message = getString(R.string.l_fail_delete_diary);
                        Bundle bundle = NotificationDialog.makeBundle(title, message);
                        showDialog(58764, bundle);
                    }

                } catch (JSONException e) {
                    // A malformed delete reply shows no dialog; the lock was already released
                    // above.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 投稿画像の保存
     *
     * @param imageData 画像のjpegデータ
     */
    public void saveDiaryPhoto(byte[] imageData) {
        // 画像の保存
        String imagePath = UploadUtil.sendDiaryImage(PocketColonyDirector.getInstance().getServerUploadPath(),System.currentTimeMillis(), imageData);

        // A null path means the upload failed, so nothing is sent and the lock is released here.
        if (imagePath == null) {
            // 画像保存エラーのアラート
            setLoding(false);
            String title = getString(R.string.l_modification_fail);
            String str = getString(R.string.m_modification_fail);
            Bundle bundle = NotificationDialog.makeBundle(title, str);
            showDialog(58764, bundle);

        } else {
            // Uses the values saved in onSendButton; sendDiary keeps only the last segment of
            // imagePath.
            sendDiary(sendBodyText, articleNo, sendFrameId, imagePath);
        }

    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before leaving; returning true marks the back action as consumed.
        hide_keyboard(mActivity);
        goBackScreen();
        return true;
    }


    /**
     * Fields carried by sendDiary, which passes the object to makeStringWithObjValue to build the
     * string for SEND_DIARY.
     */
    public class DiarySendData {
        public String bodytext;
        public int articleno;
        public int frameid;
        public String framepath;
    }


    // テキスト変更リスナーメソッド
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Remaining characters. For example, 205 characters gives -5, which is shown in the error
        // colour.
        int cnt = MAX_MESSAGE_LENGTH - s.length();
        int color;
        if (cnt < 0) {
            color = R.color.onetoonetalk_text_counter_error;
        } else {
            color = R.color.onetoonetalk_text_counter;
        }
        countTextView.setTextColor(mActivity.getResources().getColor(color));
        countTextView.setText(String.valueOf(cnt));

        // Only emptiness controls the send button; going over the limit leaves it enabled.
        if (s.length() == 0) {
            sendButton.setClickable(false);
            sendButton.setSelected(true);
        } else {
            sendButton.setClickable(true);
            sendButton.setSelected(false);
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

}
