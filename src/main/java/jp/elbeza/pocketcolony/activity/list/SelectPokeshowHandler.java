/*
 * Shows the thumbnail images saved in a download folder as a grid of three per row, and returns
 * the one the user confirms to the calling activity. initList reads the file names from the
 * thumbnail folder into picList, sorts them newest first, then either sets a PokeshowAdapter or
 * installs an empty view. Each thumbnail button carries its index into picList, and tapping it
 * opens a dialog with that index and the whole list. When the popup's select button is pressed,
 * handlePopupButtons puts the chosen name in the result intent and finishes; the back button
 * finishes with RESULT_CANCELED instead.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class SelectPokeshowHandler extends AbstractBaseListUIHandler {

	/**
	 * Extra key under which handlePopupButtons returns the chosen file name in the result intent.
	 */
	public static final String BUNDLE_KEY_O_POKESHOW_DATA		=	"pokeshow_name";

	public static final String POKESHOW_TEMP_FULL_JPG_SAVEPATH = "camera/screenshot";
	/**
	 * Subfolder, resolved through PC_ItemFolderPolicy.getPokeshowPath under the download resource
	 * folder, whose files initList lists as thumbnails.
	 */
	public static final String POKESHOW_TEMP_THUM_PNG_SAVEPATH = "camera/thumb";

	File[] files;
	private ImageCacheManager iconImageManager;

	/**
	 * File names in display order; getCount, getView and itemOnClickListener all index into it, so
	 * it must be filled and sorted before the adapter is set.
	 */
	private ArrayList <String> picList;
	/**
	 * Cleared on every onResume.
	 */
	String longClickedBtnName = "";

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
	}

	public class fileInfo {
		public String name;
		public boolean checked;
		public String email;
	}

	@Override
	public View getBody(View bodyView) {

		// Wraps the list body in a full-size FrameLayout; the top margin works out to 0 at any
		// scale factor.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, (int)(mFactorSW*0), 0, 0);
		FrameLayout bg = new FrameLayout(getActivity());

		bg.addView(bodyView, lp);
		return bg;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getHeader() {
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_selpokeshow,new LinearLayout(getBaseContext()),false);
		return fitLayoutHeader(view);
	}
	public View.OnClickListener itemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the absolute picList index set in getView (row*3 + slot), not the row
			// position, so it can be passed to the dialog as is.
			int index = (Integer) v.getTag();

			Bundle data;
			data = new Bundle();
			data.putInt("pokeshow_id", index);
			data.putStringArrayList("pokeshow_list", picList);

			// handlePopupButtons only reacts to dialog id 37770, the same number placed here under
			// "userdata".
			data.putInt("userdata", 37770);
			showDialog(58827, data);
		}
	};




	@Override
	public void initList(ListView pokeshowList, Bundle savedInstanceState) {

		// Entering slides in from the right; onBackPressed and the select path later use the
		// opposite direction.
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);


		// Opaque white in ARGB.
		setBackgroundColor(0xFFFFFFFF);

		iconImageManager			=	ImageCacheManager.getInstance(getBaseContext());



		picList = new ArrayList<String>();

		String targetDirPath = FileUtil.getDownloadRscDir() + "/";
		File targetDirThum = new File(targetDirPath + PC_ItemFolderPolicy.getPokeshowPath(POKESHOW_TEMP_THUM_PNG_SAVEPATH));
		// Creates the folder on first use so the listFiles call below has a directory to read.
		if (targetDirThum.exists() == false) {
			targetDirThum.mkdir();
		}
		if (targetDirThum.exists()) {

			files = targetDirThum.listFiles();
			for (File file : files) {

				MyBbsM.PokeFile file2 = new MyBbsM.PokeFile();
				file2.filename = file.getName();

				picList.add(file.getName());
				DebugManager.printLog("debug05","file name:" + file2.filename);
			}
		}
		// Sorting after collection fixes the order that the button tags in getView refer to.
		Collections.sort(picList, new itemComparator());
		// With no files no adapter is set, so the list falls back to the empty view built below.
		if (picList.size() > 0) {
			PokeshowAdapter adapter;
			adapter = new PokeshowAdapter();
			setNewListData(adapter);
		}
		else {
			FrameLayout emptyView;
			emptyView = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_pokeshow_icon,new LinearLayout(getBaseContext()),false);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Starts hidden; ListView.setEmptyView makes it visible while the list has no items.
			emptyView.setVisibility(View.GONE);
			fitLayoutEmptyView(emptyView);
			((ViewGroup) pokeshowList.getParent()).addView(emptyView);
			pokeshowList.setEmptyView(emptyView);
		}
	}

	// Sorts file names newest first by the timestamp before "@"; names without one count as 0
	class itemComparator implements Comparator {
		public int compare(Object objA, Object objB) {
			String a = (String) objA;
			String b = (String) objB;
			String[] aa = a.split("@");
			long an = 0;
			long bn = 0;

			try {
				if (aa.length > 1){
					an = Long.parseLong(aa[0] + "000");
				}
			} catch (Exception e) {}

			String[] ba = b.split("@");
			try {
				if (ba.length > 1) {
					bn = Long.parseLong(ba[0] + "000");
				}
			} catch (Exception e) {

			}
			// Arguments are reversed for descending order: a="1500@x" (1500000) against b="900@y"
			// (900000) returns negative, so a comes first.
			return Long.compare(bn, an);
		}
	}

	@Override
	public Bitmap getTitleBitmap() {

		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		longClickedBtnName = "";
		DebugManager.printLog("debug03"," setting list onResume(");

		// Keeps the soft keyboard hidden whenever the screen comes back to the foreground.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public void finalize() {

	}

	@Override
	public boolean handleButtons(View view) {

		switch(view.getId()){

		case R.id.i_btn_backe:
			onClosePressed();
			break;

		case R.id.i_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}

		// Returns true for every view id, including ones the switch does not handle.
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;

		switch (requestCode) {
		// Any result for this request code is passed straight back to this screen's caller, and
		// the screen closes.
		case 37758:
			DebugManager.printLog("REQ_CODE_MAIL_CONTACT ... result:" +  String.valueOf(resultCode));
			setResult(resultCode);
			finish();
			result = true;
			break;
		default:
			// Other request codes are left to the base class, whose answer is returned.
			result = super.onActivityResult(requestCode, resultCode, data);
			break;
		}

		return result;
	}

	@Override
	public boolean onBackPressed() {

		// Canceling tells the caller nothing was chosen; the reverse slide animation follows
		// finish.
		setResult(Activity.RESULT_CANCELED);
		finish();

		this.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		return true;
	}

	public class PokeshowAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public int getCount() {
			// Counts rows of three, rounded up: 7 names give (7-1)/3+1 = 3 rows; a null or empty
			// list gives 0.
			return ( picList==null||picList.size()==0 )?0:(picList.size()-1)/3+1;

		}

		public String getItem(int position) {
			return ( picList==null )?null:picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are inflated and sized only once; recycled rows keep the fitted layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_pokeshow_list,
						parent, false);
				convertView = fitLayoutAdapter(convertView);
			}

			// Each row shows up to three thumbnails
			final String[] itemName =  {"","",""};

			// Row 2 covers indices 6, 7 and 8; with 7 names only index 6 exists, and the other two
			// slots stay "".
			for(int idx = 0; idx<3 ;idx++){
				int index = (position*3)+idx;
				if( index  < picList.size() )
					itemName[idx] = picList.get(index);
			}

			final Button btn1 = (Button) convertView.findViewById(R.id.btn_1);
			final Button btn2 = (Button) convertView.findViewById(R.id.btn_2);
			final Button btn3 = (Button) convertView.findViewById(R.id.btn_3);

			// All three buttons share one listener, which tells them apart by their tags.
			btn1.setOnClickListener(itemOnClickListener);
			btn2.setOnClickListener(itemOnClickListener);
			btn3.setOnClickListener(itemOnClickListener);

			// Empty slots hide both image and button, so a recycled row never shows a thumbnail or
			// accepts a tap left from an earlier row.
			if(itemName[0] != null && itemName[0] != ""){
				convertView.findViewById(R.id.img_1).setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(itemName[0]), (ImageView) convertView.findViewById(R.id.img_1), null);
				btn1.setTag( Integer.valueOf(position*3) );
			}
			else{
				convertView.findViewById(R.id.img_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.btn_1).setVisibility(View.GONE);
			}
			if(itemName[1] != null && itemName[1] != ""){
				convertView.findViewById(R.id.img_2).setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(itemName[1]), (ImageView) convertView.findViewById(R.id.img_2), null);
				btn2.setTag( Integer.valueOf(position*3+1) );
			}
			else{
				convertView.findViewById(R.id.img_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.btn_2).setVisibility(View.GONE);
			}
			if(itemName[2] != null && itemName[2] != ""){
				convertView.findViewById(R.id.img_3).setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(itemName[2]), (ImageView) convertView.findViewById(R.id.img_3), null);
				btn3.setTag( Integer.valueOf(position*3+2) );
			}
			else{
				convertView.findViewById(R.id.img_3).setVisibility(View.GONE);
				convertView.findViewById(R.id.btn_3).setVisibility(View.GONE);
			}

			return convertView;

		}

		// アイテムの大きさ
		private View fitLayoutAdapter(View v) {

			// 外枠
			LayoutUtil.setHeight(LayoutUtil.LayoutType.VIEWGROUP, v,
					(int) (215 * mFactorSW));

			// 写真
			ImageView view_picture_turn1 = ((ImageView) v.findViewById(R.id.img_1));
			// Images start at x 0, 215 and 430 and are each 210 wide, so slots are 5 units apart
			// and end at 640, the header title width.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					view_picture_turn1, (int) (0 * mFactorSW),
					(int) (0 * mFactorSW),
					(int) (210 * mFactorSW),
					(int) (210 * mFactorSW));

			// 写真
			ImageView view_picture_turn2 = ((ImageView) v.findViewById(R.id.img_2));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					view_picture_turn2, (int) (215 * mFactorSW),
					(int) (0 * mFactorSW),
					(int) (210 * mFactorSW),
					(int) (210 * mFactorSW));

			// 写真
			ImageView view_picture_turn3 = ((ImageView) v.findViewById(R.id.img_3));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					view_picture_turn3, (int) (430 * mFactorSW),
					(int) (0 * mFactorSW),
					(int) (210 * mFactorSW),
					(int) (210 * mFactorSW));

			// クリアボタン
			Button btn_clear_pokeshow_1 = ((Button) v.findViewById(R.id.btn_1));
			// Each button covers exactly its image's rectangle, so the whole thumbnail is
			// tappable.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn_clear_pokeshow_1, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (210 * mFactorSW), (int) (210 * mFactorSW));

			// クリアボタン
			Button btn_clear_pokeshow_2 = ((Button) v.findViewById(R.id.btn_2));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn_clear_pokeshow_2, (int) (215 * mFactorSW), (int) (0 * mFactorSW), (int) (210 * mFactorSW), (int) (210 * mFactorSW));
			// クリアボタン
			Button btn_clear_pokeshow_3 = ((Button) v.findViewById(R.id.btn_3));
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn_clear_pokeshow_3, (int) (430 * mFactorSW), (int) (0 * mFactorSW), (int) (210 * mFactorSW), (int) (210 * mFactorSW));


			return v;
		}

	}

	private View fitLayoutHeader(View v) {

		ImageView title_poke = (ImageView) v.findViewById(R.id.i_img_title);
		// Title is 640 by 146 scaled units, matching the full width used by the grid rows.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, title_poke, (int) (640 * mFactorSW), (int) (146 * mFactorSW));

		// Back button sits 28 from the left and 24 from the top, sized 76 by 79, all scaled by
		// mFactorSW.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_btn_back), (int) (28 * mFactorSW),(int) (24 * mFactorSW) ,-100000, -100000, (int) (76 * mFactorSW),(int) (79 * mFactorSW) );


		return v;
	}
	void fitLayoutEmptyView(View v) {

		ImageView title_poke = (ImageView) v.findViewById(R.id.img_no_pokeshow);
		// Placeholder image is 379 by 460 scaled units.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, title_poke, (int) (379 * mFactorSW), (int) (460 * mFactorSW));

	}


	// Returns the picked pokeshow to the caller when it is confirmed in the popup
	@Override
	public boolean handlePopupButtons(View selectedView, int dialogId, Object userData) {

		// Popups with any other dialog id are ignored, but still reported as handled.
		if ( dialogId == 37770 ) {

			// Other buttons in this popup leave the screen open.
			if (selectedView.getId() == R.id.i_btn_go_select_friend){
				// userData is cast to a String and sent back as the chosen file name.
				String selectedItem = (String) userData;
				DebugManager.printLog("debug05","#### popup i_btn_select is selected");

				Intent data2 = new Intent();
				data2.putExtra(BUNDLE_KEY_O_POKESHOW_DATA, selectedItem);
				setResult(Activity.RESULT_OK,data2);

				finish();
				// Reverse slide compared with the one set in initList.
				this.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}

		}
		// Returns true for every popup button, whether or not it was acted on.
		return true;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

}
