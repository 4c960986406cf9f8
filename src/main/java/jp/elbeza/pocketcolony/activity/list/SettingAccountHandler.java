/*
 * Drives an account settings screen that registers or changes an email-and-password login, or
 * links and unlinks a Google sign-in. initList disables Save and calls _getAccountInfo, whose
 * server reply picks one of three layouts and only then attaches editWatcher, so each later
 * keystroke reruns _checkSaveButtonEnable, which mirrors the branches of _save. _save sends a
 * registration request or calls updateAccount, _updateEmail or _updatePassword. Google linking
 * runs signIn, onActivityResult, handleSignInResult and updateAccountToGoogle, while unlinking
 * goes through a confirm popup to onGoogleAccountOut. Each of these requests, on success, replaces
 * the shared mAccAcountInfoM, resets newaccount and hands login data to AppHelper.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.AppHelper;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

/**
 * Passes itself as the connection-failure listener to enableAutoManage in signIn.
 */
public class SettingAccountHandler extends AbstractBaseListUIHandler implements GoogleApiClient.OnConnectionFailedListener {
    public static final int FONT_SIZE = 25;
    /**
     * Profile values that handleSignInResult copies from the signed-in Google account, each mapped
     * from null to an empty string; only email and idToken are sent on, through
     * updateAccountToGoogle.
     */
    String email;
    String name;
    String id;
    String idToken;
    String accessToken;
    /**
     * Email field plus two password fields; _save requires the two passwords to be equal and sends
     * the value of etpass02EditTxt, while the minimum length of four is checked on both.
     */
    private EditText etmailEditTxt;
    private EditText etpass01EditTxt;
    private EditText etpass02EditTxt;
    private FrameLayout body;
    private Button btnSave;
    /**
     * Account state from the server, null until _getAccountInfo succeeds and replaced by every
     * later successful request. handleButtons and checkChanged test it for null, and editWatcher
     * is attached only after a successful load, so it is set whenever the change-path checks read
     * its loginid from the watcher.
     */
    private SettingM.AcountInfoResultData mAccAcountInfoM;
    /**
     * True when the loaded account has neither an email login nor a Google link, or after a Google
     * unlink succeeds; it selects the registration checks in _checkSaveButtonEnable and _save, and
     * makes checkChanged compare the email field with an empty string.
     */
    private boolean newaccount;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Joins newaccount in selecting the registration checks; the shown code sets it only to false.
     */
    private boolean openid_account = false;
    /**
     * Request code for the Google sign-in intent; onActivityResult handles only results carrying
     * this code.
     */
    private static final int REQUEST_CODE_SIGN_IN = 100;

    private GoogleApiClient.OnConnectionFailedListener failedListener;

    @Override
    public Bitmap getTitleBitmap() {
        // Decodes the title image from resources on each call; nothing is cached here.
        return BitmapFactory.decodeResource(getResources(),  R.drawable.title_account_regist);
    }

    /**
     * Only the body carries content; the header, top, bottom and footer hooks all return null.
     */
    @Override
    public View getHeader() { return null; }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBottom() { return null; }

    @Override
    public View getFooter() {
        return null;
    }

    /**
     * EditText 에 Null or Empty String 을 체크하여
     * Save button 의 상태를 설정.
     */
    private void _checkSaveButtonEnable() {
        // Sets Save's enabled state from the current fields using the same branch tests as _save,
        // minus the password-match test. The email and the confirmation are trimmed before
        // testing, while the first password is measured untrimmed on the registration path.
        String primary_txt = etmailEditTxt.getText().toString().trim();
        String secondary_txt = etpass02EditTxt.getText().toString().trim();
        // 신규 계정 또는  open-id 계정로그인일 경우.
        if (newaccount || openid_account) {
            //Saving 조건은 여기 추가 순수 ID , 순수PW 가입시.
            if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt)) {
                btnSave.setEnabled(false);
                return;
            }
            if (etpass01EditTxt.getText().toString().length() < 4
                    || secondary_txt.length() < 4) {
                btnSave.setEnabled(false);
                return;
            }

            btnSave.setEnabled(true);
        } else {
            // Existing email account: the typed email is compared with the stored loginid, and the
            // password fields decide which of three edits is under way: email plus password, email
            // only (first password blank after trimming), or password only (email unchanged, both
            // passwords non-blank).
            if (!TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 &&
                    etpass02EditTxt.getText().toString().trim().length() > 0) {
                //Saving 조건은 여기 추가 순수 ID 변경.
                if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt)) {
                    btnSave.setEnabled(false);
                    return;
                }
                if (etpass01EditTxt.getText().toString().length() < 4
                        || etpass02EditTxt.getText().toString().length() < 4) {
                    btnSave.setEnabled(false);
                    return;
                }

                btnSave.setEnabled(true);
            } else if (!TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() == 0) {
                // Email-only change: the confirmation field is not looked at, so only the email
                // format decides.
                if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt)) {
                    btnSave.setEnabled(false);
                    return;
                }

                btnSave.setEnabled(true);
            } else if (TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 &&
                    etpass02EditTxt.getText().toString().trim().length() > 0) {
                //Saving 조건은 여기 추가 순수 PW 변경.
                if (etpass01EditTxt.getText().toString().length() < 4
                        || etpass02EditTxt.getText().toString().length() < 4) {
                    btnSave.setEnabled(false);
                    return;
                }

                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }
    }

    /**
     * Only onTextChanged acts, rerunning _checkSaveButtonEnable after every edit of any of the
     * three fields, including setText calls made by the request callbacks once the watcher is
     * attached.
     */
    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            _checkSaveButtonEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Builds the form and scales each size by mFactorSW; with mFactorSW 1.5 the fields are 84 ×
     * 1.5 = 126 px tall and text is 25 × 1.5 = 37.5, cut to 37 px by the int cast.
     */
    @Override
    public View getBody(View view) {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        // Inflating against a temporary FrameLayout with attachToRoot false gives the root its
        // layout parameters from XML without attaching it anywhere; the caller receives body.
        body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_account, new FrameLayout(getBaseContext()), false);
        etmailEditTxt = (EditText) body.findViewById(R.id.et_mail);
        etpass01EditTxt = (EditText) body.findViewById(R.id.et_pass01);
        etpass02EditTxt = (EditText) body.findViewById(R.id.et_pass02);

        int etTxt_H = (int) (84.0 * mFactorSW);
        int etFont_S = (int) (25.0 * mFactorSW);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, etmailEditTxt, etTxt_H);
        etmailEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, etpass01EditTxt, etTxt_H);
        etpass01EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, etpass02EditTxt, etTxt_H);
        etpass02EditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);

        ((TextView)body.findViewById(R.id.tv_email_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);
        ((TextView)body.findViewById(R.id.tv_password_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);
        ((TextView)body.findViewById(R.id.tv_account_set)).setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);

        btnSave = (Button) body.findViewById(R.id.i_btn_save);
        // Save is placed with the base values 166, 10, 308 and 90, each scaled by mFactorSW like
        // the fields above.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, btnSave, (int) (166.0 * mFactorSW),
                (int) (10.0 * mFactorSW),
                (int) (308.0 * mFactorSW),
                (int) (90.0 * mFactorSW));
        // google Account
        ((TextView)body.findViewById(R.id.i_txt_google_account_logined)).setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);
        TextView messageText = (TextView)body.findViewById(R.id.i_txt_google_account_message);
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,  messageText, (int) (580.0 * mFactorSW));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etFont_S);

        // Slides this screen in from the right; onBackPressed and popup 37685 leave with the
        // reverse slide.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        //Create Custom Filter TextView Character Count
        InputFilter[] CustomFilters = new InputFilter[1];
        // setFilters replaces whatever filters the layout gave the email field with this single
        // StringUtil filter built with the limit 100; the password fields are left as inflated.
        CustomFilters[0] = StringUtil.getTextViewCheckLengthFilter(getActivity(), 100); //Input Data Length Limit
        etmailEditTxt.setFilters(CustomFilters);


        return body;
    }

    @Override
    public void finalize()
    {
    }

    /**
     * Save starts disabled because no watcher is attached yet; it can only be enabled after
     * _getAccountInfo has loaded the account and attached editWatcher.
     */
    @Override
    public void initList(ListView list, Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        btnSave.setEnabled(false);
        _getAccountInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Save goes to _save; the Google button acts only once the account is loaded. Returns false in
     * every case.
     */
    @Override
    public boolean handleButtons(View v) {
        if (v.getId() == R.id.i_btn_save) {
            _save();
        } else
        if (v.getId() == R.id.i_btn_google_account) {

            if(mAccAcountInfoM != null) {
                // A linked Google account asks for confirmation under popup value 37736, which
                // handlePopupButtons answers by calling onGoogleAccountOut; with no account of
                // either kind signIn starts Google linking, and an email account makes the button
                // do nothing.
                if (mAccAcountInfoM.hasGoogleAccountSet()) {
                    Bundle bundle = NotificationDialog.makeBundle("",
                            getString(R.string.m_setting_account_google_out_confirm),
                            2,
                            37736);
                    showDialog(58764, bundle);
                }
                else
                if (!mAccAcountInfoM.hasAccountSet()) {
                    signIn();
                }
            }
        }
        return false;
    }

    /**
     * Builds a new sign-in client on each press and launches the sign-in screen; any exception
     * from building or launching is only printed and the screen stays as it was.
     */
    public void signIn() {
        DebugManager.printLog("GoogleActivityFragment: signIn");

        try {
            // Requests an ID token for the client_id string resource plus the email address;
            // handleSignInResult later sends both to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.client_id))
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client to the hosting activity's lifecycle; if that
            // activity is not a FragmentActivity the cast throws and the catch below prints the
            // trace.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage((FragmentActivity) getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            DebugManager.printLog("GoogleActivityFragment: onCreate");
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The outcome comes back through onActivityResult under REQUEST_CODE_SIGN_IN.
            this.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsaved edits raise popup 37676, whose positive button handlePopupButtons turns into hiding
     * the keyboard and closeActivity; otherwise the screen closes at once. Always reports the
     * press as handled.
     */
    @Override
    public boolean onClosePressed() {
        if (checkChanged()) {
            Bundle bundle = NotificationDialog.makeBundle("",getString(R.string.m_account_did_not_save),
                    2, 37676);
            showDialog(58764, bundle);
        } else {
            _hideInput();
            closeActivity();
        }
        return true;
    }

    /**
     * Same guard as onClosePressed but with popup 37685, and leaving with finish and the reverse
     * slide, both here and in the popup's positive path.
     */
    @Override
    public boolean onBackPressed() {
        if (checkChanged()) {
            Bundle bundle = NotificationDialog.makeBundle("",getString(R.string.m_account_did_not_save),
                    2, 37685);
            showDialog(58764, bundle);
        } else {
            _hideInput();
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        return true;
    }

    /**
     * Header save does exactly what the Save button does.
     */
    @Override
    public boolean onSavePressed() {
        _save();
        return true;
    }

    /**
     * Handles only the positive button of the three confirm popups raised by this class; the
     * negative button leaves the screen as it is. Popup 37737 hides the loading indicator
     * whichever button was pressed.
     */
    @Override
    public boolean handlePopupButtons(View v, int popupId, Object obj) {
        if (popupId == 37676) {
            if (v.getId() == R.id.i_btn_positive) {
                _hideInput();
                closeActivity();
            }
        } else if (popupId == 37685) {
            if (v.getId() == R.id.i_btn_positive) {
                _hideInput();
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else if (popupId == 37736) {
            if (v.getId() == R.id.i_btn_positive) {
                // call Google Account Out
                onGoogleAccountOut();
            }
        }else if (popupId == 37737) {
            showLoading(false, "");
        }
        // Every popup, handled here or not, is also passed to the base class, whose answer is
        // returned.
        return super.handlePopupButtons(v, popupId, obj);
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {

    }

    // /////////////////////////////////
    // Private Method
    // /////////////////////////////////

    private boolean checkChanged() {
        // Reports unsaved edits for the close and back prompts: false before the account loads,
        // false for a Google-linked account, otherwise true when the untrimmed email differs from
        // loginid or either password is non-blank.
        if (mAccAcountInfoM != null){
            if(mAccAcountInfoM.hasGoogleAccountSet()){
                return false;
            } else {
                if(etmailEditTxt != null && etmailEditTxt.getText() != null && mAccAcountInfoM != null && etpass01EditTxt != null && etpass02EditTxt != null) {
                    // A new account starts with an empty field, so an untouched form counts as
                    // unchanged.
                    String loginid = newaccount == true ? "" : mAccAcountInfoM.loginid;
                    String mail = etmailEditTxt.getText().toString();

                    String pass1 = etpass01EditTxt.getText().toString();
                    String pass2 = etpass02EditTxt.getText().toString();
                    int pass1Len = pass1.trim().length();
                    int pass2Len = pass2.trim().length();
                    boolean isChanged = !TextUtils.equals(mail, loginid) || pass1Len > 0 || pass2Len > 0;
                    return isChanged;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Hides the soft keyboard from each of the three fields' windows, but only while the input
     * method is accepting text.
     */
    private void _hideInput() {
        InputMethodManager inpMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inpMgr != null && inpMgr.isAcceptingText()) {
            inpMgr.hideSoftInputFromWindow(etmailEditTxt.getWindowToken(), 0);
            inpMgr.hideSoftInputFromWindow(etpass01EditTxt.getWindowToken(), 0);
            inpMgr.hideSoftInputFromWindow(etpass02EditTxt.getWindowToken(), 0);
        }
    }

    /**
     * Validates the form and sends the matching request. The loading indicator is shown right
     * after the request is handed to SettingThread, and each callback hides it before anything
     * else.
     */
    private void _save(){
        DebugManager.printLog(">>>>> onSave");
        String primary_txt = etmailEditTxt.getText().toString().trim();
        String secondary_txt = etpass02EditTxt.getText().toString().trim();
        String pass01_txt = etpass01EditTxt.getText().toString().trim();
        // Runs before the branch split, so a mismatch is reported on every path, even an
        // email-only change; two blank fields compare equal and pass.
        if (!pass01_txt.equals(secondary_txt)) {
            showDialog(58764,
                    NotificationDialog.makeBundle(getString(R.string.l_error),
                            getString(R.string.l_setting_account_pass06), 1));
            return;
        }
        // 신규계정 및 현재 open-id 계정리스트인 경우
        if (newaccount || openid_account) {
            // Registration checks run in order email format, length of at least four, then match,
            // each with its own error dialog and an early return.
            if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt) ) {
                //Error - 1:Email
                showDialog(58764,
                        NotificationDialog.makeBundle(getString(R.string.l_error),
                                getString(R.string.l_setting_account_mail04), 1));
                return;
            }
            if (etpass01EditTxt.getText().toString().length() < 4
                    || secondary_txt.length() < 4) {
                //Error - 2:Password: too short
                showDialog(58764,
                        NotificationDialog.makeBundle(getString(R.string.l_error),
                                getString(R.string.l_setting_account_pass05), 1));
                return;
            }

            if (!etpass01EditTxt.getText().toString().trim().equals(secondary_txt)) {
                //Error - 3:Password: not matched
                showDialog(58764,
                        NotificationDialog.makeBundle(getString(R.string.l_error),
                                getString(R.string.l_setting_account_pass06), 1));
                return;
            }

            // The activity is captured before the request; the callback does nothing if it was
            // null, and otherwise posts its work to the UI thread because it touches views.
            final Activity activity = getActivity();
            // Sends the email and the confirmation password with the flag true; _updatePassword is
            // the only caller that passes false.
            SettingThread.setAccountInfo(primary_txt, secondary_txt, true, new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false, "");
                                if (result.success) {
                                    // Leaves registration mode and takes the returned account as
                                    // the new state, showing the server's loginid in the field.
                                    newaccount = false;
                                    mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                                    etmailEditTxt.setText(mAccAcountInfoM.loginid);

                                    // Clearing the passwords reruns the watcher: the email now
                                    // equals loginid and both passwords are blank, so Save ends up
                                    // disabled.
                                    etpass01EditTxt.setText("");
                                    etpass02EditTxt.setText("");

                                    PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                    // Stores the new login source, token and loginid together with
                                    // the director's own member id.
                                    AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());

                                    Bundle bundle = NotificationDialog
                                            .makeBundle("", getString(R.string.l_setting_account_finish),
                                                    1);
                                    String[] button_names = new String[] { getString(R.string.l_setting_finish) };
                                    bundle.putStringArray("buttonNames", button_names);
                                    showDialog(58764, bundle);

                                    // The account now has an email login, so the Google linking
                                    // section is hidden.
                                    findViewById(R.id.i_lay_google_account).setVisibility(View.GONE);

                                    // When the reply carries an amount, its paid and free parts
                                    // are reported to the native side.
                                    if (result.getAmount() != null) {
                                        JNIInterface.donaPurchased(result.getAmount().getDonapayamt(), result.getAmount().getDonafreeamt());
                                    }

                                } else {
                                    // Failure shows an error dialog built from the result and
                                    // leaves the fields as typed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDialog(58764,
                                                    NotificationDialog.makeBundle("",
                                                            ErrorMessageUtil.makeErrorMessage(result)));
                                        }
                                    });

                                }
                            }
                        });
                    }
                }
            });
            showLoading(true, "");

        } else {
            //2.변경으로 진입
            if (!TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 &&
                etpass02EditTxt.getText().toString().trim().length() > 0) {
                // Email and password both changing: an invalid email resets the field to the
                // stored loginid, and the watcher then re-evaluates Save. If none of the three
                // change cases match, _save sends nothing.
                if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt) ) {
                    // 2-1.변경,ID변경&Password변경
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_mail04), 1));
                    etmailEditTxt.setText(mAccAcountInfoM.loginid);
                    return;
                }
                if (etpass01EditTxt.getText().toString().length() < 4
                        || etpass02EditTxt.getText().toString().length() < 4) {
                    // 2-1.변경,ID변경&Password변경
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_pass05), 1));
                    return;
                }
                // This comparison uses the untrimmed texts, while the earlier check compared
                // trimmed ones.
                if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_pass06), 1));
                    return;
                }

                // Sends the new email and password together.
                updateAccount();
            } else if (!TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() == 0) {
                //2-2.변경,ID변경only
                if (primary_txt.length() < 1 || !StringUtil.isEmailValidator(primary_txt) ) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_mail04), 1));
                    etmailEditTxt.setText(mAccAcountInfoM.loginid);
                    return;
                }
                // Sends only the new email.
                _updateEmail();
            } else if (TextUtils.equals(primary_txt, mAccAcountInfoM.loginid) && etpass01EditTxt.getText().toString().trim().length() > 0 &&
                    etpass02EditTxt.getText().toString().trim().length() > 0) {
                //2-3.변경,Password변경only
                if (etpass01EditTxt.getText().toString().length() < 4
                        || etpass02EditTxt.getText().toString().length() < 4) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_pass05), 1));
                    return;
                }

                if (!etpass01EditTxt.getText().toString().equals(etpass02EditTxt.getText().toString())) {
                    showDialog(58764,
                            NotificationDialog.makeBundle(getString(R.string.l_error),
                                    getString(R.string.l_setting_account_pass06), 1));
                    return;
                }

                // Sends only the new password.
                _updatePassword();
            }
        }
    }

    /**
     * Loads the current account and shows the matching layout. If the first load fails, the model
     * stays null, so handleButtons ignores the Google button and checkChanged reports no changes.
     */
    private void _getAccountInfo() {
        // 현재 가지고 있는 계정 정보를 display 한다.
        findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
        // /////////////////////////////////////////
        // Thread 설정 시작
        // /////////////////////////////////////////
        final Activity activity = getActivity();
        SettingThread.getAccountSetting(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {
                                // Both mode flags are reset first, and only the no-account branch
                                // sets newaccount again.
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                                openid_account = false;
                                newaccount = false;

                                // 현재 계정이 있는지 체크 한다.
                                if (mAccAcountInfoM.hasAccountSet()) {
                                    // An email login takes precedence over a Google link. The
                                    // field is filled before editWatcher is attached, so loading
                                    // the text does not run _checkSaveButtonEnable and Save stays
                                    // disabled.
                                    etmailEditTxt.setText(mAccAcountInfoM.loginid);
                                    findViewById(R.id.i_lay_google_account).setVisibility(View.GONE);
                                    findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
                                } // 구글 계정이 있는지 체크한다.
                                else if (mAccAcountInfoM.hasGoogleAccountSet()) {

                                    findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);
                                    findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);
                                    findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
                                    findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);

                                    // Google-linked: the button shows the sign-out image at base
                                    // width 316.
                                    Button googleAccBtn = ((Button) findViewById(R.id.i_btn_google_account));
                                    googleAccBtn.setBackgroundResource(R.drawable.btn_googleplus_out_x);
                                    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                                            googleAccBtn,
                                            0, (int) (10.0 * mFactorSW),
                                            (int) (316.0 * mFactorSW),
                                            (int) (90.0 * mFactorSW));

                                } // 모두 없는 경우는 둘다 활성화한다.
                                else {
                                    // Neither login exists: registration mode with both sections
                                    // shown, and the button shows the register image at base width
                                    // 440.
                                    newaccount = true;
                                    findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
                                    findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);

                                    // 구글계정 등록용 버튼
                                    findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
                                    findViewById(R.id.i_lay_google_account).setVisibility(View.VISIBLE);

                                    Button googleRegBtn = ((Button) findViewById(R.id.i_btn_google_account));
                                    googleRegBtn.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
                                    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                                            googleRegBtn,
                                            0, (int) (10.0 * mFactorSW),
                                            (int) (440.0 * mFactorSW),
                                            (int) (90.0 * mFactorSW));
                                }
                                // Email EditText 변화를 체크한다.
                                etmailEditTxt.addTextChangedListener(editWatcher);
                                etpass01EditTxt.addTextChangedListener(editWatcher);
                                etpass02EditTxt.addTextChangedListener(editWatcher);
                            } else {
                                // Failure shows the server message as a toast and attaches no
                                // watcher, so Save stays disabled.
                                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        showLoading(true, "");
    }

    /**
     * Holds the trimmed email most recently sent by _updateEmail or updateAccount.
     */
    private String updatedNewEmail = null;

    private void _updateEmail() {
        updatedNewEmail = etmailEditTxt.getText().toString().trim();

        final Activity activity = getActivity();
        // Sends the new email with an empty password and the flag true.
        SettingThread.setAccountInfo(updatedNewEmail, "",true, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            // On success the field shows the server's loginid and the passwords
                            // are cleared, which makes the watcher disable Save because nothing
                            // now differs.
                            if (result.success) {
                                newaccount = false;
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                                etmailEditTxt.setText(mAccAcountInfoM.loginid);

                                etpass01EditTxt.setText("");
                                etpass02EditTxt.setText("");

                                showDialog(58764,
                                        NotificationDialog.makeBundle("",
                                                getString(R.string.l_setting_account_mail03),
                                                1));
                                PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(58764,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        showLoading(true, "");
    }

    private void _updatePassword() {
        final Activity activity = getActivity();
        // Both values are captured as final before the request, so edits made while it runs do not
        // change what the callback uses.
        final String pass01 = etpass02EditTxt.getText().toString().trim();
        final String mail = etmailEditTxt.getText().toString().trim();

        // Sends an empty email with the confirmation password and the flag false.
        SettingThread.setAccountInfo("", pass01, false, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {
                                newaccount = false;
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                                // The returned model's loginid is overwritten with the email
                                // captured before the request, and that value goes to the field
                                // and to AppHelper.
                                mAccAcountInfoM.loginid = mail;
                                etmailEditTxt.setText(mAccAcountInfoM.loginid);

                                etpass01EditTxt.setText("");
                                etpass02EditTxt.setText("");

                                PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());

                                Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_account_pass01),
                                        getString(R.string.l_setting_account_pass04),
                                        1);
                                String[] button_names = new String[] { getString(R.string.l_setting_finish) };
                                bundle.putStringArray("buttonNames", button_names);
                                showDialog(58764, bundle);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(58764,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });

                            }
                        }
                    });
                }
            }
        });
        showLoading(true, "");
    }

    private void updateAccount() {
        final Activity activity = getActivity();
        // The email and the confirmation password are sent together with the flag true.
        updatedNewEmail = etmailEditTxt.getText().toString().trim();
        String pass01 = etpass02EditTxt.getText().toString().trim();

        SettingThread.setAccountInfo(updatedNewEmail, pass01, true, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {

                                newaccount = false;
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();
                                etmailEditTxt.setText(mAccAcountInfoM.loginid);

                                etpass01EditTxt.setText("");
                                etpass02EditTxt.setText("");

                                PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());

                                Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_account_reg),
                                        getString(R.string.l_setting_account_finish01),
                                        1);
                                String[] button_names = new String[] { getString(R.string.l_setting_finish) };
                                bundle.putStringArray("buttonNames", button_names);
                                showDialog(58764, bundle);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(58764,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });


                            }
                        }
                    });
                }
            }
        });

        showLoading(true, "");
    }

    private void updateAccountToGoogle(final String email, String token) {

        final Activity activity = getActivity();

        // Sends the Google email and ID token; the server's reply decides the new account state.
        SettingThread.setGoogleAccountInfo(email, token, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                DebugManager.printObject(result, "--------- result ----------");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {

                                // On success the email and password fields are not cleared;
                                // checkChanged returns false for a Google-linked account, so any
                                // leftover text does not trigger the unsaved prompt.
                                newaccount = false;
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();

                                PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());

                                Bundle bundle = NotificationDialog.makeBundle("",
                                        getString(R.string.f_setting_account_finish_google, email),
                                        1);
                                String[] button_names = new String[] { getString(R.string.l_setting_finish) };
                                bundle.putStringArray("buttonNames", button_names);
                                showDialog(58764, bundle);

                                // Switches to the linked layout: the mail section is hidden and
                                // the button becomes sign-out at base width 316, the same layout
                                // _getAccountInfo builds.
                                findViewById(R.id.i_lay_mail_account).setVisibility(View.GONE);
                                findViewById(R.id.i_txt_google_account_logined).setVisibility(View.VISIBLE);
                                findViewById(R.id.i_txt_google_account_message).setVisibility(View.VISIBLE);

                                Button googleAccBtn = ((Button)findViewById(R.id.i_btn_google_account));
                                googleAccBtn.setBackgroundResource(R.drawable.btn_googleplus_out_x);
                                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                                        googleAccBtn,
                                        0, (int) (10.0 * mFactorSW),
                                        (int) (316.0 * mFactorSW),
                                        (int) (90.0 * mFactorSW));
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(58764,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });

                            }
                        }
                    });
                }
            }
        });
        showLoading(true, "");
    }

    /**
     * Reached only from the positive button of popup 37736. On success the screen returns to
     * registration mode.
     */
    private void onGoogleAccountOut() {
        DebugManager.printLog("--------- onGoogleAccountOut ---------");

        final Activity activity = getActivity();
        SettingThread.exitGoogleAccount(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                DebugManager.printObject(result, "--------- result ----------");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {

                                // Clearing all three fields afterwards reruns the watcher with
                                // newaccount true and an empty email, so Save ends up disabled.
                                newaccount = true;
                                mAccAcountInfoM = (SettingM.AcountInfoResultData) result.getResultData();

                                etmailEditTxt.setText("");
                                etpass01EditTxt.setText("");
                                etpass02EditTxt.setText("");

                                PocketColonyDirector pc = PocketColonyDirector.getInstance();
                                AppHelper.setLoginData(mAccAcountInfoM.idsource, mAccAcountInfoM.rtoken, mAccAcountInfoM.loginid, pc.getMyMid());

                                Bundle bundle = NotificationDialog.makeBundle("",
                                        getString(R.string.m_setting_account_google_out_complete),
                                        1);
                                showDialog(58764, bundle);

                                // Restores the no-account layout: the mail section is shown and
                                // the button returns to the register image at base width 440.
                                findViewById(R.id.i_lay_mail_account).setVisibility(View.VISIBLE);
                                findViewById(R.id.i_txt_google_account_logined).setVisibility(View.GONE);
                                findViewById(R.id.i_txt_google_account_message).setVisibility(View.GONE);

                                Button googleRegBtn = ((Button)findViewById(R.id.i_btn_google_account));
                                googleRegBtn.setBackgroundResource(R.drawable.btn_googleplus_regist_x);
                                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                                        googleRegBtn,
                                        0, (int) (10.0 * mFactorSW),
                                        (int) (440.0 * mFactorSW),
                                        (int) (90.0 * mFactorSW));

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(58764,
                                                NotificationDialog.makeBundle("",
                                                        ErrorMessageUtil.makeErrorMessage(result)));
                                    }
                                });

                            }
                        }
                    });
                }
            }
        });

        showLoading(true, "");
    }

    // GoogleSignIn Event
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class receives every result first; only the sign-in request code is handled
        // here, and false is returned in every case.
        DebugManager.printLog("------------ onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -------------");
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        return false;
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Success forwards the account to updateAccountToGoogle; any unsuccessful result clears
        // email and finishes the screen.
        DebugManager.printLog("GoogleActivityFragment handleSignInResult:" + result.isSuccess());


        if (result.isSuccess()) {
            // Signed in successfully, register the Google account.
            GoogleSignInAccount acct = result.getSignInAccount();

            // Each value the account leaves null becomes an empty string, so the fields are never
            // null after this block.
            email = acct.getEmail() == null ? "" : acct.getEmail();

            name = acct.getDisplayName() == null ? "" : acct.getDisplayName();

            id = acct.getId() == null ? "" : acct.getId();

            idToken = acct.getIdToken() == null ? "" : acct.getIdToken();

            // The server auth code is kept in accessToken but is not sent anywhere in this class.
            accessToken = acct.getServerAuthCode() == null ? "" : acct.getServerAuthCode();

            // The ID token and auth code are written to the log as asterisks; name, email and id
            // appear as they are.
            DebugManager.printLog("GoogleActivityFragment [1] Name : " + name + " | [2] Email : " + email + " | [3] id = " + id + " | [4] ID Token = *** | [5] AccessToken = ***");
            // After the null-to-empty mapping both values are non-null, so the request is always
            // sent, with empty strings if the account omitted them.
            if(email != null && idToken != null)
                updateAccountToGoogle(email, idToken);
        } else {
            // Sign-in failed, close the screen.
            email = "";
            this.finish();
        }
    }


    /**
     * Connection failures reported through enableAutoManage are received here and not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
