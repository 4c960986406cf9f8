/*
 * Shows a confirmation screen before posting to Twitter. The constructor inflates the layout,
 * scales every view from a 640-pixel design width and caches the widgets. prepare then fills the
 * text box, character counter and optional photo from a bundle shaped like the one makeBundle
 * builds. Next, prepare reads the stored OAuth token pair from preferences and starts an AsyncTask
 * that calls verifyCredentials off the main thread and then, back on it, shows or hides the
 * account's name and @screen name. A text watcher keeps the counter and the send button's tag in
 * step with the typed text, and the change button opens a notification dialog through the owner
 * activity.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * ツイッター確認画面の表示クラス
 *
 */
public class TwitterConfirmDialog extends AbstractCommonDialog {

	
	/**
	 * つぶやくのつぶやき内容
	 */
	public static final String DATA_KEY_S_TWITTER_TXT = "twitter_txt";
	/**
	 * つぶやくのつぶやき時の周辺写真
	 */
	public static final String DATA_KEY_S_TWITTER_IMG = "twitter_img";
	
	
	/**
	 * Text and image path taken from the bundle in prepare; both stay empty when the bundle lacks
	 * them.
	 */
	private String 	_tweenTxt = "";
	private String	_tweenPicStr = "";
	
	// ボタン
	private Button			_btnSend 	= null;
	// テキスト
	private EditText 		_evText  	= null;
	private ImageView 		_ivImg		= null;
	private TextView 		_tvCnt  	= null;
	private TextView 		_tvTwitterName 	= null;
	private TextView 		_tvTwitterScreenName= null;	
	/**
	 * Field initializers run before the constructor body, so this factor is ready when the
	 * constructor calls fitLayout; a 720-pixel-wide screen gives 1.125.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	
	/**
	 * Filled from preferences by twitterCommitTween and read by the background task when it builds
	 * the access token.
	 */
	private String twitterTokenStr = "";
	private String twitterTokenSecStr = "";

	
	public TwitterConfirmDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_twitter_confirm);
		registerButtons(R.id.i_btn_cancel, R.id.i_btn_send);
		// HWの戻るボタンのリファレンス
		setBackbuttonRefButton(R.id.i_btn_cancel);
		// fitLayout also looks up the widget fields, so it must run here before prepare touches
		// _evText, _tvCnt or _btnSend.
		fitLayout();
		
		findViewById(R.id.i_btn_change).setOnClickListener(changeButtonListener);
	}
	
	
	@Override
	public void prepare(Bundle bundle) {
		// With no bundle, prepare returns before the parent's prepare, so no text, image or
		// account lookup is set up.
		if (bundle == null){
			return;
		}
		super.prepare(bundle);
		
		// On each edit the counter shows the new length and the send button's tag takes the full
		// text, so the tag always carries what would be sent.
		_evText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > -1) {
					_tvCnt.setText("" + s.length());
					_btnSend.setTag(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		
		// The watcher is already registered, so setText below also passes through it; the counter
		// is made visible only on this path and otherwise keeps its layout default.
		if (!TextUtils.isEmpty(bundle.getString(DATA_KEY_S_TWITTER_TXT))) {
			_tweenTxt = bundle.getString(DATA_KEY_S_TWITTER_TXT);
			_evText.setText(_tweenTxt);
			_tvCnt.setVisibility(View.VISIBLE);
			_tvCnt.setText("" + _tweenTxt.length());
			_btnSend.setTag(_tweenTxt);
		}
		
		// image
		if (!TextUtils.isEmpty(bundle.getString(DATA_KEY_S_TWITTER_IMG))) {
			_tweenPicStr = bundle.getString(DATA_KEY_S_TWITTER_IMG);
			File f = new File(_tweenPicStr);
			if (f.exists()) {
				_ivImg.setVisibility(View.VISIBLE);
				try {
					FileInputStream fi  = new FileInputStream(f);
					Bitmap bmp = BitmapFactory.decodeStream(fi);
					_ivImg.setImageBitmap(bmp);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					_ivImg.setVisibility(View.GONE);
				}
			} else {
				_ivImg.setVisibility(View.GONE);
			}
		}
		
		// Runs on every prepare that got a bundle, so each showing starts its own account lookup.
		twitterCommitTween();		
	}
	
	
	/**
	 * ボンドルを作成
	 * @param twitterTxt
	 * @param twitterImage
	 * @param userData
	 * @return
	 */
	public static Bundle makeBundle(String twitterTxt, String twitterImage, int userData) {
		// Uses the same keys prepare reads back, plus userData stored under "userdata".
		Bundle bundle = new Bundle();
		bundle.putString(DATA_KEY_S_TWITTER_TXT, twitterTxt);
		bundle.putString(DATA_KEY_S_TWITTER_IMG, twitterImage);
		bundle.putInt("userdata", userData);
		return bundle;
	}
	
	/**
	 * Builds a notification bundle from the change-account strings and asks the owner activity to
	 * show it; the call is skipped while that activity is finishing.
	 */
	private View.OnClickListener changeButtonListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_twitter_change_account),
                                                                  getString(R.string.m_twitter_change_account),
                                                                  2,
                                                                  48781, 0);
	    	
	    	if(!getOwnerActivity().isFinishing()) {
	    		getOwnerActivity().showDialog(58764, bundle);	
	    	}
	    }
	};
	
	
	/**
	 * ダイアログサイズ調整.<br>
	 */
	private void fitLayout(){
		
		// Both width and height are scaled by the width factor; the height starts from the screen
		// height minus 120 design pixels.
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_lay_bg_full),
				(int)(640 * mFactorSW),
				(int)((PC_Variables.getDisplayMetrics(null).screenHeight-120) * mFactorSW)
		);
		
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_lay_bg),
				-100000,
				(int)(120 * mFactorSW),
				-100000,
				-100000,
				(int)(581*mFactorSW),
				(int)(441 * mFactorSW)
	    );
		
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_cancel),
				(int) (3 * mFactorSW),
				(int) (18 * mFactorSW),
	            (int) (200 * mFactorSW),
	            (int) (60 * mFactorSW)
	    );
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_send),
				(int) (430 * mFactorSW),
				(int) (18 * mFactorSW),
				(int) (80 * mFactorSW),
				(int) (60 * mFactorSW)
	    );
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_change),
				(int) (500 * mFactorSW),
				(int) (380 * mFactorSW),
				(int) (51 * mFactorSW),
				(int) (50 * mFactorSW)
	    );
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_lay_content),
				(int) (11 * mFactorSW),
				(int) (102 * mFactorSW),
				(int) (552 *mFactorSW),
				(int) (226 * mFactorSW)
		);
		
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR, 
				findViewById(R.id.i_twitter_txt),
				(int) (412 * mFactorSW),
				(int) (226 * mFactorSW)
		);
		
		// Widget lookups happen here rather than in prepare, which is why the constructor must
		// call fitLayout before any text or image is set.
		_btnSend = (Button) findViewById(R.id.i_btn_send);
		_evText = (EditText) findViewById(R.id.i_twitter_txt);
		_ivImg  = (ImageView) findViewById(R.id.i_twitter_img);
		_tvCnt  = (TextView) findViewById(R.id.i_twitter_cnt);		
		_tvTwitterName = (TextView) findViewById(R.id.i_twitter_username);
		_tvTwitterScreenName = (TextView)findViewById(R.id.i_twitter_screenname);	
		
		// Sizes are in raw pixels scaled from the design; on a 720-pixel-wide screen 28 becomes 31
		// after truncation.
		_evText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
		_tvCnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
		_tvTwitterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
		_tvTwitterScreenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));	
		
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR, 
				findViewById(R.id.i_twitter_img),
				(int) (140 * mFactorSW),
				(int) (250 * mFactorSW)
		);
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_twitter_cnt),
	            (int)(20*mFactorSW),
	            (int)(330*mFactorSW),
				(int)(60*mFactorSW),
				(int)(30 * mFactorSW)
		);
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_twitter_username),
	            (int)(20 * mFactorSW),
	            (int)(376 * mFactorSW),
				(int)(400 * mFactorSW),
				(int)(30 * mFactorSW)
		);
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_twitter_screenname),
				(int)(20 * mFactorSW),
				(int)(403 * mFactorSW),
				(int)(400 * mFactorSW),
				(int)(30 * mFactorSW)
		);
	}
	
	
	@Override
	public void finalize() {
		// Runs the parent's finalize first, then hides the soft keyboard tied to the text box's
		// window, but only when the input method is currently taking text.
		super.finalize();
		InputMethodManager imm = (InputMethodManager) JNIInterface.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText()) {
        	imm.hideSoftInputFromWindow(_evText.getWindowToken(), 0);
        }
	}
	
	/**
	 * 保存済みのトークンを読み込み、ユーザ名を取得する
	 */
	public void twitterCommitTween() {
		// Both tokens default to empty when nothing was saved; the lookup then leaves user null
		// through its exception path, and the name views are hidden.
		twitterTokenStr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_str", "");
		twitterTokenSecStr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_sec_str", "");
		
		new TwitterGetUserName().execute();
	}
	
	//------------------------------------------------------------------
	// ユーザ名を取る
	//------------------------------------------------------------------
	public class TwitterGetUserName extends AsyncTask<String, Void, String> {
		/**
		 * Written on the background thread and read in onPostExecute on the main thread; null
		 * means the lookup threw or never ran.
		 */
		User user 			= null;
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				Twitter twitter 		= new TwitterFactory().getInstance();	
				
				AccessToken accessToken = new AccessToken(twitterTokenStr, twitterTokenSecStr);
				// The consumer key and secret come from string resources; the access token is the
				// pair loaded in twitterCommitTween.
				twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
				twitter.setOAuthAccessToken(accessToken);
					
				
				user = twitter.verifyCredentials();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    // The returned string is not used; the outcome travels through the user field.
		    return "";
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (user != null) {
				DebugManager.printLog("twitter", "999999 user name :" + user.getName());
				DebugManager.printLog("twitter", "999999 user getScreenName :" + user.getScreenName());
				
				// The views are checked for null before use; when user is present both become
				// visible, and the screen name gets an @ prefix.
				if (_tvTwitterName != null) {
					_tvTwitterName.setVisibility(View.VISIBLE);
					_tvTwitterName.setText(user.getName());
				}
				
				if(_tvTwitterScreenName != null) {
					_tvTwitterScreenName.setVisibility(View.VISIBLE);
					_tvTwitterScreenName.setText("@" + user.getScreenName());
				}
			} else {
				// On failure both name views are hidden rather than left showing an earlier
				// account.
				if (_tvTwitterName != null) {
					_tvTwitterName.setVisibility(View.GONE);
				}
				if (_tvTwitterScreenName != null) {
					_tvTwitterScreenName.setVisibility(View.GONE);
				}
			}
			
		}	
	}
}
