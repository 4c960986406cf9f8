/*
 * Drives a settings screen that lists push-notification options from a string array resource,
 * styling blank or bullet-prefixed rows as section rows and the rest as option rows. Taps on two
 * fixed row positions open another CommonListActivity screen and hand it the current NotiSettingsM
 * model. A result with request code 37722 replaces that model, so later screens get the settings
 * the child screen returned. The model is first read from the director's start-up auth in initList
 * and stays null if that auth is absent.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.startup.NotiSettingsM;

public class SettingPushCommonHandler extends AbstractBaseListUIHandler {

	public static final double FONT_RATE = 0.039;
	public final static int CS_NONE= -1;
	/**
	 * Row positions in a_setting_push_common that onItemClick reacts to, so they must stay in step
	 * with the order of that array resource.
	 */
	public final static int P_COMMON_MUTE = 1;
	public final static int P_POKECOLO = 3;
	
	/**
	 * Row labels loaded in initList; while null the adapter reports zero rows.
	 */
	private String[] arrlist = null;
	
	/**
	 * Notification settings passed to child screens and replaced by their results; null when no
	 * start-up auth existed at initList time.
	 */
	private NotiSettingsM	model;
	public final static String BUNDLE_PUSH_DATA = "pushdata";
	
	public class SettingItemAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;
		public SettingItemAdapter() {
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return arrlist == null ? 0 : arrlist.length;
		}

		@Override
		public Object getItem(int position) {
			return arrlist == null ? null : arrlist[position];
		}

		@Override
		public long getItemId(int position) {
			return arrlist == null ? 0 : position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final String item = (String) getItem(position);
			View v = view;
			if(v == null) {
				v = inflater.inflate(R.layout.itm_setting_main, parent,false);
			}
			
			// Each branch below sets the divider margins and row height again, because a recycled
			// view still carries the values of the row it last showed.
			View setting_line = v.findViewById(R.id.icn_line_setting);
			FrameLayout.LayoutParams item_Line_Param = (FrameLayout.LayoutParams)setting_line.getLayoutParams();
			String itemString = item;
			
			// empty rows and rows starting with a bullet are section rows
			if ( itemString.equals("")  || itemString.startsWith("\u2022") ) {
				item_Line_Param.setMargins(0, 0, 0, 0);
				setting_line.setLayoutParams(item_Line_Param);
				// Hides the divider on the first row so the list has no line at its top.
				if ( position == 0 ) {
					setting_line.setVisibility(View.GONE);
				}
				ViewGroup.LayoutParams rparams = v.getLayoutParams();
				v.setBackgroundColor(0xFFF2F2F2);
				// Section rows are 70 scaled units tall and option rows 86; at an mFactorSW of 1.5
				// that gives 105 px and 129 px.
				rparams.height = (int)(70.0 * mFactorSW);
				v.setLayoutParams(rparams);
			} else {
				// An option row that follows any row not starting with a bullet gets its divider
				// inset by 33 scaled units, lining up with the text margin. After a bullet row, or
				// on the first row, the divider runs full width.
				int prePos = position - 1 >= 0 ? position - 1 : -1;
				if ( prePos >= 0 ) {
					String preStr = (String)getItem(position - 1);
					if ( !preStr.startsWith("\u2022")) {
						item_Line_Param.setMargins( (int)(33.0 * mFactorSW), 0, 0, 0);
						setting_line.setLayoutParams(item_Line_Param);
					} else {
						item_Line_Param.setMargins(0, 0, 0, 0);
						setting_line.setLayoutParams(item_Line_Param);
					}
				} else {
					item_Line_Param.setMargins(0, 0, 0, 0);
					setting_line.setLayoutParams(item_Line_Param);
				}
				ViewGroup.LayoutParams rparams = v.getLayoutParams();
				v.setBackgroundColor(0xFFFFFFFF);
				rparams.height = (int)(86.0 * mFactorSW);
				v.setLayoutParams(rparams);
			}
			
			//テキスト
			TextView txtSettingName = (TextView)v.findViewById(R.id.title_setting);
			
			txtSettingName.setText(itemString);
			LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams)txtSettingName.getLayoutParams();
			txtParams.setMargins( (int)(33.0 * mFactorSW)
					, (int)(28.0 * mFactorSW), 0, 0);
			txtSettingName.setLayoutParams(txtParams);
			// Text size is given in raw pixels, so it scales with mFactorSW: a factor of 2 gives
			// 50 px.
			txtSettingName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(25 * mFactorSW));
			return v;
		}
		
	}
	
	
	@Override
	public void initList(ListView listView, Bundle b) {
		setBackgroundColor(0xFFF2F2F2);
		// The order of this array fixes which position means which option in onItemClick.
		arrlist = this.getResources().getStringArray(R.array.a_setting_push_common);
		this.setNewListData(new SettingItemAdapter());
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Without start-up auth the model stays null, and a null extra is then passed to the child
		// screens.
		if ( PocketColonyDirector.getInstance().getStartUpAuth() != null ) {
			model = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings;
		}
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID request, Object... args) {

	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions 1 and 3 open a screen; any other row returns here without clearing the
		// selection.
		switch ( position ) {
		case P_COMMON_MUTE:
		{
			Intent in = new Intent(getBaseContext(),CommonListActivity.class);
			in.putExtra("comlistid",ListId.SETTING_PUSH_MUTE );
			in.putExtra("ba_result",true);
			in.putExtra(BUNDLE_PUSH_DATA, model);
			// Uses the same request code as movePushDetail, so onActivityResult takes the returned
			// model from either screen.
			startActivityForResult(in, 37722);
		}
			break;
		case P_POKECOLO:
		{
			//惑星通知
			movePushDetail(PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() );
			break;
		}
		default:
			return;
		}
			this.getListView().setSelected(false);
	}

	//惑星詳細へ
	private void movePushDetail(int planetType) {
		Intent in = new Intent(getBaseContext(),CommonListActivity.class);
		in.putExtra("comlistid",ListId.SETTING_EDIT_PUSH );
		in.putExtra("ba_result",true);
		in.putExtra("ba_item_type", planetType);
		in.putExtra(BUNDLE_PUSH_DATA, model);
		startActivityForResult(in, 37722);
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( resultCode == Activity.RESULT_OK) {
			// Only an OK result with data replaces the model; if that result lacks the extra,
			// getSerializableExtra yields null and the model becomes null.
			if (requestCode == 37722 && data != null) {
				model	= (NotiSettingsM) data.getSerializableExtra(BUNDLE_PUSH_DATA);
				
			}
		}
		// The base class always sees the result as well, whatever the request code was.
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View getBody(View scrollable_list_view) {
		
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Pushes the list down 38 scaled units and makes the header back button visible.
		l.setMargins(0, (int)(mFactorSW * 38.0), 0, 0);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		FrameLayout body = new FrameLayout(getActivity());
		body.addView(scrollable_list_view, l);
		return body;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugManager.printLog("debug03", " setting list onResume(");
		 // Keeps the soft keyboard hidden each time the screen returns to the foreground.
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void finalize() {
		
	}

	@Override
	public Bitmap getTitleBitmap() {
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_push); 
		return b;
	}


	@Override
	public View getTop() {
		// This screen adds no extra views above, below, before or after the list.
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public boolean handleButtons(View view) {
		return false;
	}
	@Override
	public boolean onBackPressed() {
		finish();
		// Reverses the slide used on entry in initList, so the screen leaves to the right.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}
}
