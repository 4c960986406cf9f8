/*
 * Asks the user to agree or disagree with the terms, with a link that opens the terms page in
 * another dialog.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class PolicyAgreeDialog extends AbstractCommonDialog {

	public PolicyAgreeDialog(Context context) {
		super(context);
	}

	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);

		// The layout is set here rather than in the constructor, so prepare must run before the
		// dialog attaches, because onAttachedToWindow looks up its views.
		this.setContentView(R.layout.pop_policy_agree);
		this.registerButtons(R.id.i_btn_policy_agree, R.id.i_btn_policy_disagree);
		userData = 58822;
	}

	private void showWebDialog(String s_url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", s_url);
		// The URL goes under "url" in the bundle for the owner activity's dialog with this ID.
		getOwnerActivity().showDialog(58807, bundle);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		fitLayout();

		findViewById(R.id.i_btn_policy_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWebDialog(getString(R.string.l_link_term));
			}
		});
	}

	private void fitLayout() {

		// Sizes use a 640-wide design grid; a 720-pixel screen gives 1.125, so the 618 by 742
		// panel becomes 695 by 834.
		final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_policy_agree),
				(int)(618 * mFactorSW), (int)(742 * mFactorSW));

		LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_policy_read),
				0, (int)(30 * mFactorSW),
				(int)(222 * mFactorSW), (int)(40 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_policy_agree),
				0, 0, 0, (int)(170 * mFactorSW),
				(int)(452 * mFactorSW), (int)(106 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_policy_disagree),
				0, 0, 0, (int)(60 * mFactorSW),
				(int)(412 * mFactorSW), (int)(104 * mFactorSW));
	}
}
