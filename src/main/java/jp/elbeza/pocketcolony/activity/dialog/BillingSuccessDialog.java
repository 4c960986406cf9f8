/*
 * Shows a one-button success popup whose background and OK button are sized from a 640-unit design
 * width during prepare. makeBundle builds the bundle a caller passes in, with "userdata" always
 * set and "userdata2" only when a type is given.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class BillingSuccessDialog extends AbstractCommonDialog {

	private Context context;
	public BillingSuccessDialog(Context context) {
		super(context);

		this.context = context;
		setContentView(R.layout.pop_billing_success);

		registerButtons(R.id.i_btn_ok);

	}


	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);

		// Sizing happens in prepare, after the base class has taken the bundle, so it is redone
		// each time the dialog is prepared.
		fitLayout();

	}

    private void fitLayout() {
    	double MF = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_bg), (int)(490*MF), (int)(307*MF));
    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_ok), (int)(268*MF), (int)(78*MF));
    	// Only the bottom margin gets a scaled value of 40 units. The other three sides are passed
    	// the same fixed argument.
    	LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_btn_ok), -100000, -100000, -100000, (int)(40*MF));
	}


	public static Bundle makeBundle(int version, Integer type) {
		Bundle data = new Bundle();
		data.putInt("userdata", version);
		// A null type leaves "userdata2" out of the bundle entirely, so a reader sees the key as
		// missing rather than as 0.
		if (type != null) {
			data.putInt("userdata2", type);
		}
		return data;
	}
}
