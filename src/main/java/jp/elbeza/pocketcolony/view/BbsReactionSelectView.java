/*
 * Inflates a reaction picker layout into this frame and scales it from a 640-pixel-wide design to
 * the current screen width. It then wires four image buttons to one click listener supplied by the
 * caller. Each button's tag is a prefix digit, an underscore and the position given to the
 * constructor, so the shared listener can tell which button was pressed and for which position.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class BbsReactionSelectView extends FrameLayout {
	private Context context;
	private View view;
	private ViewGroup parent;
	/**
	 * Shared by all four buttons; only the tag on the clicked view tells them apart.
	 */
	private OnClickListener listener;
	/**
	 * Appended to every button tag after the underscore.
	 */
	private int position;
	private LayoutInflater inflater;
	
	public BbsReactionSelectView( Context context, ViewGroup parent, int position, OnClickListener listener ) {
		super( context );
		this.context = context;
		this.parent = parent;
		this.listener = listener;
		this.position = position;
		// Must be set before init, which uses it to inflate the layout.
		inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		init();
	}

	/**
	 * 初期化
	 */
	private void init() {
		// parent only supplies layout params for inflation; attachToRoot is false, so the view is
		// added to this frame on the next line instead of to parent.
		view = inflater.inflate( R.layout.cmp_bbs_reaction_select, parent, false );
		addView( view );
		fitLayout( view );
	}

	/**
	 * レイアウトをサイズに合わせる
	 * @param view 対象Viewグループ
	 */
	private void fitLayout( View view ){
		// Design pixels are multiplied by rate; on a 1080-wide screen rate is 1.6875, so the
		// 431x98 panel becomes 727x165.
		double rate = PC_Variables.getDisplayMetrics( null ).screenWidth/640.0;
		
		FrameLayout lay = (FrameLayout)view.findViewById( R.id.i_lay_reaction_select );
		LayoutUtil.setMarginAndSize( LayoutType.FRAME, lay,
				-100000, -100000, -100000, -100000,
				(int)( 431 * rate ), (int)( 98 * rate ) );
		
		{
			int left = (int)( 15 * rate );
			int top = (int)( 12 * rate );
			int right = (int)( 0 * rate );
			int bottom = 0;
			// Left and top padding push the button row inward; right and bottom stay 0.
			lay.setPadding( left, top, right, bottom );
			
			ImageButton ibtn = null;
			int marginLeft = (int)( 0 * rate );
			int marginTop = (int)( 0 * rate );
			// All four buttons share this 72x72 scaled size; the first has marginLeft 0 and each
			// later one marginLeft 30, all scaled by rate.
			int width = (int)( 72 * rate );
			int height = (int)( 72 * rate );
			
			ibtn = (ImageButton)view.findViewById( R.id.i_btn_reaction_select_01 );
			LayoutUtil.setPositionAndSize( LayoutType.LINEAR, ibtn, marginLeft, marginTop, width, height );
			// For example, position 3 gives the tag "1_3" here; the later buttons use the prefixes
			// 2, 5 and 6.
			ibtn.setTag( "1_"+position );
			ibtn.setOnClickListener( listener );
			
			marginLeft = (int)( 30 * rate );
			 ibtn = (ImageButton)view.findViewById( R.id.i_btn_reaction_select_02 );
			LayoutUtil.setPositionAndSize( LayoutType.LINEAR, ibtn, marginLeft, marginTop, width, height );
			ibtn.setTag( "2_"+position );
			ibtn.setOnClickListener( listener );
			
			marginLeft = (int)( 30 * rate );
			ibtn = (ImageButton)view.findViewById( R.id.i_btn_reaction_select_05 );
			LayoutUtil.setPositionAndSize( LayoutType.LINEAR, ibtn, marginLeft, marginTop, width, height );
			ibtn.setTag( "5_"+position );
			ibtn.setOnClickListener( listener );
			
			marginLeft = (int)( 30 * rate );
			 ibtn = (ImageButton)view.findViewById( R.id.i_btn_reaction_select_06 );
			LayoutUtil.setPositionAndSize( LayoutType.LINEAR, ibtn, marginLeft, marginTop, width, height );
			ibtn.setTag( "6_"+position );
			ibtn.setOnClickListener( listener );
		}
	}
}
