/*
 * Shows a gacha purchase prompt with ticket, dona, cancel and confirm buttons, and resizes its
 * views to the screen each time it is attached. Sizes are written for a 640-pixel-wide design and
 * multiplied by screen width over 640. The ticket, dona and cancel button images are picked from
 * the current planet type held by the PocketColonyDirector singleton.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class BuyGachaDialog extends AbstractCommonDialog{

	public static final double FONT_RATE = 0.039;

	public static final String DATA_KEY_S_RESULT = "result";

	public BuyGachaDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_buy_gacha);
		// Registers the four clickable ids with the base dialog, which the back key then reaches
		// through the cancel button.
		this.registerButtons(R.id.i_btn_gacha_buy_ticket, R.id.i_btn_negative, R.id.i_btn_gacha_buy_dona, R.id.i_btn_confirm);

		setBackbuttonRefButton(R.id.i_btn_negative);
	}



	@Override
	public void prepare(Bundle extra) {
		// With a null Bundle the method returns before super.prepare, so the base dialog receives
		// nothing.
		if(extra == null) return;

		super.prepare(extra);
	}

	@Override
	public void onAttachedToWindow() {
		// レイアウトの再調整
		fitLayout();

		super.onAttachedToWindow();
	}

	private void fitLayout(){
		// Scale from the 640-pixel design width; for example a 1080-pixel screen gives 1.6875, so
		// the 500x450 popup below becomes 843x759 after truncation.
		double factorSW = (float) PC_Variables.getDisplayMetrics(null).screenWidth / 640;

		final PLANET_TYPE planetType = PocketColonyDirector.getInstance().getPlanetType();
		final boolean isMainPlanet = planetType==PLANET_TYPE.PLANET_TYPE_MAIN
									? true
									: false;
		final boolean isNagusamePlanet = PocketColonyDirector.getInstance().getPlanetType()==PLANET_TYPE.PLANET_TYPE_NAGUSAME
										? true
										: false;

		LayoutUtil.setSize(LayoutType.FRAME, this.findViewById(R.id.bg_popup), (int)(factorSW*500), (int)(factorSW*450));

		LayoutUtil.setMargin(LayoutType.FRAME, this.findViewById(R.id.bg_popup), (int)(factorSW* 12), (int)(factorSW*18), (int)(factorSW*12), 0);

		LayoutType linearType = LayoutType.LINEAR;
		// The three top pieces share one height of 22 design pixels, and the two outer corners are
		// square.
		int cornerSize = (int) (factorSW*22);

		LayoutUtil.setSize(linearType, this.findViewById(R.id.bg_popup_lt), cornerSize, cornerSize);

		LayoutUtil.setSize(linearType, this.findViewById(R.id.bg_popup_mt), -100000, cornerSize);

		LayoutUtil.setSize(linearType, this.findViewById(R.id.bg_popup_rt), cornerSize, cornerSize);


		((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (factorSW*29));

		Button button = (Button) this.findViewById(R.id.i_btn_gacha_buy_ticket);
		// Main planet uses the default ticket image, the Nagusame planet the blue one, and any
		// other planet type the yellow one.
		if(isMainPlanet) {
			button.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_x);
		}else if( isNagusamePlanet ) {
			button.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_blue_x);
		}else{
			button.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_yellow_x);
		}
		LayoutUtil.setSize(linearType, button, (int) (factorSW*278), (int) (factorSW*78));
		LayoutUtil.setMargin(linearType, button, 0, (int) (factorSW*10), 0, 0);

		button = (Button) this.findViewById(R.id.i_btn_gacha_buy_dona);
		if(isMainPlanet) {
			button.setBackgroundResource(R.drawable.btn_gacha_buy_dona_x);
		}else if(isNagusamePlanet) {
			button.setBackgroundResource(R.drawable.btn_gacha_buy_dona_violet_x);
		}else{
			button.setBackgroundResource(R.drawable.btn_gacha_buy_dona_scarlet_x);
		}
		LayoutUtil.setSize(linearType, button, (int) (factorSW*278), (int) (factorSW*78));
		LayoutUtil.setMargin(linearType, button, 0, (int) (factorSW*10), 0, 0);


		button = (Button) this.findViewById(R.id.i_btn_negative);
		// Only the Nagusame planet changes the cancel button; main and all other types share the
		// default image.
		if(isNagusamePlanet) {
			button.setBackgroundResource(R.drawable.btn_no_278_78_yellow_x);
		}else{
			button.setBackgroundResource(R.drawable.btn_no_278_78_x);
		}

		LayoutUtil.setSize(linearType, button, (int) (factorSW*278), (int) (factorSW*78));
		LayoutUtil.setMargin(linearType, button, 0, (int) (factorSW*10), 0, 0);

		LayoutUtil.setSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), (int) (factorSW*72), (int) (factorSW*78));
		LayoutUtil.setMargin(LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), -100000, -100000, (int)(factorSW*-1), (int)(factorSW*-20));

	}

}
