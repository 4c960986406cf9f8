/*
 * Runs an OAuth sign-in through twitter4j in two passes. With no callback URL in its intent, it
 * fetches a request token in the background and opens CustomWebViewActivity on the authorization
 * page. When it is started again with an extra URL that begins with the callback address, or
 * receives a new intent whose data starts with "pokecolotwi", it reads oauth_verifier and
 * exchanges it for an access token. The static _oauth and _req carry the consumer and request
 * token between the passes. The outcome is saved in preferences and announced by a local
 * "br_twitter_push_r" broadcast with a boolean "result".
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterLoginActivity extends AbsoluteActivity {

	/**
	 * Both start empty and are filled from string resources by _fitLayout in onCreate, before
	 * TwitterLoginAsync reads them.
	 */
	private String CONSUMER_KEY = "";
	private String CONSUMER_SECRET = "";

	/**
	 * Static so that a later instance handling the callback can reuse the authorization and
	 * request token created by an earlier one.
	 */
	public static OAuthAuthorization _oauth;
	public static RequestToken _req;
	/**
	 * Written on the background thread by TwitterGetTokenAsync and checked in its onPostExecute;
	 * it stays null if the exchange fails.
	 */
	public AccessToken token = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_twitter);
		_fitLayout();

		Intent intent = getIntent();

		// Picks the pass: a callback URL in the extra means exchange the verifier, and anything
		// else starts a new sign-in.
		if(intent != null
				&& intent.hasExtra(getString(R.string.twitter_url))
				&& intent.getStringExtra(getString(R.string.twitter_url)).startsWith(getString(R.string.twitter_callback_url))) {

			String decodedUrl = "";
			showLoading(true, "");

			String url1 = intent.getStringExtra(getString(R.string.twitter_url));

			try {
				// The extra is URL-decoded before parsing so that an encoded callback URL still
				// exposes its query parameters.
				decodedUrl = URLDecoder.decode(url1, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			Uri uri = Uri.parse(decodedUrl);

			// This is null when the URL has no oauth_verifier; it is passed on unchanged.
			String _verifier = uri.getQueryParameter("oauth_verifier");

			try {
				new TwitterGetTokenAsync(this, _verifier).execute();
			} catch(Exception e) {
				e.printStackTrace();
			}

		} else {
			_twitterLogin();
		}
	}

	@Override
	public void onBackPressed() {	
		finish();
	}

	/**
	 * Loads the consumer key and secret from resources, logging the key but only whether the
	 * secret is set.
	 */
	private void _fitLayout(){
		int screenWidth = PC_Variables.getDisplayMetrics(this).screenWidth;

		CONSUMER_KEY    = getString(R.string.twitter_consumer_key);
		CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);

		DebugManager.printLog("twitter", "twitter key :" + CONSUMER_KEY);
		DebugManager.printLog("twitter", "twitter sec :" + (CONSUMER_SECRET.isEmpty() ? "unset" : "set"));
	}

	private void _twitterLogin(){				
		new TwitterLoginAsync(this).execute();
	}

	@Override	
	protected void onNewIntent (Intent intent){

		DebugManager.printLog("twitter", "twitter onNewIntent ~~~~~~~ intent = "+ intent);
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		// A deep-link callback hands its verifier to the token exchange and returns early so the
		// cancel path below is skipped.
		if(uri != null && uri.toString().startsWith("pokecolotwi")) {
			showLoading(false, "");
			String _verifier = uri.getQueryParameter("oauth_verifier");
			try {
				new TwitterGetTokenAsync(this, _verifier).execute();
			} catch(Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// Any other new intent ends the sign-in as cancelled.
		exitTwitterLogin(false);
	}

	/**
	 * Sets the result code, broadcasts the same boolean and finishes; for example, true gives
	 * RESULT_OK and result=true.
	 */
	private void exitTwitterLogin(boolean result) {

		if(result) {
			this.setResult(RESULT_OK);
		} else {
			this.setResult(RESULT_CANCELED);
		}

		LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this.getBaseContext());
		Intent intent = new Intent("br_twitter_push_r");
		intent.putExtra("result", result);
		lm.sendBroadcast(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugManager.printLog("Twitter", " back from onActivityResult.");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugManager.printLog("Twitter", " back from onRestart.");
	}

	public class TwitterLoginAsync extends AsyncTask<String, Void, String> {

		public Activity _owner;

		public TwitterLoginAsync(Activity owner) {
			_owner = owner;
		}

		protected String doInBackground(String... onParams) {

			try {

				Configuration conf = ConfigurationContext.getInstance();

				_oauth = new OAuthAuthorization(conf);
				_oauth.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

				try {
					// The callback is the resource string plus "://", which is the prefix that
					// onCreate checks before exchanging the verifier.
					_req = _oauth.getOAuthRequestToken(getString(R.string.twitter_callback_url) + "://");
				} catch (TwitterException e) {
					e.printStackTrace();

					_req = null;
					exitTwitterLogin(false);
					return "";
				}

				String url = _req.getAuthorizationURL();

				Intent _intent = new Intent(getBaseContext(),CustomWebViewActivity.class);
				_intent.putExtra("url", url);
				_intent.putExtra("clearcookie", true);
				// The web view is started with request code 0 and asked to clear cookies.
				_owner.startActivityForResult(_intent, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result) {
			// The owner finishes as soon as the web view is launched, so the verifier must come
			// back through a fresh onCreate or onNewIntent that relies on the static fields.
			_owner.finish();
		}

	}

	public class TwitterGetTokenAsync extends AsyncTask<String, Void, String> {

		private String _verifier = "";
		Activity _owner = null;

		public TwitterGetTokenAsync(Activity owner, String verifier) {
			_owner = owner;
			_verifier = verifier;
		}

		protected String doInBackground(String... onParams) {

			try {
				// Any exception, including one caused by _oauth never having been set, is printed
				// and leaves token unchanged.
				token = _oauth.getOAuthAccessToken(_req, _verifier);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result) {


			// Accepts the token only if both token and secret are longer than 3 characters; "abcd"
			// passes and "abc" fails.
			if(token != null
					&& token.getToken().toString().length() > 3
					&& token.getTokenSecret().toString().length() > 3) {

				String tokenStr = token.getToken().toString();
				String tokenSecStr = token.getTokenSecret().toString();

				DebugManager.printLog("twitter", "twitter token length : " + tokenStr.length());
				DebugManager.printLog("twitter", "twitter tokenSecStr length : "+tokenSecStr.length());

				ResourcesUtil.saveStringPreference("pk_key_twitter_token_str", tokenStr);
				ResourcesUtil.saveStringPreference("pk_key_twitter_token_sec_str", tokenSecStr);
				ResourcesUtil.saveBoolPreference("pk_key_setup_twitter_status", true);

				exitTwitterLogin(true);
			} else {

				// On failure, the stored token and secret are removed and the setup flag is
				// cleared; reloading them afterwards logs the empty defaults.
				ResourcesUtil.removePreference("pk_key_twitter_token_str");
				ResourcesUtil.removePreference("pk_key_twitter_token_sec_str");

				String tokenStr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_str", "");
				String tokenSecStr = ResourcesUtil.loadStringPreference("pk_key_twitter_token_sec_str", "");

				ResourcesUtil.saveBoolPreference("pk_key_setup_twitter_status", false);
				DebugManager.printLog("twitter", "====twitter token : after clean =====");

				DebugManager.printLog("twitter", "twitter token : " + tokenStr);
				DebugManager.printLog("twitter", "twitter tokenSecStr : "+tokenSecStr);
				DebugManager.printLog("twitter", "====twitter token : after clean done =====");

				exitTwitterLogin(false);
			}
		}

	}
}
