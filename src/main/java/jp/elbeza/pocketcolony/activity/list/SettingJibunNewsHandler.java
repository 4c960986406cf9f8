/*
 * Shows on/off switches for reaction notifications, keyed mp, ap, cm and re and bound to cb01 to
 * cb04. initList fetches the current flags with getJibunNewsStatus and keeps them in model, and
 * the callback copies them onto the checkboxes that getBody created. Each tap goes through
 * checkWatcher, which reads the key from the checkbox tag. Once model is loaded, it has onClickCB
 * send the inverse of the stored flag, and the checkbox and model follow only a successful reply.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * リアクション通知設定
 */
public class SettingJibunNewsHandler extends AbstractBaseListUIHandler {
	// フォントサイズ
	private static final int 			FONT_SIZE = 25;

	/**
	 * Checkboxes for mp, ap, cm and re in that order; their tags must hold those keys for
	 * onClickCB to match them.
	 */
	private CheckBox 					cb01;
	private CheckBox 					cb02;
	private CheckBox 					cb03;
	private CheckBox 					cb04;

	/**
	 * Last flags read from or accepted by the server; it is null until the first successful load,
	 * and checkWatcher refuses edits while it is null.
	 */
	private SettingM.SettingJibunNewsStatusResultData model = null;
	/**
	 * Last value requested per key; they start true, and only onClickCB reads or writes them.
	 */
	private boolean newAP = true;
	private boolean newMP = true;
	private boolean newCM = true;
	private boolean newRE = true;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.jibunnewssetting);
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID aid, Object... aparams) {
	}

	@Override
	public void initList(ListView alistView, Bundle asavedInstanceState) {
		getJibunNewsStatus();
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View aconvertView) {
		this.setBackgroundColor(0xfff2f2f2);
		this.mBtnHeaderBack.setVisibility(View.VISIBLE);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		FrameLayout innerView = (FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.bdy_setting_jibunnews, new FrameLayout(getBaseContext()), false);

		// ライン
		int h = (int) (84*mFactorSW);

		int font_s = (int)(FONT_SIZE*this.mFactorSW);

		View line = innerView.findViewById(R.id.i_layout_mynews_setting_01);
		// All four rows get the same height, 84 × mFactorSW truncated, for example 168 px at
		// mFactorSW 2.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, line, h);
		line = innerView.findViewById(R.id.i_layout_mynews_setting_02);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, line, h);
		line = innerView.findViewById(R.id.i_layout_mynews_setting_03);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, line, h);
		line = innerView.findViewById(R.id.i_layout_mynews_setting_04);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, line, h);

		FrameLayout layout_04 = (FrameLayout) innerView.findViewById(R.id.i_layout_mynews_setting_04);
		if (layout_04 != null) {
			int disp_mode = View.GONE;
			// The fourth row, for key re, is shown only when isBbsReactionEnable returns true.
			if (PocketColonyDirector.getInstance().isBbsReactionEnable()) {
				disp_mode = View.VISIBLE;
			}
			layout_04.setVisibility(disp_mode);
		}

		cb01 = (CheckBox) innerView.findViewById(R.id.i_checkbox_mynews_01);
		cb01.setOnClickListener(checkWatcher);
		// Boxes start checked; the loaded flags overwrite them, and a failed load leaves them
		// checked.
		cb01.setChecked(true);

		cb02 = (CheckBox) innerView.findViewById(R.id.i_checkbox_mynews_02);
		cb02.setOnClickListener(checkWatcher);
		cb02.setChecked(true);

		cb03 = (CheckBox) innerView.findViewById(R.id.i_checkbox_mynews_03);
		cb03.setOnClickListener(checkWatcher);
		cb03.setChecked(true);

		cb04 = (CheckBox) innerView.findViewById(R.id.i_checkbox_mynews_04);
		cb04.setOnClickListener(checkWatcher);
		cb04.setChecked(true);

		((TextView) innerView.findViewById(R.id.i_txt_mynews_setting_01)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)font_s);
		((TextView) innerView.findViewById(R.id.i_txt_mynews_setting_02)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)font_s);
		((TextView) innerView.findViewById(R.id.i_txt_mynews_setting_03)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)font_s);
		((TextView) innerView.findViewById(R.id.i_txt_mynews_setting_04)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)font_s);


		return innerView;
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
	public View getFooter() {
		return null;
	}

	@Override
	public boolean handleButtons(final View aview) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		this.finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	private void setCittaOffParam(boolean aisOffset) {
		// The JNI side receives the flag as the string "true" or "false", and the director keeps
		// the same value as a boolean.
		String value = aisOffset ? "true" : "false";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NAGUSAME_CITTA_OFF.value(), value);
		PocketColonyDirector.getInstance().setNagusameCittaOff(aisOffset);
	}

	@Override
	public void onItemClick(AdapterView<?> aparent, View aview, int aorder,
			long aid) {
	}

	@Override
	public void finalize() {
	}

	private View.OnClickListener	checkWatcher = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if (v == null) return;
			// The tag is the setting key; a view without a tag is ignored.
			String key = (String) v.getTag();
			if (key != null) {
				if (model == null) {
					((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
					getJibunNewsStatus();
					return;
				}
				onClickCB(key);
			}
		}};

	void getJibunNewsStatus() {
		final SettingJibunNewsHandler self = this;
		// The loading overlay is shown after the request is queued and hidden on either outcome;
		// the callback assumes getBody has already created cb01 to cb04.
		SettingThread.getJibunNewsStatus(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel aresultModel) {
				self.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (aresultModel.success) {
							self.model = (SettingM.SettingJibunNewsStatusResultData) aresultModel.getResultData();

							// Server flags map mp to cb01, ap to cb02, cm to cb03 and re to cb04.
							if (self.model.mp) {
								cb01.setChecked(true);
							}else {
								cb01.setChecked(false);
							}
							if (self.model.ap) {
								cb02.setChecked(true);
							}else {
								cb02.setChecked(false);
							}
							if (self.model.cm) {
								cb03.setChecked(true);
							}else {
								cb03.setChecked(false);
							}
							if (self.model.re) {
								cb04.setChecked(true);
							}else {
								cb04.setChecked(false);
							}

						}else {
							// On failure model stays null, and onClickCB reads model, so a tap
							// before this load succeeds undoes the toggle and requests the load again.
							self.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(aresultModel)));
						}
						self.showLoading(false,"");
					}
				});
			}
		});

		showLoading(true,"");
	}

	/**
	 * Sends the inverse of the model flag for key, not the current checkbox state. Example: with
	 * model.ap true, tapping cb02 requests ap=false; success unchecks cb02 and sets model.ap
	 * false, while failure shows the error and rechecks cb02.
	 */
	private void onClickCB(final String key) {

		DebugManager.printLog("------ key = " + key + " --------");

		boolean newFlg = false;
		final CheckBox cb;

		if (key.equals("mp")) {
			newMP = model.mp ? false : true;
			newFlg = newMP;
			cb = cb01;
		}else if (key.equals("ap")) {
			newAP = model.ap ? false : true;
			newFlg = newAP;
			cb = cb02;
		}else if (key.equals("cm")) {
			newCM = model.cm ? false : true;
			newFlg = newCM;
			cb = cb03;
		}else if (key.equals("re")) {
			newRE = model.re ? false : true;
			newFlg = newRE;
			cb = cb04;
		}else{
			cb = null;
		}

		// Final copy so the callback can read the requested value.
		final boolean newFlag = newFlg;

		SettingThread.setJibunNewsStatus(key, newFlg, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel aresultModel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (aresultModel.success) {
							// Only a successful reply updates model, so the next tap toggles from
							// the value the server confirmed.
							cb.setChecked(newFlag);

							if (key.equals("mp")) {
								model.mp = newFlag;
							}else if (key.equals("ap")) {
								model.ap = newFlag;
							}else if (key.equals("cm")) {
								model.cm = newFlag;
							}else if (key.equals("re")) {
								model.re = newFlag;
							}

						}else {
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(aresultModel)));
							// !newFlag is the unchanged model value, so the box returns to the
							// last confirmed state.
							cb.setChecked(!newFlag);
						}
						showLoading(false,"");
					}
				});
			}
		});

		showLoading(true,"");
	}


}
