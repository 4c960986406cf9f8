/*
 * Shows the last registration screen with the user's search ID, read from the profile data that
 * CocoDirector holds for the whole registration flow. The next button then hands control to the
 * tutorial screen.
 */
package jp.elbeza.ccnmsg.activity.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.pocketcolony.R;

public class CmsgFinalRegistrationActivity extends CmsgBaseClass.CocoBaseActivity implements View.OnClickListener {
    private static final String TAG = CmsgFinalRegistrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.enter_from_right,
                R.anim.exit_to_back);

        setContentView(R.layout.scr_n_reg_final);

        // The profile is expected to be filled by earlier registration steps; a null result would
        // throw at the searchId read below.
        ProfileData pd = CocoDirector.getInstance().getProfileData();

        TextView txtId = (TextView) findViewById(R.id.i_txt_search_id);
        txtId.setText(pd.searchId);

        findViewById(R.id.i_btn_next).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_btn_next:
                // closeAll is called before the tutorial is started, so this screen does not
                // remain as the back target.
                closeAll();
                Intent intent = new Intent(getBaseContext(),
                        CmsgTutorialActivity.class);
                startActivity(intent);
                break;
        }
    }

}
