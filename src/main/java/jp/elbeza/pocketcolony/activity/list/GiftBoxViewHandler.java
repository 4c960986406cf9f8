/*
 * Shows the detail screen for one present in a list of sent, received or system gifts. getHeader
 * reads the chosen tab and the PresentM.PresentItem from the launching intent's extras, and the
 * getBody, getHeader and getFooter builders inflate and scale their layouts by mFactorSW. initList
 * picks the planet's backgrounds and button images, then calls fetchPresentDetail. That method
 * runs a PresentThread and, back on the UI thread, fills the item picture, type icon, sender,
 * date, star sign and message. handleButtons and handlePopupButtons close the screen with a result
 * code (3, 5 or 17) that tells the caller to visit the sender or to start sending a present.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.view.ItemThumbView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class GiftBoxViewHandler extends AbstractBaseListUIHandler {

	/**
	 * Extras keys under which the caller must put the PresentItem and the R.id of the selected
	 * tab; getHeader reads both.
	 */
	public static final String BUNDLE_KEY_MODEL = "post_model";
	public static final String BUNDLE_KEY_SELECTED = "selected";

	/**
	 * Set in getHeader and read later by getThread (seq), the fetch callback (display fields) and
	 * handleButtons (mid), so getHeader must run before any of them.
	 */
	private PresentM.PresentItem item;
	/**
	 * Holds an R.id of a tab button, not an index; getThread, initList and fitBodyLayout compare
	 * it with i_btn_received, i_btn_sent and i_btn_system_received.
	 */
	private int selected_tab;
	/**
	 * Taken from the "ba_planetno" extra in initList (default 1); 2 and the pair 3/4 select
	 * different endpoints, images and footer layouts.
	 */
	private int planetno;
	private ImageCacheManager cacheManager;

	/**
	 * Holds the director's system time times 1000 (a value of 5 becomes 5000); it is passed with
	 * item.create_time to TimeUtil.getDateStr.
	 */
	private long now;

	/**
	 * Kept so initList can reach the footer's buttons; getFooter must run first, or the planet 3/4
	 * branch there has no footer to search.
	 */
	private View _footer = null;

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public View getBody(View v) {

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		FrameLayout body = (FrameLayout) inflater.inflate(
				R.layout.bdy_gift_box_view,
				new LinearLayout(getBaseContext()), false);
		body = (FrameLayout) fitBodyLayout(body);

		return body;
	}

	@Override
	public View getHeader() {
		LayoutInflater inflater = null;

		// The tab and item must be read here, before any body or footer code that depends on them
		// uses these fields.
		selected_tab = getActivity().getIntent().getExtras().getInt(BUNDLE_KEY_SELECTED);
		item = (PresentM.PresentItem) getActivity().getIntent().getExtras().get(BUNDLE_KEY_MODEL);

		inflater = LayoutInflater.from(getBaseContext());
		LinearLayout header = (LinearLayout) inflater.inflate( R.layout.hdr_common, new LinearLayout(getBaseContext()), false);


		// The title image and size follow the director's planet type, not planetno: the NAGUSAME
		// type gets a 246x54 title, any other type 390x68, both placed 20 down and scaled by
		// mFactorSW.
		if (PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			mRmpManager.addBackgroundBitmap(header.findViewById( R.id.i_common_title), R.drawable.title_nagu_present_received);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, header.findViewById( R.id.i_common_title),
					-100000,
					(int) (20.0 * mFactorSW), (int) (246.0 * mFactorSW), (int) (54.0 * mFactorSW));

		} else {
			mRmpManager.addBackgroundBitmap(header.findViewById( R.id.i_common_title), R.drawable.bgi_title_received);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, header.findViewById( R.id.i_common_title),
					-100000,
					(int) (20.0 * mFactorSW), (int) (390.0 * mFactorSW), (int) (68.0 * mFactorSW));
		}

		// Both branches give the header bar the same scaled height of 116; only the bar and
		// back-button images differ.
		if(PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			mRmpManager.addBackgroundBitmap(header.findViewById(R.id.i_lay_title), R.drawable.bgi_list_nagusame_header);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.i_lay_title), -100000, (int) (116.0 * mFactorSW));
			mRmpManager.addBackgroundBitmap(header.findViewById(R.id.i_btn_back_header), R.drawable.btn_back_nagu_off);
		} else {
			mRmpManager.addBackgroundBitmap(header.findViewById( R.id.i_lay_title), R.drawable.bgi_list_header_quest);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById( R.id.i_lay_title), -100000, (int) (116.0 * mFactorSW));
			mRmpManager.addBackgroundBitmap(header.findViewById( R.id.i_btn_back_header), R.drawable.btn_back_off);
		}

		header = (LinearLayout) fitHeaderLayout(header);


		return header;
	}

	@Override
	public View getFooter() {

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		_footer = inflater.inflate(
				R.layout.ftr_gift_box_view,
				new LinearLayout(getBaseContext()), false);
		_footer = fitFooterLayout(_footer);

		return _footer;
	}

	@Override
	public void initList(ListView list, Bundle extras) {

		// Slides the new screen in from the right; every exit path in handleButtons and
		// onBackPressed uses the reverse slide.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		cacheManager = ImageCacheManager.getInstance(getActivity());

		planetno = extras.getInt("ba_planetno", 1);

		if(planetno == 2){
			// Planet 2 gets an image background; every other planet clears the asset and uses the
			// opaque ARGB colour 0xFFA8EFFF.
			setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_main_ip5"));
		}else {
			setBackgroundAssetFilename(getBackground(), null);
			setBackgroundColor(0xFFA8EFFF);
		}
		// pet planets have no send button; centre the visit button instead
		if (planetno == 3
				|| planetno == 4) {
			// With the send button gone, the visit button keeps its bottom margin 7 and size
			// 268x92 but gets a left margin that moves it over by half its own width.
			RecyclableButton btn1 = (RecyclableButton) _footer
					.findViewById(R.id.i_btn_send_gift);
			btn1.setVisibility(View.GONE);

			int margin;
			// Left margin is 10 plus half of 268, each scaled separately: at mFactorSW 1.0 that is
			// 10 + 134 = 144, and at 1.5 it is 15 + 201 = 216.
			margin = (int) (mFactorSW * 10) + (int) (mFactorSW * 268) / 2;
			View v = _footer.findViewById(R.id.i_btn_visit);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v, margin,
					-100000, -100000,
					(int) (7 * mFactorSW), (int) (268 * mFactorSW),
					(int) (92 * mFactorSW));
		}

		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		// Each tab sets the label image and resets i_common_title, replacing the bitmap getHeader
		// chose; the sent tab, for example, swaps in a "send" title. The system tab sets no
		// send-button images.
		if (planetno == 2){

			switch (selected_tab) {
				case R.id.i_btn_received:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_from);
					((RecyclableButton) findViewById(R.id.i_btn_send_gift)).setBackground(
							0,
							R.drawable.btn_gift_detail_send_nagu_on,
							R.drawable.btn_gift_detail_send_nagu_off,
							0);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.title_nagu_present_received);
					break;
				case R.id.i_btn_sent:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_to);
					((RecyclableButton) findViewById(R.id.i_btn_send_gift)).setBackground(
							0,
							R.drawable.btn_gift_detail_resend_nagu_on,
							R.drawable.btn_gift_detail_resend_nagu_off,
							0);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.title_nagu_present_send);
					break;
				case R.id.i_btn_system_received:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.from_pc);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.title_nagu_present_received);
					break;
			}
			((RecyclableButton) findViewById(R.id.i_btn_visit)).setBackground(
					0,
					R.drawable.btn_goto_colony_nagu_on,
					R.drawable.btn_goto_colony_nagu_off,
					0);


		} else {

			switch (selected_tab) {
				case R.id.i_btn_received:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_from);
					((RecyclableButton) findViewById(R.id.i_btn_send_gift)).setBackground(
							0,
							R.drawable.btn_gift_detail_send_on,
							R.drawable.btn_gift_detail_send_off,
							0);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.bgi_title_received);
					break;
				case R.id.i_btn_sent:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_to);
					((RecyclableButton) findViewById(R.id.i_btn_send_gift)).setBackground(
							0,
							R.drawable.btn_gift_detail_resend_on,
							R.drawable.btn_gift_detail_resend_off,
							0);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.bgi_title_send);
					break;
				case R.id.i_btn_system_received:
					((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.from_pc);

					mRmpManager.addBackgroundBitmap(findViewById( R.id.i_common_title), R.drawable.title_fromsystem);
					break;
			}

			// Only outside planet 2 does the visit button get a disabled image, and it is disabled
			// while the director reports good sleep mode.
			RecyclableButton btn_visit = (RecyclableButton) findViewById(R.id.i_btn_visit);
			btn_visit.setBackground(
					0,
					R.drawable.btn_goto_colony_on,
					R.drawable.btn_goto_colony_off,
					R.drawable.btn_goto_colony_disabled);
			if (PocketColonyDirector.getInstance().getGoodSleepMode() == true){
				btn_visit.setEnabled(false);
			}
		}



		// Lets a long message scroll inside its TextView instead of being cut off.
		TextView tv = (TextView) findViewById(R.id.i_txt_message);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Runs last because its callback writes into the views configured above.
		fetchPresentDetail();
	}

	@Override
	public void finalize() {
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
	public Bitmap getTitleBitmap() {
		return null;
	}

	/**
	 * Starts a background request for the present's detail and shows a loading overlay; the
	 * completion callback hides the overlay on both success and failure.
	 */
	private void fetchPresentDetail() {

		PresentThread thread = getThread();
		// The listener is attached before start() so the result cannot arrive with no listener
		// set.
		thread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				// The callback may arrive off the main thread, so every view update is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (result.success) {
							int iconid = 0;
							String image = null;
							PresentM.PresentDetail detail = (PresentM.PresentDetail) result
									.getResultData();

							// The image key joins item number and type with an underscore, e.g.
							// itemno 12 and itemtype 3 give "12_3".
							final String key = item.itemno + "_"
									+ item.itemtype;

							// The item kind picks both the folder path and the type icon. The two
							// pet fashion kinds get a path but no icon, so their icon view is
							// hidden below. An unknown kind leaves image null and the thumbnail is
							// cleared with setResourcePortrait(0).
							if (item.itemkind.equals("F") || item.itemkind.equals("I")) {
								iconid = R.drawable.ico_gift_type_food;
								image = PC_ItemFolderPolicy.objectImagePathWithName(key);
							} else if (item.itemkind.equals("R")) {
								iconid = R.drawable.ico_gift_type_interior;
								image = PC_ItemFolderPolicy.objectImagePathWithName(key);
							} else if (item.itemkind.equals("U")) {
								iconid = R.drawable.ico_gift_type_fashion;
								image = PC_ItemFolderPolicy.itemImagePathWithName(key);
							} else if (item.itemkind.equals("P")) {
								image = PC_ItemFolderPolicy.planetImagePathWithName(key);
								iconid = R.drawable.ico_gift_type_planet;
							} else if (item.itemkind.equals("FP")) {
								image = PC_ItemFolderPolicy.bodyImagePathWithName(key);
								iconid = R.drawable.ico_gift_type_kao;
							} else if (item.itemkind.equals("P2")) {
								image = PC_ItemFolderPolicy.planetNagusameImagePathWithName(key);
								iconid = R.drawable.ico_gift_type_planet;
							} else if (item.itemkind.equals(PresentThread.ItemKind.PET_DOG_FASHION.getValue())) {
								image = PC_ItemFolderPolicy.petFashionItemImagePathWithName(key);
							}else if (item.itemkind.equals(PresentThread.ItemKind.PET_CAT_FASHION.getValue())) {
								image = PC_ItemFolderPolicy.petFashionItemImagePathWithName(key);
							}

							final ItemThumbView view = (ItemThumbView) findViewById(R.id.i_img_item_pic);
							if (image != null) {
								cacheManager.findFromLocal(image,
										view.getThumbImageView(), true, true, 0, 0);
							} else {
								view.setResourcePortrait(0);
							}

							// The "new" marker appears only on the received tab and only for an
							// item whose checked flag is false.
							if (selected_tab == R.id.i_btn_received && !item.checked) {
								((ImageView) findViewById(R.id.i_img_item_new))
										.setVisibility(View.VISIBLE);
							}

							if (iconid != 0) {
								((ImageView) findViewById(R.id.i_img_item_type))
										.setImageResource(iconid);
							} else {
								((ImageView) findViewById(R.id.i_img_item_type))
										.setVisibility(View.INVISIBLE);
							}

							((TextView) findViewById(R.id.i_txt_item_name))
									.setText(item.itemname);

							((TextView) findViewById(R.id.i_txt_date))
									.setText(TimeUtil.getDateStr(now,
											item.create_time));

							((TextView) findViewById(R.id.i_txt_from))
									.setText(item.nickname);
							// star sign icons are consecutive drawables
							Drawable d = getResources().getDrawable( R.drawable.horo_01 + detail.data.starsignid);
							// The star sign icon is horo_01 offset by starsignid (0 gives horo_01
							// itself). It is drawn as a square of 52 px per 640 px of screen
							// width: a 1080 px wide screen gives 1080 / 640 * 52 = 87.75,
							// truncated to 87.
							int wh = (int) (PC_Variables
									.getDisplayMetrics(null).screenWidth / 640.0F * 52.0);
							d.setBounds(0, 0, wh, wh);
							((TextView) findViewById(R.id.i_txt_from))
									.setCompoundDrawables(d, null, null, null);

							((TextView) findViewById(R.id.i_txt_message))
									.setText(detail.data.message);

							// A present with mid 0 has no member to visit or send back to, so both
							// buttons are disabled and their backgrounds dimmed to alpha 200 of
							// 255.
							if (item.mid == 0) {

								findViewById(R.id.i_btn_visit).setEnabled(
										false);
								findViewById(R.id.i_btn_visit).getBackground()
										.setAlpha(200);
								findViewById(R.id.i_btn_send_gift).setEnabled(
										false);
								findViewById(R.id.i_btn_send_gift)
										.getBackground().setAlpha(200);
							}

							showLoading(false, "");

						} else {

							// On failure the overlay is hidden and a notification dialog shows the
							// load-failure title and message; the item views stay as the layout
							// left them.
							showLoading(false, "");

							Bundle b = NotificationDialog.makeBundle(
									getString(R.string.l_loading_data_fail),
									getString(R.string.m_load_item_fail));
							showDialog(58764,
									b);
						}
					}
				});
			}
		});

		thread.start();

		// Shown after start(); the callback that hides it is posted through runOnUiThread.
		showLoading(true, getString(R.string.m_checking_present_item));
	}

	/**
	 * Builds the request from planetno and the current item: one endpoint for planet 2, another
	 * for planets 3 and 4 (which also send planetno), and a default endpoint for the rest.
	 */
	public PresentThread getThread() {
		PresentThread thread = null;

		if (planetno == 2){
			thread = new PresentThread("/rpc/nagusame/present/detail");
		} else if (planetno == 3
				|| planetno == 4) {
			thread = new PresentThread("/rpc/pet/present/detail");

			thread.addParam("planetno", planetno);
		} else {
			thread = new PresentThread("/rpc/present/detail");
		}


		DebugManager.printObject(item, "----------- getThread item ----------");

		// seq identifies the present; item must already be set by getHeader or this dereference
		// fails.
		thread.addParam("seq", item.seq);

		// Maps the tab id to a list type letter: received to "R", sent to "S", system to "P".
		Map<Integer, String> m = new HashMap<Integer, String>();
		m.put(R.id.i_btn_received, "R");
		m.put(R.id.i_btn_sent, "S");
		m.put(R.id.i_btn_system_received, "P");

		String listtype = m.get(selected_tab);

		// A tab id outside the three mapped ones sends no listtype parameter at all.
		if (listtype != null) {
			thread.addParam("listtype", listtype);
		}
		return thread;
	}

	@Override
	public boolean handleButtons(View v) {
		// Visit, and send on planet 2, set a result, finish and return false. Send on any other
		// planet opens a choice dialog and returns true without finishing. Unknown ids also return
		// true.
		int id = v.getId();

		if (id == R.id.i_btn_visit) {
			showLoading(true, "");
			Intent intent = new Intent();
			// The sender's mid is passed under both keys with result code 3.
			intent.putExtra("ba_userid", item.mid);
			intent.putExtra("ba_colonianid", item.mid);
			setResult(3, intent);
		} else if (id == R.id.i_btn_send_gift) {

			if (planetno == 2){
				setResult(5);
			} else  {
				{
					// The dialog offers three tagged buttons; handlePopupButtons reads the tag of
					// the button pressed.
					Bundle b = NotificationVariableDialog.makeBundle("", getString(R.string.m_select_present_type));
					String[] buttonNames = {getString(R.string.l_recipe_tab_cook), getString(R.string.l_present_type_item), getString(R.string.l_recipe_get_conf_no)  };
					String[] buttonTags = {"select_cook", "select_item", "exit" };
					b.putStringArray("buttonNames", buttonNames);
					b.putStringArray("buttonTags", buttonTags);
					// This userdata value is the dialogType that handlePopupButtons checks to
					// recognise this dialog.
					b.putInt("userdata", 37680);
					// The back key maps to the last button, tagged "exit".
					b.putInt("backbuttonIndex", buttonTags.length -1);
					showDialog(58783, b);
				}
				return true;
			}

		} else if (id == R.id.i_btn_back_header) {
			// onBackPressed already finishes with the reverse slide; control then continues to the
			// shared finish step below.
			onBackPressed();
		} else {
			return true;
		}
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return false;
	}

	/**
	 * Handles the send-type choice: "select_cook" closes with result 17 and "select_item" closes
	 * with result 5, the same code planet 2 returns directly. "exit", an empty tag or any other
	 * dialog does nothing here, and every path returns true.
	 */
	@Override
	public boolean handlePopupButtons(View v, int dialogType, Object userdata) {

		if (dialogType == 37680) {
			String buttonTag = (String) v.getTag();
			if (!TextUtils.isEmpty(buttonTag)) {
				if (buttonTag.equals("select_cook") == true) {
					setResult(17);
					finish();
				} else if (buttonTag.equals("select_item")) {
					setResult(5);
					finish();
				}
			}
		}

		return true;
	}

	/**
	 * Closes the screen with the slide opposite to the one initList set and reports the key as
	 * handled.
	 */
	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * Scales the body's framed panel by mFactorSW. It uses a 22 px border, 15 px side margins and
	 * fixed text sizes in pixels. The label size depends on selected_tab, so getHeader must
	 * already have read it.
	 */
	private View fitBodyLayout(View v) {
		View frame_body = v
				.findViewById(R.id.bg_popuplist);
		int margin_frame_1 = (int) (15 * mFactorSW);
		int margin_frame_2 = (int) (15 * mFactorSW);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, frame_body,
				margin_frame_1, 0, margin_frame_2, 0);

		// The frame pieces share one border width, so corners are 22x22, the top edge is 22 high
		// and the side edges are 22 wide.
		View v1 = v.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				(int) (22 * mFactorSW));
		v1 = v.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, -100000,
				(int) (22 * mFactorSW));
		v1 = v.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				(int) (22 * mFactorSW));
		v1 = v.findViewById(R.id.bg_popuplist_ml);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				-100000);
		v1 = v.findViewById(R.id.bg_popuplist_mr);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				-100000);

		View v2 = v.findViewById(R.id.i_img_item_type);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v2, (int) (35 * mFactorSW),
				(int) (49 * mFactorSW));
		v2 = v.findViewById(R.id.i_img_item_new);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v2, (int) (70 * mFactorSW),
				(int) (70 * mFactorSW));

		TextView v3 = (TextView) v.findViewById(R.id.i_txt_from);
		// Text sizes use COMPLEX_UNIT_PX so they scale with mFactorSW rather than with screen
		// density, e.g. 24 * 1.5 = 36 px.
		v3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		v3 = (TextView) v.findViewById(R.id.i_txt_item_name);
		v3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * mFactorSW));
		v3 = (TextView) v.findViewById(R.id.i_txt_date);
		v3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		v3 = (TextView) v.findViewById(R.id.i_txt_message);
		v3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

		// Each tab's label image has its own size: received 96x32, sent 56x28, system 96x28. Any
		// other value leaves the label as laid out.
		switch (selected_tab) {
			case R.id.i_btn_received:
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
						v.findViewById(R.id.i_img_label), (int) (96 * mFactorSW),
						(int) (32 * mFactorSW));
				break;
			case R.id.i_btn_sent:
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
						v.findViewById(R.id.i_img_label), (int) (56 * mFactorSW),
						(int) (28 * mFactorSW));
				break;
			case R.id.i_btn_system_received:
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
						v.findViewById(R.id.i_img_label), (int) (96 * mFactorSW),
						(int) (28 * mFactorSW));
				break;
			default:
				break;
		}

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.i_img_content_top), -100000,
				(int) (40 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.i_img_content_bottom), -100000,
				(int) (24 * mFactorSW));
		// This runs after the 35x49 sizing of the same view, so the type icon ends at 44x46 before
		// scaling.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.i_img_item_type), (int) (44 * mFactorSW),
				(int) (46 * mFactorSW));

		return v;
	}

	/**
	 * Lays out the footer panel, 158 high with 15 side margins and 15 from the bottom. The visit
	 * button is pinned 10 from the left and the send button 10 from the right, both 268x92 and 7
	 * above the bottom; initList moves the visit button on planets 3 and 4.
	 */
	private View fitFooterLayout(View v) {

		View v_target = v.findViewById(R.id.bg_popuplist_bottom);
		int margin_left = (int) (15 * mFactorSW);
		int margin_right = (int) (15 * mFactorSW);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v_target, margin_left,
				-100000, margin_right, (int) (15 * mFactorSW), -100000, (int) (158 * mFactorSW));

		v_target = v.findViewById(R.id.bg_popuplist_mid_btm);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v_target, -100000,
				(int) (115 * mFactorSW));

		v_target = v.findViewById(R.id.i_btn_visit);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v_target,
				(int) (10 * mFactorSW), -100000,
				-100000, (int) (7 * mFactorSW),
				(int) (268 * mFactorSW), (int) (92 * mFactorSW));
		v_target = v.findViewById(R.id.i_btn_send_gift);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v_target,
				-100000, -100000,
				(int) (10 * mFactorSW), (int) (7 * mFactorSW),
				(int) (268 * mFactorSW), (int) (92 * mFactorSW));

		v_target = v.findViewById(R.id.bg_popuplist_ml_btm);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v_target, (int) (22 * mFactorSW),
				-100000);
		v_target = v.findViewById(R.id.bg_popuplist_mr_btm);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v_target, (int) (22 * mFactorSW),
				-100000);

		View v1 = v.findViewById(R.id.bg_popuplist_lb);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				(int) (46 * mFactorSW));
		v1 = v.findViewById(R.id.bg_popuplist_mb);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, -100000,
				(int) (46 * mFactorSW));
		v1 = v.findViewById(R.id.bg_popuplist_rb);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v1, (int) (22 * mFactorSW),
				(int) (46 * mFactorSW));

		return v;
	}

	/**
	 * Places the close button 18 in from the right and 10 down at 72x78, and the back button at
	 * 18,10 with size 70x74. The back button is then made visible, since handleButtons handles its
	 * clicks.
	 */
	private View fitHeaderLayout(View v) {

		Button button = (Button) v.findViewById(R.id.i_btn_close_header);
		int margin_left = -100000;
		int margin_right = (int) (18 * mFactorSW);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, button, margin_left,
				(int) (10 * mFactorSW), margin_right, -100000,
				(int) (72 * mFactorSW), (int) (78 * mFactorSW));

		button = (Button) v
				.findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, button,
				(int) (18 * mFactorSW), (int) (10 * mFactorSW),
				(int) (70 * mFactorSW), (int) (74 * mFactorSW));

		button.setVisibility(View.VISIBLE);

		return v;
	}
}
