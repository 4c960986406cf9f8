/*
 * Shows the Twitter link setting screen: a status label and one button whose drawable and action
 * follow the stored boolean preference "pk_key_setup_twitter_status". getBody builds the views and
 * reads the consumer key and secret. initList registers a local broadcast receiver for the login
 * result and refreshes the UI. The button either clears the stored tokens and flag (unlink) or
 * starts TwitterLoginActivity (link). The receiver reacts to the outcome with a refresh and a
 * notification dialog, and finalize unregisters it. TwitterLoginAsync is a separate OAuth
 * request-token path that writes the shared static _oauth and _req.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.TwitterLoginActivity;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

import twitter4j.TwitterException;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class SettingTwitterHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Base text size in pixels, scaled by mFactorSW in getBody; with a factor of 1.5 this gives
	 * (int)(1.5 * 25) = 37 px.
	 */
	private final static int FONT_SIZE = 25;
	/**
	 * Cached copy of the link flag; initUI and chkTwitterLink both reload it from preferences
	 * before use, so the stored value always decides.
	 */
	private boolean twitterStatus = false;
	private TextView tvStatus = null;
	private Button btnTwitterLink = null;

	/**
	 * Static, so one authorization and request token are shared by every instance; only
	 * TwitterLoginAsync assigns them.
	 */
	public static OAuthAuthorization _oauth;
	public static RequestToken _req;
	
	/**
	 * Filled from string resources in getBody, so TwitterLoginAsync sees usable values only after
	 * getBody has run.
	 */
	private String CONSUMER_KEY = "";
	private String CONSUMER_SECRET = "";
	
	
	@Override
	public Bitmap getTitleBitmap() {
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.twitter_bbs2_title_setting_twitter);
		return bm;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View v) {

		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		LayoutInflater lilist = LayoutInflater.from(getBaseContext());
		// The throwaway FrameLayout parent with attachToRoot false lets the layout resolve its
		// params without attaching the view; the caller places the returned view.
		FrameLayout view1 = (FrameLayout) lilist.inflate(R.layout.bdy_setting_twitter_setup, new FrameLayout(getBaseContext()), false);

		//Font size 
		double scaledDensity = mFactorSW;
		int fontsize = (int) (scaledDensity * FONT_SIZE);

		//citta title
		TextView tv = (TextView) view1.findViewById(R.id.i_txt_citta_1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				
		//status
		tvStatus = (TextView) view1.findViewById(R.id.i_txt_citta_status);
		tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		
		//btn link/unlink 
		btnTwitterLink = (Button) view1.findViewById(R.id.i_btn_twitter_link);
		// The button keeps a 356x98 base size scaled like the font; at a factor of 1.5 it becomes
		// 534x147 px.
		int btnSizeWidth = (int) (scaledDensity * 356);
		int btnSizeHeight = (int) (scaledDensity * 98);
		LayoutUtil.setSize(LayoutType.LINEAR, btnTwitterLink, btnSizeWidth, btnSizeHeight);

		btnTwitterLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chkTwitterLink();
			}
		});
		

		CONSUMER_KEY =getString(R.string.twitter_consumer_key);
		CONSUMER_SECRET =getString(R.string.twitter_consumer_secret);
		// Only whether each value is empty is logged, never the value itself.
		DebugManager.printLog("twitter", "twitter key set :" + !TextUtils.isEmpty(CONSUMER_KEY)  );	
		DebugManager.printLog("twitter", "twitter sec set :" + !TextUtils.isEmpty(CONSUMER_SECRET)  );	
		
		return view1;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(ListView listView, Bundle bundle) {
		
		//Listen for the twitter login result
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("br_twitter_push_r");
		// The action string must match what the login flow broadcasts; finalize unregisters this
		// same receiver through the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,intentFilter);
		
		//Ui init
		initUI();
		
	}

	// Broadcast receiver
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			DebugManager.printLog("twitter onReceive ... action:" + action );

			if (TextUtils.equals(action, "br_twitter_push_r")) {
				// A missing "result" extra defaults to false and is handled as a failed login.
				boolean bsucess = intent.getBooleanExtra(
						"result", false);

				DebugManager.printLog("twitter", " twitter linked status : " + bsucess );
				
				if ( bsucess ){
		 
									DebugManager.printLog("twitter", "Login ok"  );
									// The tokens are read only to log whether they are present;
									// the screen state itself comes from the status preference
									// that initUI reads.
									String tokenstr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_str" , ""   );
									String tokensecstr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_sec_str" , ""   );
			
									DebugManager.printLog("twitter", "twitter token set : " + !TextUtils.isEmpty(tokenstr)  	 );
									DebugManager.printLog("twitter", "twitter tokenSecStr set : " + !TextUtils.isEmpty(tokensecstr)  	 );
									
									//State
									initUI();
									
									Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_setting_twitter_linked));
									showDialog(58764, bundle);
									
								}else {
									DebugManager.printLog("twitter", "Login ERR"  );
									
									String tokenstr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_str" , ""   );
									String tokensecstr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_sec_str" , ""   );
			
									DebugManager.printLog("twitter", "====twitter token : after clean =====" );
									DebugManager.printLog("twitter", "twitter token set : " + !TextUtils.isEmpty(tokenstr)  	 );
									DebugManager.printLog("twitter", "twitter tokenSecStr set : " + !TextUtils.isEmpty(tokensecstr)  	 );
									DebugManager.printLog("twitter", "====twitter token : after clean done =====" );
									
									Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_setting_twitter_error));
									showDialog(58764, bundle);
									
									//Reset ui
									initUI();
			
								}
							}

				}
	};

	@Override
	public void finalize() {
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public boolean onBackPressed() {

	finish();

	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	return true;
	}
	
	private void initUI(){
		
		twitterStatus =  ResourcesUtil.loadBoolPreference("pk_key_setup_twitter_status" ,false );
		// The null checks let initUI run safely even if the views have not been assigned by
		// getBody yet, since the receiver and initList both call it.
		if ( twitterStatus ){
			//Linked
			if ( tvStatus != null ) {
				tvStatus.setVisibility(View.VISIBLE );	
			}
			
			if ( btnTwitterLink != null ){
				btnTwitterLink.setBackgroundResource(R.drawable.twitter_btn_unlink );	
				btnTwitterLink.setVisibility(View.VISIBLE );
			}
			
		}else {
			//UnLinked
			if ( tvStatus != null ){
				tvStatus.setVisibility(View.INVISIBLE);	
			}
			
			if ( btnTwitterLink != null ){
				btnTwitterLink.setBackgroundResource(R.drawable.twitter_btn_link );	
				btnTwitterLink.setVisibility(View.VISIBLE );	
			}
		}
	}
	
	
	private void chkTwitterLink(){
		
		// The choice rests on the stored preference, not on the cached field, so a change made by
		// the login flow is seen here.
		twitterStatus =  ResourcesUtil.loadBoolPreference("pk_key_setup_twitter_status" ,false );
		if ( twitterStatus ){
			
			//Unlink
			ResourcesUtil.removePreference("pk_key_twitter_token_str");
			ResourcesUtil.removePreference("pk_key_twitter_token_sec_str");
			ResourcesUtil.saveBoolPreference("pk_key_setup_twitter_status" , false );
		
			initUI();
			
			Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_setting_twitter_unlinked));
			showDialog(58764, bundle);
        
		}else {
		
			//Link
			Intent intent = new Intent( getBaseContext(), TwitterLoginActivity.class );
			// The link outcome reaches this screen through the "br_twitter_push_r" broadcast
			// handled by mBroadcastReceiver.
			startActivityForResult(	intent , 0x19);
			
		}
		
	}
	
	/**
	 * Runs the OAuth request-token step off the UI thread with twitter4j's default configuration
	 * and the consumer key and secret read in getBody. It stores the results in the static fields
	 * and opens the authorization URL through an ACTION_VIEW intent on the owner activity.
	 */
	public class TwitterLoginAsync extends AsyncTask<String, Void, String> {
		
		public Activity _owner;
		
		public TwitterLoginAsync(Activity owner) {
			_owner = owner;
	    }
    
		@Override
		protected String doInBackground(String... arg0) {
			
			try {
				Configuration configuration = ConfigurationContext.getInstance(); // default configuration
				_oauth = new OAuthAuthorization(configuration);
				
				_oauth.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				try {
					_req = _oauth.getOAuthRequestToken(getString(R.string.twitter_callback_url)+"://");
				} catch (TwitterException e) {
					 e.printStackTrace();
				}
				// If the token request above throws, the exception is printed and execution
				// continues here; any later exception is caught by the outer catch, so the task
				// still returns "".
				String authURL = _req.getAuthorizationURL();
				_owner.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(authURL)), 0);
			
			}catch (Exception ex) {
				ex.printStackTrace();
		}
		
			// The result string is always empty and onPostExecute does nothing with it, so all
			// effects come from the static fields and the started activity.
			return "";
		}

		@Override
		protected void onPostExecute(String result) { 
			
			
		}
	}
	
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID type, Object... params) {

	}

	@Override
	public boolean handleButtons(View view) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}


}
