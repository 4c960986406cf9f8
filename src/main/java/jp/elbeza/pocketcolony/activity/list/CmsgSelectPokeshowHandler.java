/*
 * Shows the thumbnail files of a local folder as a grid of three per row, newest first, and
 * returns the one the user confirms to the calling activity. initList reads the folder, sorts the
 * names with itemComparator and hands them to PokeshowAdapter. The shared picList backs both the
 * adapter and the click listener. Tapping a cell sends its absolute index and the whole list to
 * dialog 58827; a matching popup press reaches handlePopupButtons, which sets RESULT_OK with the
 * chosen name and finishes, while Back sets RESULT_CANCELED instead.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class CmsgSelectPokeshowHandler extends AbstractBaseListUIHandler{
	public class fileInfo {
		public String email;
		public String name;
		public boolean checked;
	}
	/**
	 * Extra key under which handlePopupButtons returns the chosen name in the result intent.
	 */
	public static final String BUNDLE_KEY_O_POKESHOW_DATA = "pokeshow_name";

	public static final String POKESHOW_TEMP_FULL_JPG_SAVEPATH = "camera/screenshot";
	/**
	 * Relative folder name resolved by PC_ItemFolderPolicy.getPokeshowPath under the download
	 * resource directory; initList lists thumbnails from there.
	 */
	public static final String POKESHOW_TEMP_THUM_PNG_SAVEPATH = "camera/thumb";

	File[] files;
	/**
	 * Sorted file names; the adapter reads them in groups of three and the click listener passes
	 * the whole list on, so indices stored in button tags refer to this order.
	 */
	private ArrayList<String> picList;
	/**
	 * Cleared to an empty string on every resume.
	 */
	String longClickedBtnName = "";
	private ImageCacheManager iconImageManager;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public View getBody(View body) {
		// Wraps the list body in a FrameLayout filling the parent; the top margin scales 0.0 by
		// mFactorSW, so it is zero on any screen.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(0, (int)(0.0 * mFactorSW), 0, 0);
		
		FrameLayout bodyContainer = new FrameLayout(getActivity());
		bodyContainer.addView(body, param);
		return bodyContainer;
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
	public View getHeader() {
		return LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_cmsg_selpokeshow, new LinearLayout(getBaseContext()), false);
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public void initList(ListView listView, Bundle arg1) {

		// Enter slide; onBackPressed and the select path use the mirrored slide so the screen
		// leaves the way it came in.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		this.setBackgroundColor(Color.WHITE);
		iconImageManager = ImageCacheManager.getInstance(this.getBaseContext());

		picList = new ArrayList<String>();

		String rsdPath = FileUtil.getDownloadRscDir() + "/";
		String filePath = PC_ItemFolderPolicy.getPokeshowPath(POKESHOW_TEMP_THUM_PNG_SAVEPATH);
		File dirLoc = new File(rsdPath+filePath);
		// mkdir creates only the last folder, so if a parent is missing it fails without an
		// exception and the exists check below skips listing.
		if (dirLoc.exists() == false)
		{
			dirLoc.mkdir();
		}

		if( dirLoc.exists() )
		{
			files = dirLoc.listFiles();
			for( File f : files )
			{
				// The PokeFile is filled only to feed the log line; the list keeps the plain
				// names.
				MyBbsM.PokeFile pf = new MyBbsM.PokeFile();
				pf.filename = f.getName();

				picList.add(f.getName());
				DebugManager.printLog("debug05", "file name:" + pf.filename);
			}
		}

		// Sorting must happen before the adapter exists, since getView maps row and slot straight
		// to picList indices.
		itemComparator cp =new itemComparator();
		Collections.sort(picList, cp);


		// With no files no adapter is set; instead an empty-state view starts GONE, is added
		// beside the list and registered with setEmptyView, which lets the ListView decide when to
		// show it.
		if ( picList.size() > 0 )
		{
			PokeshowAdapter adapter = new PokeshowAdapter();
			setNewListData(adapter);
		}
		else
		{
			FrameLayout empImageView = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_cmsg_pokeshow_icon,
					new LinearLayout(getBaseContext()), false);

			empImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT));
			empImageView.setVisibility(View.GONE);

			fitLayoutEmptyView(empImageView);

			// setEmptyView only toggles visibility, so the view must already be in the hierarchy;
			// adding it to the ListView's parent places it next to the list.
			ViewGroup parent = (ViewGroup) listView.getParent();
			parent.addView(empImageView);

			listView.setEmptyView(empImageView);
		}
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {

	}

	@Override
	public void onResume() {
		super.onResume();
		longClickedBtnName = "";
		DebugManager.printLog("debug03"," setting list onResume(");

		Window window = getActivity().getWindow();
		// Keeps the soft keyboard hidden each time the screen comes back.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


	}

	@Override
	public boolean handleButtons(View clickedBtn) {

		// Returns true for any click, so every button counts as handled even when neither id
		// matches.
		if (clickedBtn.getId() == R.id.i_btn_backe) {
			onClosePressed();
		}
		else if (clickedBtn.getId() == R.id.i_btn_back) {
			onBackPressed();
		}


		return true;
	}

	@Override
	public boolean onActivityResult(int req, int res, Intent resultData) {
		boolean bExist = false;

		switch( req )
		{
			// Only this request code is handled here; just the result code goes up, resultData is
			// not attached, and any other code falls through to the superclass.
			case 37758:
			{
				DebugManager.printLog("REQ_CODE_MAIL_CONTACT ... result:" + String.valueOf(res));

				// 상위 액티비티에 데이터 포워딩
				setResult(res);
				finish();

				bExist = true;

			}
			break;
		}

		if( bExist == false )
		{
			bExist = super.onActivityResult(req, res, resultData);
		}

		return bExist;
	}

	@Override
	public boolean onBackPressed() {
		// A cancel result tells the caller nothing was chosen; the reverse slide mirrors the enter
		// animation.
		setResult(Activity.RESULT_CANCELED);
		finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}


	/**
	 * Scales the back button to 82 by 83 design units; at mFactorSW 1.5 that is 123 by 124 pixels,
	 * since 124.5 truncates.
	 */
	private View fitLayoutHeader( View headerView )
	{
		View backImg = headerView.findViewById(R.id.i_btn_back);
		LayoutUtil.setSize( LayoutType.FRAME, backImg, 
				(int)(82.0 * mFactorSW), (int)(83.0 * mFactorSW));


		return headerView;
	}

	/**
	 * Sizes the empty-state icon to a 264-unit square scaled by mFactorSW, for example 396 pixels
	 * at factor 1.5.
	 */
	void fitLayoutEmptyView(View emptyView) {

		ImageView iconImage = (ImageView) emptyView.findViewById(R.id.img_no_pokeshow);
		LayoutUtil.setSize( LayoutType.FRAME, iconImage, 
						(int)(264.0 * mFactorSW), (int)(264.0 * mFactorSW));
	}

	@Override
	public boolean handlePopupButtons(View clickedBtn, int actionId,Object arg) {
		// 37770 is the value the item click listener puts under "userdata" when opening the
		// dialog, so only that popup's select button is acted on; arg is cast to String as the
		// chosen name, and true is returned whatever was pressed.
		if( actionId == 37770 )
		{
			if (clickedBtn.getId() == R.id.i_btn_go_select_friend) {
				String pokeshowName = (String)arg;
				DebugManager.printLog("debug05", "#### popup i_btn_select is selected");
				Intent in = new Intent();
				in.putExtra(CmsgSelectPokeshowHandler.BUNDLE_KEY_O_POKESHOW_DATA, pokeshowName);
				setResult(Activity.RESULT_OK, in);
				finish();
				this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}

		return true;
	}



	// Sorts file names by the timestamp before '@', newest first
	class itemComparator implements Comparator
	{
		public int compare(Object arg0, Object arg1)
		{
			long num1 = 0;
			long num2 = 0;
			String str_name1 = (String) arg0;
			String str_name2 = (String) arg1;

			String[] names = str_name1.split("@");

			try {
				if ( names.length > 1 )
					num1 = Long.parseLong(names[0]+"000");
			}catch(Exception e){}

			names = str_name2.split("@");

			try {
				if ( names.length > 1 )
					num2 = Long.parseLong(names[0]+"000");
			}catch(Exception e){}

			if( (num2 - num1) > 0 )
				return 1;
			else if( (num2 - num1) < 0 )
				return -1;
			else
				return 0;

		}
	}



	public class PokeshowAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;


		public PokeshowAdapter()
		{
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Rows needed at three per row, rounding up: 7 names give (6/3)+1 = 3 rows, the last
			// holding one thumbnail.
			return (picList == null || picList.size() == 0) ? 0 : ((picList.size()-1)/3) + 1;	
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return (picList == null) ? null : picList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every slot below sets its visibility both ways; otherwise
			// a reused row could keep an old thumbnail.
			View vi = convertView;
			if ( vi == null )
				vi = fitLayoutAdapter(inflater.inflate(R.layout.itm_pokeshow_list, parent, false));


			// Each row shows up to three thumbnails
			String[] fnames = { "", "",  "" };
			// Slot i of row position holds picList index position*3+i; past the end the slot stays
			// "" and is hidden. For row 2 of 7 names, indices 6, 7 and 8 leave one filled slot.
			for(int i=0;i<3;i++) {
				int index = position*3 + i;
				if (index < picList.size())
					fnames[i] = picList.get(index);
			}

			Button p1 = (Button)vi.findViewById(R.id.btn_1);
			Button p2 = (Button)vi.findViewById(R.id.btn_2);
			Button p3 = (Button)vi.findViewById(R.id.btn_3);

			// All three buttons get the listener, but hidden ones can't be tapped, so only buttons
			// tagged in this pass reach it.
			p1.setOnClickListener(itemOnClickListener);
			p2.setOnClickListener(itemOnClickListener);
			p3.setOnClickListener(itemOnClickListener);

			String name0 = (fnames[0] != null && fnames[0] != "") ? fnames[0] : "";
			if ( name0 != null && name0 != "" )
			{
				vi.findViewById(R.id.img_1).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.btn_1).setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(fnames[0]), 
				(ImageView) vi.findViewById(R.id.img_1), null);
				// The tag holds the absolute picList index, which the click listener reads back.
				p1.setTag((Integer)(position*3));	
			}
			else
			{
				vi.findViewById(R.id.img_1).setVisibility(View.GONE);
				vi.findViewById(R.id.btn_1).setVisibility(View.GONE);
			}

			String name1 = (fnames[1] != null && fnames[1] != "") ? fnames[1] : "";
			if ( name1 != null && name1 != "" )
			{
				vi.findViewById(R.id.img_2).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.btn_2).setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(fnames[1]), 
				(ImageView) vi.findViewById(R.id.img_2), null);
				p2.setTag((Integer)(position*3+1));	
			}
			else
			{
				vi.findViewById(R.id.img_2).setVisibility(View.GONE);
				vi.findViewById(R.id.btn_2).setVisibility(View.GONE);
			}

			String name2 = (fnames[2] != null && fnames[2] != "") ? fnames[2] : "";
			if ( name2 != null && name2 != "" )
			{
				vi.findViewById(R.id.img_3).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.btn_3).setVisibility(View.VISIBLE);
				iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getPokeshowThumbPath(fnames[2]), 
				(ImageView) vi.findViewById(R.id.img_3), null);
				p3.setTag((Integer)(position*3+2));	
			}
			else
			{
				vi.findViewById(R.id.img_3).setVisibility(View.GONE);
				vi.findViewById(R.id.btn_3).setVisibility(View.GONE);
			}

			return vi;
		}
		private View fitLayoutAdapter( View adapterView )
		{

			// Rows are 215 units tall with three 210-unit cells at x 0, 215 and 430, leaving
			// 5-unit gaps between and below cells; each button sits exactly over its image to take
			// taps. At factor 1.5 the x offsets are 0, 322 and 645 pixels.
			LayoutUtil.setHeight( LayoutType.VIEWGROUP, adapterView, (int)(215.0 * mFactorSW));

			ImageView pic1 = (ImageView)adapterView.findViewById(R.id.img_1);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, pic1, (int)( 0.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));

			ImageView pic2 = (ImageView)adapterView.findViewById(R.id.img_2);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, pic2, (int)( 215.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));

			ImageView pic3 = (ImageView)adapterView.findViewById(R.id.img_3);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, pic3, (int)( 430.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));

			Button btnPic1 = (Button)adapterView.findViewById(R.id.btn_1);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, btnPic1, (int)( 0.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));

			Button btnPic2 = (Button)adapterView.findViewById(R.id.btn_2);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, btnPic2, (int)( 215.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));

			Button btnPic3 = (Button)adapterView.findViewById(R.id.btn_3);
			LayoutUtil.setPositionAndSize( LayoutType.FRAME, btnPic3, (int)( 430.0 * mFactorSW ), (int)(0.0 * mFactorSW),
					(int)(210.0 * mFactorSW), (int)(210.0 * mFactorSW));



			return adapterView;
		}
	}

	public View.OnClickListener itemOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the absolute index set in getView; the dialog gets it with the full list,
			// and "userdata" carries 37770, the value handlePopupButtons checks as its actionId.
			int index = (Integer)v.getTag();

			Bundle args = new Bundle();
			args.putInt("pokeshow_id", index);
			args.putStringArrayList("pokeshow_list", picList);
			args.putInt("userdata",37770);
			args.putBoolean("viewtype",true);
			showDialog(58827, args);
		}
	};
	
	@Override
	public void finalize(){
	}


}
