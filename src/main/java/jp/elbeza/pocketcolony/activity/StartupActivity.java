/*
 * Runs Google sign-in and returns the account's email and ID token to the calling screen. onCreate
 * builds a GoogleApiClient that requests an ID token and the email. The first onResume starts the
 * sign-in screen, and onActivityResult passes its outcome to handleSignInResult. On success the
 * activity finishes with RESULT_OK and the two values as extras. Failure, a connection error or
 * back all finish without a result.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;

public class StartupActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Filled from the signed-in account, with nulls mapped to empty strings; they stay null until
     * a successful sign-in.
     */
    String email;
    String name;
    String id;
    String idToken;
    String accessToken;

    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Returning from the sign-in screen fires onResume again, so this flag makes sure sign-in
     * starts only once.
     */
    private boolean isFirst = true;

    private final static int REQUEST_CODE_SIGN_IN = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestIdToken with the client id from resources makes the signed-in account carry an ID
        // token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        DebugManager.printLog("StartupActivity: onCreate");

    }


    public void signIn(){

        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            signIn();
            isFirst = false;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("StartupActivity: onActivityResult : requestCode " );

        super.onActivityResult(requestCode, resultCode, data);
        // Only this activity's own sign-in request is handled; other request codes are ignored.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        DebugManager.printLog("StartupActivity handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            // Null account fields become empty strings, so the isEmpty checks and the extras below
            // always get a string.
            this.email = (acct.getEmail() == null) ? "" : acct.getEmail();
            this.name = (acct.getDisplayName() == null) ? "" : acct.getDisplayName();
            this.id = (acct.getId() == null) ? "" : acct.getId();

            // TOKEN 발급.

            this.idToken = (acct.getIdToken() == null) ? "" : acct.getIdToken();
            // This field holds the server auth code, not an OAuth access token.
            this.accessToken = (acct.getServerAuthCode() == null) ? "" : acct.getServerAuthCode();

            // Tokens are logged only as "***" or empty, so their values never reach the log.
            DebugManager.printLog("GoogleActivityFragment [1] Name : " + name + " | [2] Email : " + email + " | [3] id = " + id + " | [4] " +
                    "ID Token = " + (idToken.isEmpty() ? "" : "***") + " | [5] AccessToken = " + (accessToken.isEmpty() ? "" : "***"));

            // After the null mapping above both values are non-null, so a successful sign-in
            // always reaches this block, even with an empty token.
            if (this.email != null && this.idToken != null) {

                Intent intent = new Intent();
                intent.putExtra("email", this.email);
                intent.putExtra("idToken", this.idToken);
                setResult(RESULT_OK, intent);

                finish();
            }


        } else {

            // No setResult is called here, so the caller receives RESULT_CANCELED.
            this.email = "";

            finish();
        }
    }

    @Override
    public void onConnectionFailed( ConnectionResult connectionResult ) {
        // A connection failure closes the screen without a result, and the caller sees
        // RESULT_CANCELED.
        finish();
    }


    @Override
    public void onBackPressed() {
        // Finishes directly without setting a result, the same as a failed sign-in.
        super.finish();
    }


}
