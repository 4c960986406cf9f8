/*
 * Hosts the invite flow: it reads an InviteSource from the launching Intent, falling back to QR,
 * and uses it to pick both the first fragment in the content container and the header title image.
 * All header sizes are scaled from a 640-pixel-wide design by mFactorSW. onCreate sets that factor
 * before setHeader runs, so that order must be kept. Later screens are swapped in through
 * changeScene. The header back and close buttons are routed through handleButtons.
 */
package jp.elbeza.pocketcolony.activity.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;

public class InviteActivity extends AbstractActivity implements ISceneChanger {
    private static final String TAG = InviteActivity.class.getSimpleName();

    public enum InviteSource {
        QR,
        FURUFURU
    }

    private static final String BUNDLE_ARG_INVITE_SOURCE = "bundle_arg_invite_source";
    /**
     * Ratio of screen width to 640. It stays zero until onCreate sets it, so any sizing done
     * before then would come out as zero pixels.
     */
    private double mFactorSW = 0;

    /**
     * Builds the launching Intent. The enum is stored as a Serializable extra, which
     * retrieveInviteSource reads back.
     */
    public static Intent newIntent(Context context, InviteSource source) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra(BUNDLE_ARG_INVITE_SOURCE, source);
        return intent;
    }

    /**
     * Returns QR when the Intent is null or carries no source extra, so callers never receive
     * null.
     */
    private static InviteSource retrieveInviteSource(Intent intent) {
        if (intent == null) {
            return InviteSource.QR;
        }

        InviteSource inviteSource = (InviteSource) intent.getSerializableExtra(BUNDLE_ARG_INVITE_SOURCE);

        return (inviteSource == null) ? InviteSource.QR : inviteSource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // background
        setBackgroundAssetFilename(findViewById(R.id.i_lay_invite_background), PC_ItemFolderPolicy.getImagePathFriendInvitation("bg_friend_invitation"));

        // factor
        mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

        // header
        setHeader();

        // content container
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores the
            // previous fragment itself, and replacing it here would throw away the screen the user
            // had reached.
            InviteSource inviteSource = retrieveInviteSource(getIntent());
            Fragment firstScene;
            switch (inviteSource) {
                case QR:
                    firstScene = SearchByQrFragment.newInstance();
                    break;
                case FURUFURU:
                    firstScene = SearchByFurufuruFragment.newInstance();
                    break;

                default:
                    firstScene = SearchByQrFragment.newInstance();
                    break;
            }
            changeScene(firstScene);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UniversalImageLoaderUtil.initUniversalImageLoader(this);
    }

    @Override
    public void changeScene(Fragment newScene) {
        // change the currently displayed fragment to a new one
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment occupies content_container, so only one scene is shown
        // at a time. The commit is applied asynchronously, not within this call.
        transaction.replace(R.id.content_container, newScene);
        transaction.commit();
    }

    @Override
    public void handleButtons(View view) {
        // Back finishes with a slide animation and close delegates to onClose. In every case,
        // including other ids, the view is then passed on to the parent handler.
        switch (view.getId()) {
            case R.id.i_btn_back_header: {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            case R.id.i_btn_close_header: {
                onClose(null);
                break;
            }
        }
        super.handleButtons(view);
    }

    @Override
    public void onClose(View view) {
        super.onClose(view);
    }

    private void setHeader() {
        // The header is 640x122 in design pixels. For example, a 1080-pixel-wide screen gives
        // mFactorSW 1.6875 and a 1080x205 header after int truncation.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_title), (int) (640 * mFactorSW), (int) (122 * mFactorSW));
        findViewById(R.id.i_lay_title).setBackgroundResource(R.drawable.bgi_list_header_quest);

        Bitmap bm_title = null;
        // The title image follows the same source lookup as the first fragment, so the header
        // matches the opening screen.
        InviteSource inviteSource = retrieveInviteSource(getIntent());
        switch (inviteSource) {
            case QR:
                bm_title = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_qr);
                break;

            case FURUFURU:
                bm_title = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_huru);
                break;

            default:
                bm_title = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_qr);
                break;
        }
        ImageView img = (ImageView) findViewById(R.id.i_common_title);
        img.setImageDrawable(null);
        img.setImageBitmap(null);
        img.setImageBitmap(bm_title);
        // Width and height come from the decoded bitmap's own dimensions times mFactorSW, so the
        // title keeps its aspect ratio at any screen width.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, img, -100000, (int) (10 * mFactorSW), (int) (bm_title.getWidth() * mFactorSW), (int) (bm_title.getHeight() * mFactorSW));

        // back button
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_back_header), (int) (18 * mFactorSW), (int) (10 * mFactorSW),
                (int) (70 * mFactorSW), (int) (74 * mFactorSW));
        findViewById(R.id.i_btn_back_header).setVisibility(View.VISIBLE);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                findViewById(R.id.i_btn_close_header), -100000, (int) (10 * mFactorSW), (int) (18 * mFactorSW), -100000,
                (int) (72 * mFactorSW), (int) (78 * mFactorSW));
    }

}
