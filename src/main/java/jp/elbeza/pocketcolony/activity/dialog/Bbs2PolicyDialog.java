/*
 * Shows a popup of four image buttons (mute, block, complete block and btn4Alart) for one board
 * user, and marks each button with that user's current state fetched from the server. prepare must
 * run before the dialog is attached, because it fills isNarrow, mid, nickname and sourcePositon
 * from the bundle. onAttachedToWindow then sizes the layout and starts the "/rpc/cgm/menulist"
 * request for mid. The reply is kept in menuData and userData2 and drives setUI on the UI thread.
 * A failed reply instead opens an error notification dialog.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class Bbs2PolicyDialog extends AbstractCommonDialog {

	/**
	 * When false, the layout uses the four-row background and the mute button is made visible.
	 * When true, it uses the three-row background, and this code leaves mute's visibility as the
	 * layout sets it.
	 */
	private boolean isNarrow = false;
	private int mid = 0;
	private String nickname = "";
	private MyBbsM.Bbs2MenuList menuData;

	/**
	 * Carries the caller's position from the bundle; it is copied into menuData on success. It
	 * stays -1 when the key is absent.
	 */
	private int sourcePositon = -1;
	private ImageButton btn1Mute;
	private ImageButton btn2Block;
	private ImageButton btn3CompleteBlock;
	private ImageButton btn4Alart;
	public final static String DATA_KEY_I_IS_NARROW = "key_pop_is_wide";
	public final static String DATA_KEY_BBS2_MID = "key_pop_bbs2_mid";
	public final static String DATA_KEY_BBS2_NICKNAME = "key_pop_bbs2_nickname";
	public final static String DATA_KEY_BBS2_POSITON = "key_pop_bbs2_position";
	/**
	 * Scale from a 640-unit design width to real pixels. A 1080-pixel-wide screen gives 1.6875, so
	 * a 480-unit width becomes (int)810.0 = 810 px.
	 */
	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

	public Bbs2PolicyDialog(Context context) {
		super(context);

		setContentView(R.layout.pop_bbs2_policy);

		registerButtons(R.id.i_btn_close, R.id.i_btn_bbs2_alart,
				R.id.i_btn_bbs2_block, R.id.i_btn_bbs2_complete_block, R.id.i_btn_bbs2_mute);
		setBackbuttonRefButton(R.id.i_btn_close);

		userData = 58828;
	}

	@Override
	public void prepare(Bundle bundle) {
		// A null bundle returns before super.prepare, so mid stays 0, nickname stays "" and the
		// position stays -1 for the request.
		if (bundle == null) {
			return;
		}
		isNarrow = bundle.getBoolean(DATA_KEY_I_IS_NARROW, false);
		mid = bundle.getInt(DATA_KEY_BBS2_MID, 0);
		nickname = bundle.getString(DATA_KEY_BBS2_NICKNAME, "");
		sourcePositon = bundle.getInt(DATA_KEY_BBS2_POSITON, -1);
		// Called after the fields are read, so they are already set when the base class runs.
		super.prepare(bundle);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Layout runs before fetch so that all four button fields are assigned before setUI can
		// read them.
		fitLayout(isNarrow);
		fetch();
	}

	private void fitLayout(boolean isNarrow) {
		RelativeLayout root = (RelativeLayout) findViewById(R.id.view_root);
		LinearLayout select = (LinearLayout) findViewById(R.id.select_bg);

		btn1Mute = (ImageButton) findViewById(R.id.i_btn_bbs2_mute);

		if (!isNarrow){											//行が4つの場合
			// With a factor of 1.6875 the root becomes 810 x 691 px, since 410 * 1.6875 = 691.875
			// is truncated. The narrow branch gives 810 x 590.
			LayoutUtil.setSize(LayoutType.RELATIVE, root, (int)(480*mFactorSW), (int)(410*mFactorSW));
			select.setBackgroundResource(R.drawable.bgi_block_4set);
			LayoutUtil.setSize(LayoutType.RELATIVE, select, (int)(460*mFactorSW), (int)(364*mFactorSW));

			btn1Mute.setVisibility(View.VISIBLE);
		}
		else{
			LayoutUtil.setSize(LayoutType.RELATIVE, root, (int)(480*mFactorSW), (int)(350*mFactorSW));
			select.setBackgroundResource(R.drawable.bgi_block_3set);
			LayoutUtil.setSize(LayoutType.RELATIVE, select, (int)(460*mFactorSW), (int)(300*mFactorSW));

		}

		LayoutUtil.setPosition(LayoutType.RELATIVE, select, 0, (int)(40*mFactorSW));

		//NICKNAME
		TextView txt_owner_name = (TextView)findViewById(R.id.txt_owner_name);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels and scales with
		// mFactorSW like the rest of the layout.
		txt_owner_name.setTextSize(0, (int)(28*mFactorSW));
		LayoutUtil.setPosition(LayoutType.LINEAR,txt_owner_name, 0, (int)(25*mFactorSW));
		txt_owner_name.setText(nickname);

		LayoutUtil.setPosition(LayoutType.LINEAR, btn1Mute, (int)(25*mFactorSW),  (int)(20*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, btn1Mute, (int)(406*mFactorSW), (int)(64*mFactorSW));

		btn2Block = (ImageButton) findViewById(R.id.i_btn_bbs2_block);
		LayoutUtil.setPosition(LayoutType.LINEAR, btn2Block, (int)(25*mFactorSW),  isNarrow ?(int)(20*mFactorSW):(int)(0*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, btn2Block, (int)(406*mFactorSW), (int)(64*mFactorSW));

		btn3CompleteBlock = (ImageButton) findViewById(R.id.i_btn_bbs2_complete_block);
		LayoutUtil.setSize(LayoutType.LINEAR, btn3CompleteBlock, (int)(406*mFactorSW), (int)(64*mFactorSW));
		LayoutUtil.setPosition(LayoutType.LINEAR, btn3CompleteBlock, (int)(25*mFactorSW),  (int)(0*mFactorSW));

		btn4Alart = (ImageButton) findViewById(R.id.i_btn_bbs2_alart);
		LayoutUtil.setSize(LayoutType.LINEAR, btn4Alart, (int)(406*mFactorSW), (int)(64*mFactorSW));
		LayoutUtil.setPosition(LayoutType.LINEAR, btn4Alart, (int)(25*mFactorSW),  (int)(0*mFactorSW));

		Button btn_close = (Button) findViewById(R.id.i_btn_close);

		LayoutUtil.setSize(LayoutType.RELATIVE, btn_close, (int)(72*mFactorSW), (int)(78*mFactorSW));
		LayoutUtil.setPosition(LayoutType.RELATIVE, btn_close, (int)(405*mFactorSW),  (int)(10*mFactorSW));



	}

	private void fetch() {
		// The cast throws if the owner activity does not implement IAbsoluteActivity. A null owner
		// only skips the loading indicator calls.
		final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();

		MyBbsThread thread = new MyBbsThread("/rpc/cgm/menulist");
		thread.addParam("targetmid", mid);
		thread.setCompleteListener(new PocketColonyListener(
				getOwnerActivity(), false) {

			@Override
			public void onCompleteAction(final JsonResultModel model) {
				// Hides the indicator shown at the end of fetch, whether or not the request
				// succeeded.
				if (activity != null) {
					activity.showLoading(false, "");
				}

				// The callback is not assumed to arrive on the UI thread, so all view and dialog
				// work is posted there.
				Bbs2PolicyDialog.this.getOwnerActivity().runOnUiThread(() -> {
                    if (model.success) {
                        // Copies this dialog's position, mid and nickname into the reply, so
                        // whatever reads userData2 gets the server flags together with the target
                        // user.
                        menuData = (MyBbsM.Bbs2MenuList) model.getResultData();
                        menuData.soucePositon = sourcePositon;
                        menuData.mid = mid;
                        menuData.nickname = nickname;
                        userData2 = menuData;
                        setUI();
                    } else {
                        // On failure the buttons keep their previous selected state, and a
                        // NotificationDialog shows the message built from the model.
                        Bbs2PolicyDialog.this.getOwnerActivity().showDialog(
                                58764,
                                NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                    }
                });
			}

			// Left empty on purpose; all handling happens in onCompleteAction.
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel result, Object action) {

			}
		});
		thread.start();

		// The indicator is shown after the thread starts and stays until onCompleteAction hides
		// it.
		if (activity != null) {
			activity.showLoading(true, "");
		}
	}

	/**
	 * Each button's selected flag mirrors one server boolean: btn4Alart uses reported, complete
	 * block uses isinmyblacklist, block uses blocked and mute uses muted. The null checks skip any
	 * button whose layout step has not run yet.
	 */
	private void setUI() {
		if (btn4Alart != null) {
			btn4Alart.setSelected(menuData.reported);
		}
		if (btn3CompleteBlock != null) {
			btn3CompleteBlock.setSelected(menuData.isinmyblacklist);
		}
		if (btn2Block != null) {
			btn2Block.setSelected(menuData.blocked);
		}
		if (btn1Mute != null) {
			btn1Mute.setSelected(menuData.muted);
		}
	}
}
