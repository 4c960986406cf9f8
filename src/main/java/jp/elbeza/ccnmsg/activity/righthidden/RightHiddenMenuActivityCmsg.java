/*
 * Hosts one search screen picked by the secondary_frag int extra: 0 searches by id, 1 by QR code
 * and 2 by shake. It slides in from the right on entry and out the other way on exit.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import jp.elbeza.ccnmsg.activity.CmsgCommonFragmentActivity;
import jp.elbeza.pocketcolony.R;

public class RightHiddenMenuActivityCmsg extends CmsgCommonFragmentActivity {
    /** 表示するフラグメントのID */
    public static final String FRAG_ID = "secondary_frag";

	@Override
	protected int[] getInitialAnimationIds() {
		int[] ids = {R.anim.enter_from_right, R.anim.exit_to_left};
		return ids;
	}

	@Override
	protected int[] getEndingAnimationIds() {
		int[] ids = {R.anim.enter_from_left, R.anim.exit_to_right};
		return ids;
	}

	@Override
	protected int[] getTransitionAnimationIds() {
		int[] ids = {R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right};
		return ids;
	}

	@Override
	protected Fragment createFirstFragment(Intent intent) {
		// A missing extra defaults to 0, the id search; any other unknown value yields no
		// fragment.
		int frag_id = intent.getIntExtra(FRAG_ID, 0);
		Fragment result = null;
		switch (frag_id) {
		case 0:
			result = FragmentSearchById.newInstance();
			break;
		
		case 1:
			result = FragmentSearchByQrCmsg.newInstance();
			break;
			
		case 2:
			result = FragmentSearchShakeCmsg.newInstance();
			break;

		default:
			break;
		}
		if(result != null){
			// The whole extras bundle is handed on as the fragment's arguments.
			result.setArguments(intent.getExtras());
		}
		return result;
	}
}
