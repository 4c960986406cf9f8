/*
 * Builds a vertical shop panel from top to bottom: an inflated top menu, a beige strip holding two
 * paging lists (the second kept as the group list), one or two item paging lists chosen by a
 * styleable boolean, and an inflated bottom button bar. The relayout Runnable sizes the bars'
 * controls from the screen width after construction, and runs again whenever the action button
 * background changes. Three buttons play a click sound and pass their view id to one registered
 * listener, while the bottom bar itself swallows other taps. Helpers show fading messages on two
 * text views, toggle control visibility, cache placeholder item lists and slide the panel down and
 * back up.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CommonShopList extends LinearLayout {
	/**
	 * Action mode values read only by relayout; BUY, SAVE and UERU all give the action button the
	 * same width (0.4812 of screen width), and any other value leaves the inflated width in place.
	 */
	public static final int ACTION_BUY = 0x1;
	public static final int ACTION_SAVE = 0x2;
	public static final int ACTION_UERU = 0x3;
	
    public interface ShopListAnimateListener {
        public void onChange();
    }

    /**
     * Starts at zero, which matches no case in relayout, and only takes effect on the next
     * relayout run because setActionMode does not post one.
     */
    private int actionMode;

	private PagingListView top, bottom;

	/**
	 * Message text size is screenWidth * FONT_RATE * 0.9 in pixels; on a 640 px wide screen that
	 * is 640 * 0.039 * 0.9 = 22.46, truncated to 22 px.
	 */
	private static final double FONT_RATE = 0.039;
	/**
	 * Index into the R.styleable.CommonShopList attribute array, so it must match the position of
	 * the boolean attribute there.
	 */
	private final int ATTR_IS_SINGLE = 0;

	/**
	 * Read once in the constructor; when true, only the top list is built and getBottomListView
	 * returns null.
	 */
	private boolean isSingle = false;
	private PagingListView group;
	/**
	 * Scale from a 640 px wide design to the real screen; e.g. a 1080 px screen gives 1.6875, so a
	 * 76 px design width becomes 128 px.
	 */
	private double mFactorSW;
	/**
	 * Lazily allocated cache with one slot per possible item count, filled by getLoadingList.
	 */
	private ArrayList<ShopItemsAdapter.ShopItemsListVo>[] loadingList;

	public boolean isSingleLine() {
		return isSingle;
	}

	/**
	 * Children are added in display order (top menu, sort strip, item lists, bottom bar), and the
	 * listeners are set only after that because findViewById searches only views already attached
	 * under this layout.
	 */
	public CommonShopList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The float divisor keeps this from becoming integer division, which would round the
		// factor down to a whole number.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonShopList);
		if(ta != null) {
			isSingle = ta.getBoolean(ATTR_IS_SINGLE, false);
		}

		this.setOrientation(LinearLayout.VERTICAL);

		// TOP Menu
		{
			LinearLayout ll = new LinearLayout(context);
			// The throwaway LinearLayout only supplies layout params for inflation; attachToRoot
			// is false and the view is added to this panel with its own params.
			View v = LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_top_menu, ll, false);
			addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Sort Button List
		LinearLayout llParent;
		{
			// Parent List
			llParent = new LinearLayout(context);
			// Bottom padding of 1.2 scaled-density pixels leaves a thin band of the #F2E0D2
			// background under the group list.
			llParent.setPadding(0, 0, 0, (int)(1.2f * PC_Variables.displayMetrics.scaledDensity));
			llParent.setBackgroundColor(Color.parseColor("#F2E0D2"));
			llParent.setOrientation(LinearLayout.VERTICAL);

			// Category Container
			{
				PagingListView list_top_category = new PagingListView(context);
				llParent.addView(list_top_category, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Group List
			{
				// The group list sits inside a FrameLayout whose 1.2 scaled-density top and bottom
				// margins set it apart from the lists around it.
				FrameLayout flt = new FrameLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.topMargin = (int)(1.2f * PC_Variables.displayMetrics.scaledDensity);
				param.bottomMargin = (int)(1.2f * PC_Variables.displayMetrics.scaledDensity);
				llParent.addView(flt, param);

				group = new PagingListView(context);
				flt.addView(group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			addView(llParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Scroll
		if(isSingle) {
			addView(getSingleList(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			addView(getDoubleList(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Action Button
		{
			LinearLayout ll = new LinearLayout(context);
			View v = LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_bottom_menu, ll, false);
			// A no-op listener makes the bar clickable, so taps on its empty area are consumed
			// here instead of reaching views beneath it.
			v.setOnClickListener(clickIgnoreListener);
			addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Button Background の設定
			{
				// Each button gets its _off drawable in the first, third and fourth slots of
				// RecyclableButton.setBackground and its _on drawable in the second.
				RecyclableButton btn;

				// プレゼントボタン
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_present);
				btn.setBackground(
					R.drawable.btn_shop_do_present_off,
					R.drawable.btn_shop_do_present_on,
					R.drawable.btn_shop_do_present_off,
					R.drawable.btn_shop_do_present_off);

				// 削除
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_delete_coordination);
				btn.setBackground(
					R.drawable.btn_shop_do_delete_off,
					R.drawable.btn_shop_do_delete_on,
					R.drawable.btn_shop_do_delete_off,
					R.drawable.btn_shop_do_delete_off);

				// 入手したコーデ
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_gacha_collection);
				btn.setBackground(
					R.drawable.btn_gacha_into_off,
					R.drawable.btn_gacha_into_on,
					R.drawable.btn_gacha_into_off,
					R.drawable.btn_gacha_into_off);

				// アクションボタン
                btn = ((RecyclableButton)v.findViewById(R.id.i_btn_action));
                btn.setBackground(
					R.drawable.btn_buy_off,
					R.drawable.btn_buy_on,
					R.drawable.btn_buy_off,
					R.drawable.btn_buy_off);

				// ガチャでリセット
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_reset);
				btn.setBackground(
					R.drawable.btn_shop_do_reset_off,
					R.drawable.btn_shop_do_reset_on,
					R.drawable.btn_shop_do_reset_off,
					R.drawable.btn_shop_do_reset_off);

				// リセットをもとに戻す
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_rollback);
				btn.setBackground(
					R.drawable.btn_shop_do_rollback_off,
					R.drawable.btn_shop_do_rollback_on,
					R.drawable.btn_shop_do_rollback_off,
					R.drawable.btn_shop_do_rollback_off);

				// ガチャ券
				btn = (RecyclableButton)v.findViewById(R.id.i_btn_gacha_purchase);
				btn.setBackground(
					R.drawable.btn_gachaken_off,
					R.drawable.btn_gachaken_on,
					R.drawable.btn_gachaken_off,
					R.drawable.btn_gachaken_off);
			}
		}

		{
			// クリックリスナーの設定
			findViewById(R.id.i_btn_action).setOnClickListener(buttonClicker);
			// Only the action, present and delete buttons forward clicks; the other bottom-bar
			// buttons get no listener from this class.
			findViewById(R.id.i_btn_present).setOnClickListener(buttonClicker);
			findViewById(R.id.i_btn_delete_coordination).setOnClickListener(buttonClicker);
		}

		// Sizing is posted so it runs on the UI thread after construction; relayout casts each
		// sized view's params to FrameLayout.LayoutParams, so those views must sit directly in a
		// FrameLayout in the inflated layouts.
		post(relayout);

		// Recycled only after the single attribute read above.
		ta.recycle();
	}

	/**
	 * Every size here is either a fraction of the screen width or a 640-wide design value times
	 * mFactorSW, so the bars scale with width alone; it runs once from the constructor and again
	 * after each action button background change.
	 */
	private Runnable relayout = new Runnable() {
		@Override
		public void run() {
			final int dispWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
			// Action Button
			final Button btnAction = (Button)findViewById(R.id.i_btn_action);
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btnAction.getLayoutParams();

				switch(actionMode) {
					case ACTION_BUY:
					case ACTION_SAVE:
						// E.g. on a 720 px wide screen: width (int)(346.5) = 346, height
						// (int)(101.2) = 101, and top and bottom margins of 7.
						lp.width = (int)(0.4812*PC_Variables.getDisplayMetrics(null).screenWidth);
						break;
					case ACTION_UERU:
						lp.width = (int)(0.4812*PC_Variables.getDisplayMetrics(null).screenWidth);
						break;
					default:
						break;
				}

				lp.height = (int)(0.1406*PC_Variables.getDisplayMetrics(null).screenWidth);
				final int margin = (int)(0.01*dispWidth);
				lp.setMargins(0, margin, 0, margin);
				btnAction.setLayoutParams(lp);
			}

			// Shop Button
			final Button btn = (Button)findViewById(R.id.i_btn_shop);
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn.getLayoutParams();
				lp.width = (int)(0.2875*dispWidth);
				lp.height = (int)(0.1062*dispWidth);
				final int margin = (int)(0.015*dispWidth);
				lp.setMargins(0, 0, margin, margin);
				btn.setLayoutParams(lp);
			}

			// Trash Box Button
			Button btn_trashbox = (Button)findViewById(R.id.i_btn_trashbox);
			// Values are design pixels for a 640 px wide screen, scaled by mFactorSW like the
			// coordi note and sort button below.
			LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME, btn_trashbox,
				0, 0,
				(int)(5 * mFactorSW), (int)(5 * mFactorSW),
				(int)(76 * mFactorSW), (int)(111 * mFactorSW));

			// Coordi Notes
			{
				View v = findViewById(R.id.i_img_coordi_note);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v, (int)(254 * mFactorSW), (int)(29 * mFactorSW));
				LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v, 0, 0, 0, (int)(1.5 * mFactorSW));
			}

			// Gacha Button
			final Button btn2 = (Button)findViewById(R.id.i_btn_gacha);
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn2.getLayoutParams();
				lp.width = (int)(0.2906*dispWidth);
				lp.height = (int)(0.1062*dispWidth);
				final int margin = (int)(0.015*dispWidth);
				lp.setMargins(0, 0, margin, margin);
				btn2.setLayoutParams(lp);
			}

			// Sub Buttons
			{
				Button btn_present         = (Button)findViewById(R.id.i_btn_present);
				Button btn_delete_coridi   = (Button)findViewById(R.id.i_btn_delete_coordination);
				Button btn_gacha_colection = (Button)findViewById(R.id.i_btn_gacha_collection);
				Button btn_reset           = (Button)findViewById(R.id.i_btn_reset);
				Button btn_roll_back       = (Button)findViewById(R.id.i_btn_rollback);
				Button btn_gachaken        = (Button)findViewById(R.id.i_btn_gacha_purchase);

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_present.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					// The present button's right margin is 0.5% of the width, half of the 1% that
					// the delete and collection buttons use.
					final int rightMargin = (int)(0.005*dispWidth);
					final int bottomMargin = topMargin;

					lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
					btn_present.setLayoutParams(lp);
				}

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_delete_coridi.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					final int rightMargin = topMargin;
					final int bottomMargin = topMargin;

					lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
					btn_delete_coridi.setLayoutParams(lp);
				}

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_gacha_colection.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					final int rightMargin = topMargin;
					final int bottomMargin = topMargin;

					lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
					btn_gacha_colection.setLayoutParams(lp);
				}

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_reset.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					final int bottomMargin = topMargin;

					// Reset, rollback and gacha purchase pass topMargin as the left margin and
					// leftMargin as the right margin, so on a 640 px screen they get 6 px on the
					// left and 12 px on the right.
					lp.setMargins(topMargin, topMargin, leftMargin, bottomMargin);
					btn_reset.setLayoutParams(lp);
				}

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_roll_back.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					final int bottomMargin = topMargin;

					lp.setMargins(topMargin, topMargin, leftMargin, bottomMargin);
					btn_roll_back.setLayoutParams(lp);
				}

				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn_gachaken.getLayoutParams();
					lp.width = (int)(0.1937*dispWidth);
					lp.height = (int)(0.1406*dispWidth);
					final int leftMargin = (int)(0.02*dispWidth);
					final int topMargin = (int)(0.01*dispWidth);
					final int bottomMargin = topMargin;

					lp.setMargins(topMargin, topMargin, leftMargin, bottomMargin);
					btn_gachaken.setLayoutParams(lp);
				}
			}

			// DisplayText
			final TextView textView = (TextView)findViewById(R.id.i_txt_disp);
			{
				// Same formula as FONT_RATE describes, passed as raw pixels so it does not scale
				// again with font settings.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)textView.getLayoutParams();
				lp.width = (int)(0.5703 * dispWidth);
				lp.height = (int)(0.0625 * dispWidth);
				final int leftMargin = (int)(0.04 * dispWidth);
				final int topMargin = 0;
				final int rightMargin = 0;
				final int bottomMargin = (int)(0.02 * dispWidth);

				lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				textView.setLayoutParams(lp);
			}

			// Sort Button
			final Button btnSort = (Button)findViewById(R.id.i_btn_sort);
			{
				LayoutUtil.setMarginAndSize(
					LayoutUtil.LayoutType.FRAME, btnSort,
					0, 0, 0, (int)(60 * mFactorSW), (int)(156 * mFactorSW), (int)(67 * mFactorSW));
				btnSort.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(19 * mFactorSW));
				btnSort.setPadding((int)(10 * mFactorSW), 0, 0, (int)(10 * mFactorSW));
			}

			// Single mode gives the second message view a large padded box and raises the top menu
			// height from 20% to 30% of the width, e.g. 192 px instead of 128 px on a 640 px
			// screen.
			if(isSingleLine()) {
				// DisplayText
				final TextView tv = (TextView)findViewById(R.id.i_txt_disp_2);
				{
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
					lp.width = (int)(0.9343 * dispWidth);
					lp.height = (int)(0.1921 * dispWidth);
					final int leftMargin = (int)(0.04 * dispWidth);
					final int topMargin = (int)(0.15 * dispWidth);
					final int rightMargin = (int)(0.04 * dispWidth);
					final int bottomMargin = (int)(0.1 * dispWidth);

					lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
					tv.setLayoutParams(lp);
					final int pad = (int)(0.02 * dispWidth);
					tv.setPadding(pad, pad, pad, pad);
				}

				{
					final FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_top_menu);
					// This cast holds only while i_lay_top_menu's parent is a LinearLayout.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl.getLayoutParams();
					lp.height = (int)(dispWidth * 0.30);
					fl.setLayoutParams(lp);

				}

			} else {
				final FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_top_menu);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl.getLayoutParams();
				lp.height = (int)(dispWidth * 0.20);
				fl.setLayoutParams(lp);

			}
		}
	};

	/**
	 * Sets only top; bottom stays null in single mode.
	 */
	private View getSingleList(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setPadding(0, 0, 0, 0);
		ll.setBackgroundResource(R.color.c_ffffff);
		ll.setOrientation(LinearLayout.VERTICAL);

		
		top = new PagingListView(context);
		ll.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return ll;
	}

	/**
	 * Puts both item lists in an inner vertical layout, so they stack inside the white background.
	 */
	private View getDoubleList(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setPadding(0, 0, 0, 0);
		ll.setBackgroundResource(R.color.c_ffffff);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llList = new LinearLayout(context);
		llList.setOrientation(LinearLayout.VERTICAL);
		ll.addView(llList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		top = new PagingListView(context);
		llList.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bottom = new PagingListView(context);
		llList.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return ll;
	}

	private View.OnClickListener buttonClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sound plays on every click, even when no listener is registered.
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			if(mOnButtonClickListener != null) {
				mOnButtonClickListener.onButtonClicked(v.getId());
			}
		}
	};

	private View.OnClickListener clickIgnoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public static interface OnButtonClickListener {
		/**
		 * @param id id of the clicked view
		 */
		public void onButtonClicked(int id);
	}

	/**
	 * Holds one listener; each setButtonClickListener call replaces it, and null stops forwarding
	 * but not the sound.
	 */
	private OnButtonClickListener mOnButtonClickListener;

	public void setButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	/**
	 * The list views are created once in the constructor, so callers receive the same instances on
	 * every call.
	 */
	public PagingListView getTopListView() {
		return top;
	}

	/**
	 * Null when the panel was built in single mode.
	 */
	public PagingListView getBottomListView() {
		return bottom;
	}

	public PagingListView getGroupListView() {
		return group;
	}

	/**
	 * Re-posting relayout reapplies the screen-based width, height and margins, and the current
	 * actionMode, after the background swap.
	 */
	public void setActionButtonBackground(int resIDNormal, int resIDPressed) {
		((RecyclableButton)findViewById(R.id.i_btn_action)).setBackground(resIDNormal, resIDPressed, resIDNormal, resIDNormal);
		post(relayout);
	}

	/**
	 * Sets one plain drawable through View.setBackgroundResource rather than RecyclableButton's
	 * four-slot setter.
	 */
	public void setActionButtonBackground(int resID) {
		findViewById(R.id.i_btn_action).setBackgroundResource(resID);
		post(relayout);
	}

	/**
	 * Built on first use and reused for every later message.
	 */
	private AnimationSet riseAndDisappear = null;

	/**
	 * Null or empty text is ignored and any message already shown stays; otherwise the text slides
	 * up and fades in over 300 ms, starts fading out at 2000 ms, and is hidden at about 2300 ms.
	 */
	public void setDisplayText(String text) {
		if(TextUtils.isEmpty(text)) {
			return;
		}

		if(riseAndDisappear == null) {
			riseAndDisappear = new AnimationSet(false);

			// Moves the view from 20 px below its place back to 0, so the text appears to rise.
			TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 20,
				Animation.ABSOLUTE, 0);
			ta.setDuration(300);
			riseAndDisappear.addAnimation(ta);

			AlphaAnimation ia = new AlphaAnimation(0, 1);
			ia.setDuration(300);
			riseAndDisappear.addAnimation(ia);

			AlphaAnimation oa = new AlphaAnimation(1, 0);
			oa.setDuration(300);
			// Offsets count from the start of the set, so the fade-out starts 1700 ms after the
			// fade-in has finished.
			oa.setStartOffset(2000);
			oa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Without fillAfter the view would return to full opacity when the set ends;
					// setting it GONE keeps it hidden.
					findViewById(R.id.i_txt_disp).setVisibility(View.GONE);
				}
			});
			riseAndDisappear.addAnimation(oa);
		}

		final TextView textView = (TextView)findViewById(R.id.i_txt_disp);
		textView.setVisibility(View.VISIBLE);
		// Two leading spaces are prepended to every animated message.
		textView.setText("  " + text);
		textView.startAnimation(riseAndDisappear);
	}

	private AnimationSet riseAndDisappear2 = null;

	/**
	 * Same animation as setDisplayText, but kept in its own set and applied to i_txt_disp_2, the
	 * view that relayout sizes in single mode.
	 */
	public void setDisplayTextDisp(String text) {
		if(TextUtils.isEmpty(text)) {
			return;
		}

		if(riseAndDisappear2 == null) {
			riseAndDisappear2 = new AnimationSet(false);

			TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 20,
				Animation.ABSOLUTE, 0);
			ta.setDuration(300);
			riseAndDisappear2.addAnimation(ta);

			AlphaAnimation ia = new AlphaAnimation(0, 1);
			ia.setDuration(300);
			riseAndDisappear2.addAnimation(ia);

			AlphaAnimation oa = new AlphaAnimation(1, 0);
			oa.setDuration(300);
			oa.setStartOffset(2000);
			oa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.i_txt_disp_2).setVisibility(View.GONE);
				}
			});
			riseAndDisappear2.addAnimation(oa);
		}

		final TextView textView = (TextView)findViewById(R.id.i_txt_disp_2);
		textView.setVisibility(View.VISIBLE);
		textView.setText("  " + text);
		textView.startAnimation(riseAndDisappear2);
	}

	public void setDisplayTextIcon(int resId) {
	}

	/**
	 * Unlike the String variant, this neither makes the view visible nor animates it nor adds
	 * leading spaces.
	 */
	public void setDisplayText(int resourceID) {
		TextView txtDisp = (TextView)findViewById(R.id.i_txt_disp);
		txtDisp.setText(resourceID);
	}

	/**
	 * Changes only a VISIBLE view to INVISIBLE, keeping its space; GONE views stay GONE and
	 * unknown ids are ignored.
	 */
	public void hideButton(int buttonId) {
		View vTarget = findViewById(buttonId);
		if(vTarget != null && vTarget.getVisibility() == View.VISIBLE) {
			vTarget.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * GONE also removes the view's space from the layout, unlike hideButton.
	 */
	public void hideButtonCompletely(int buttonId) {
		View vTarget = findViewById(buttonId);
		if(vTarget != null) {
			vTarget.setVisibility(View.GONE);
		}
	}

	public void showButton(int buttonId) {
		View vTarget = findViewById(buttonId);
		if(vTarget != null) {
			vTarget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The hide and show pair leaves the view VISIBLE whatever its state was before; alpha is the 0
	 * to 255 value taken by Drawable.setAlpha.
	 */
	public void setAlphaButton(int buttonId, int alpha) {
		View vTarget = findViewById(buttonId);
		if(vTarget != null) {
			hideButton(buttonId);
			if(vTarget.getBackground() != null) {
				vTarget.getBackground().setAlpha(alpha);
			}
			showButton(buttonId);
		}
	}

	/**
	 * Returns a cached list of lineCount * commonShopItemsPerLine empty items, stored at index
	 * itemCount - 1; e.g. 4 per line and 2 lines gives 8 items in slot 7, the last one, so
	 * lineCount must be 1 or 2, since 0 gives index -1 and larger values run past the array.
	 */
	public List<ShopItemsAdapter.ShopItemsListVo> getLoadingList(int lineCount) {
		if(loadingList == null) {
			// Sized from commonShopItemsPerLine on the first call only; later changes to that
			// value do not resize the array.
			loadingList = new ArrayList[PC_Variables.commonShopItemsPerLine * 2];
		}

		int itemCount = PC_Variables.commonShopItemsPerLine * lineCount;
		int index = itemCount - 1;

		if(loadingList[index] == null) {
			loadingList[index] = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();

			// Each list is filled once and the same instance is returned on later calls with the
			// same item count.
			for(int i = 0; i < itemCount; i++){
				loadingList[index].add(new ShopItemsAdapter.ShopItemsListVo());
			}
		}

		return loadingList[index];
	}

	/**
	 * Does not post relayout, so the new mode applies at the next background change.
	 */
	public void setActionMode(int mode) {
		actionMode = mode;
	}

	/**
	 * Slides the whole panel down by its current height over 300 ms, then reverses back up over
	 * 300 ms; before layout getHeight() is 0 and the panel does not move.
	 */
	public void animateShopListDownUp(final ShopListAnimateListener listener) {
		// 出現、アニメーション
		TranslateAnimation out = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (float)getHeight());
		out.setDuration(300);
		out.setRepeatCount(1);
		out.setRepeatMode(Animation.REVERSE);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

            @Override
            public void onAnimationRepeat(Animation arg0) {
            	// Runs once, at the turning point when the panel is lowered furthest, so content
            	// changes while it is pushed down; the listener is used without a null check.
            	listener.onChange();
            }
		});
		startAnimation(out);
	}
}
