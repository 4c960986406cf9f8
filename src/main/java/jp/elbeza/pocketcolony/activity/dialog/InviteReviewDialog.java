/*
 * Shows a pop-up with the user's invite code and scales every part of it to the screen width. The
 * constructor loads the layout and wires the buttons, and prepare fills the texts from a Bundle
 * and records the dialog type. When the dialog attaches to a window, onAttachedToWindow swaps in a
 * resized copy of the common frame background and then calls fitDialogSize. The type stored by
 * prepare decides both the texts and the positive button's size.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

public class InviteReviewDialog extends AbstractCommonDialog {
	/**
	 * Font sizes are DISP_WIDTH * FONT_RATE * n pixels, so n scales with the screen width. For a
	 * 1080 px width, the title's n = 34 gives 1080 * 0.0015625 * 34 = 57.375, which truncates to
	 * 57 px.
	 */
	private final static double FONT_RATE = 0.0015625;
			
	private String invitecode;
	
	/**
	 * Read by fitDialogSize as well as prepare. If prepare has not run before attach, it is still
	 * 0 and the non-37701 branch is used.
	 */
	private int dialogType;
	
	public InviteReviewDialog(Context context) {
		super(context);
			
		setContentView(R.layout.pop_friendinvite_review);
		
		// The positive and close button ids go to the base class, and the back key is then tied to
		// the close button.
		registerButtons(R.id.i_btn_positive, R.id.i_btn_close);
		
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle b) {
		super.prepare(b);
		
		// The Bundle must hold "userdata" as an Integer. A missing key makes the unboxing cast
		// throw a NullPointerException.
		invitecode = (String)b.get("userdata2");
		dialogType = (Integer)b.get("userdata");
		
		TextView text = null;
		// any type other than the friend invite shows the LINE recommendation texts
		if(dialogType != 37701){
			text = (TextView)findViewById(R.id.i_txt_title);
			text.setText(R.string.l_line_recommend_title);
			
			text = (TextView)findViewById(R.id.i_txt_review_desc);
			text.setText(R.string.m_line_recommend_body);
			
			Button btn = (Button)findViewById(R.id.i_btn_positive);
			btn.setBackgroundResource(R.drawable.btn_invite_line_off);
		}
		
		// The code text is set for every type, after any text swap.
		text = (TextView)findViewById(R.id.i_txt_yourcode);
		text.setText(invitecode);
		
	}
	
	/**
	 * Every width, height and margin, vertical ones included, is a fraction of the screen width.
	 * The pop-up therefore keeps the same proportions on any screen, and the height never depends
	 * on the screen height. Each cast to FrameLayout or LinearLayout LayoutParams assumes that
	 * parent type in the layout and throws ClassCastException otherwise.
	 */
	private void fitDialogSize(){
		final int DISP_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		{
			FrameLayout iPopFoodInfo = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
			ViewGroup.LayoutParams lp = iPopFoodInfo.getLayoutParams();
			final double HRATE = 0.9684;
			final double WRATE = 0.9406;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			iPopFoodInfo.setLayoutParams(lp);
		}
		
		{
			FrameLayout pop = (FrameLayout)findViewById(R.id.i_lay_pop);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)pop.getLayoutParams();
			final double HRATE = 0.92;
			final double WRATE = 0.9031;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			pop.setLayoutParams(lp);
		}
		
		{
			Button btn = (Button)findViewById(R.id.i_btn_close);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn.getLayoutParams();
			final double HRATE = 0.1219;
			final double WRATE = 0.1125;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			btn.setLayoutParams(lp);
		}
		
		{
			TextView text = (TextView)findViewById(R.id.i_txt_title);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(DISP_WIDTH * FONT_RATE * 34) );
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
			final double HRATE = 0.1188;
			final double WRATE = 0.8594;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			// The top margin is 0.0266 of the width, so 1080 px gives 28 px.
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0266), 0, 0);
			text.setLayoutParams(lp);
		}
		
		{
			TextView text = (TextView)findViewById(R.id.i_txt_review_desc);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(DISP_WIDTH * FONT_RATE * 26) );
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
			// Only the width is set here, so the description keeps the height given in the layout.
			final double WRATE = 0.7454;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0727), 0, 0);
			text.setLayoutParams(lp);
		}
		
		{
			FrameLayout invite_code = (FrameLayout)findViewById(R.id.i_lay_invite_code);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)invite_code.getLayoutParams();
			final double HRATE = 0.2063;
			final double WRATE = 0.8;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0727), 0, 0);
			invite_code.setLayoutParams(lp);
		}
		
		{
			TextView text = (TextView)findViewById(R.id.i_txt_lbl_yourcode);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(DISP_WIDTH * FONT_RATE * 30) );
		}
		
		{
			TextView text = (TextView)findViewById(R.id.i_txt_yourcode);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(DISP_WIDTH * FONT_RATE * 40) );
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0272), 0, 0);
			text.setLayoutParams(lp);
		}
		
		// The two button branches differ only slightly in size, for example 0.6594 against 0.6625
		// of the width. They match the different button background that prepare sets for non-37701
		// types.
		if(dialogType == 37701){
			Button btn = (Button)findViewById(R.id.i_btn_positive);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			final double HRATE = 0.1219;
			final double WRATE = 0.6594;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0545), 0, 0);
			btn.setLayoutParams(lp);
		}else{
			Button btn = (Button)findViewById(R.id.i_btn_positive);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btn.getLayoutParams();
			final double HRATE = 0.1218;
			final double WRATE = 0.6625;
			lp.width = (int)(DISP_WIDTH * WRATE);
			lp.height = (int)(DISP_WIDTH * HRATE);
			lp.setMargins(0, (int)(DISP_WIDTH * 0.0545), 0, 0);
			btn.setLayoutParams(lp);
		}
	}
	
	/**
	 * Resizes the frame pieces of the inflated background: four corners, four edges, with the
	 * middle left unset. Each corner is a square of 0.0344 of the width, except that the bottom
	 * row is 0.0719 high. The top and bottom middle pieces get only a height, and the side pieces
	 * only a width, so they still stretch along the edge. The same view is returned so that it can
	 * be added directly.
	 */
	private View fitLayoutBg(View view){
		final int DISP_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		{
			final double RATE_OBJEXT = 0.0344;
			
			ImageView iv = (ImageView)view.findViewById(R.id.bg_popup_lt);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			lp.height = (int)(DISP_WIDTH * RATE_OBJEXT);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_mt);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.height = (int)(DISP_WIDTH * RATE_OBJEXT);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_rt);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			lp.height = (int)(DISP_WIDTH * RATE_OBJEXT);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_ml);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_mr);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_lb);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			lp.height = (int)(DISP_WIDTH * 0.0719);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_mb);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.height = (int)(DISP_WIDTH * 0.0719);
			iv.setLayoutParams(lp);
			
			iv = (ImageView)view.findViewById(R.id.bg_popup_rb);
			lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.width = (int)(DISP_WIDTH * RATE_OBJEXT);
			lp.height = (int)(DISP_WIDTH * 0.0719);
			iv.setLayoutParams(lp);
		}
		
		return view;
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		//背景レイアウト組みなおし
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout is passed as the parent only so the inflater builds
        // LinearLayout params for the root. Because attachToRoot is false, the root is not added
        // to it.
        View bgview = inflater.inflate(R.layout.pop_common_bg, new LinearLayout(getContext()), false);

        FrameLayout background = (FrameLayout)findViewById(R.id.i_lay_bg);
        // Clearing first keeps a repeated attach from stacking a second background.
        background.removeAllViews();
        background.addView(fitLayoutBg(bgview));
		
		// Runs after the background is replaced, so it is sized from the current dialogType.
		fitDialogSize();
	}

	@Override
	public void finalize(){
		super.finalize();
	}
}
