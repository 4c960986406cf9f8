/*
 * Hosts one of several fragments, chosen by the ViewType enum in the launching intent's
 * "viewer_type" extra. Every intent extra is passed on as the fragment's arguments, so each
 * fragment reads its own keys, such as "ba_url" or "ba_tid", from getArguments(). The activity
 * also supplies the slide animation resources for opening, closing and moving between fragments.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import jp.elbeza.ccnmsg.activity.CmsgCommonFragmentActivity;
import jp.elbeza.pocketcolony.R;

public class CmsgSimpleViewActivity extends CmsgCommonFragmentActivity {

    private static final String TAG = CmsgSimpleViewActivity.class.getSimpleName();
    public static final String VIEWER_ID = "viewer_type";

    public enum ViewType {
        WEB_VIEW, EDITOR, TALK_ROOM_ALARM_SETTING, IMAGE_VIEWER, VIDEO_VIEWER, ROOM_BG_SETTING,
        BG_PICKER, TEST_LAYOUT_VIEWER
    }

    @Override
    protected Fragment createFirstFragment(Intent anIntent) {
        Fragment fragment = null;
        // The extra must be a ViewType; when it is absent, switching on null throws
        // NullPointerException.
        ViewType type = (ViewType) anIntent.getSerializableExtra(VIEWER_ID);
        switch (type) {
            case WEB_VIEW:
                fragment = new CmsgFragmentSimpleWebView();
                break;

            case EDITOR:
                fragment = new CmsgFragmentSimpleEditor();
                break;

            case TALK_ROOM_ALARM_SETTING:
                fragment = new CmsgFragmentTalkRoomAlarmSetting();
                break;

            case IMAGE_VIEWER:
                fragment = new CmsgFragmentImageViewer();
                break;

            case VIDEO_VIEWER:
                fragment = new CmsgFragmentVideoViewer();
                break;

            case ROOM_BG_SETTING:
                fragment = new CmsgFragmentTalkRoomBgSetting();
                break;

            case BG_PICKER:
                fragment = new CmsgFragmentTalkRoomBgChooser();
                break;

            case TEST_LAYOUT_VIEWER:
                fragment = new CmsgFragmentLayoutViewer();
                break;
        }

        // The whole extras bundle is passed, VIEWER_ID included.
        if (fragment != null) fragment.setArguments(anIntent.getExtras());
        return fragment;
    }

    @Override
    protected int[] getInitialAnimationIds() {
        // Initial pair slides in from the right and out to the left; the ending pair below is its
        // mirror.
        return new int[]{R.anim.enter_from_right, R.anim.exit_to_left};
    }

    @Override
    protected int[] getEndingAnimationIds() {
        return new int[]{R.anim.enter_from_left, R.anim.exit_to_right};
    }

    @Override
    protected int[] getTransitionAnimationIds() {
        // Four ids: the forward enter and exit pair, then the reverse pair used when going back.
        return new int[]{R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right};
    }

}
