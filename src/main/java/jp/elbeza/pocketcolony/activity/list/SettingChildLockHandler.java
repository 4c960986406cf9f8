/*
 * Builds the child-lock settings screen, which has a checkbox that turns the lock on or off and a
 * row for changing the passcode, all sized by mFactorSW. Tapping either control opens
 * CommonListActivity on the passcode list with a flag naming the flow, under request code 37731,
 * 37732 or 37733. initList sets the starting state from whether the startup auth settings hold a
 * non-empty passcode. onActivityResult then brings the checkbox and the update row back in line
 * with each result. cblock is assigned only in getBody, so getBody must run before initList, the
 * click listener, phaseHandler or onActivityResult use it.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class SettingChildLockHandler extends AbstractBaseListUIHandler {

	/**
	 * Boolean extra read from the 37733 result; true means the passcode was reset, so the lock is
	 * shown off.
	 */
	public static final String DATA_KAY_B_RESET = "b_reset";

	private static final int FONT_SIZE = 25;

    private final int EDITBOX_SOFTINPUT_HIDE = 1;

    private CheckBox cblock;

    @SuppressLint("HandlerLeak")
	private Handler phaseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case EDITBOX_SOFTINPUT_HIDE:
                InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(cblock.getWindowToken(), 0);
            }
        }
    };

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View parent) {
        setBackgroundColor(0xfffee0ea);

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// Inflating against a throwaway FrameLayout with attach false lets the root's layout
		// params be resolved without adding it to that parent.
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.bdy_setting_child_lock, new FrameLayout(getBaseContext()), false);
		// Sizes scale from a base of 84 px rows and 25 px text. For example, mFactorSW 1.5 gives
		// lockH 126 and txtSize 37, since the cast truncates 37.5.
		int lockH = (int)(84 * mFactorSW);
		int txtSize = (int)(FONT_SIZE * mFactorSW);

		LayoutUtil.setHeight(LayoutType.LINEAR, layout.findViewById(R.id.i_lay_lock), lockH);
		cblock = (CheckBox)layout.findViewById(R.id.i_chk_lock);
		cblock.setOnClickListener(checkWatcher);
		((TextView)layout.findViewById(R.id.i_txt_child_lock)).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		((TextView)layout.findViewById(R.id.i_txt_child_lock_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		LayoutUtil.setHeight(LayoutType.LINEAR, layout.findViewById(R.id.i_lay_passcode_update), lockH);
		((TextView)layout.findViewById(R.id.i_txt_passcode_update)).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		ImageView yazirushi = (ImageView)layout.findViewById(R.id.img_yazirushi_setting);
		// The arrow keeps its 16 by 25 proportion, so a factor of 2 gives 32 by 50.
		int ysize_w = (int)(16*mFactorSW);
		int ysize_h = (int)(25*mFactorSW);
		LayoutUtil.setSize(LayoutType.FRAME, yazirushi, ysize_w, ysize_h);

		// request code 37733: passcode update
		layout.findViewById(R.id.i_lay_passcode_update).setOnClickListener((View v)-> {
			// The boolean extra tells the passcode list which flow this is. Its outcome comes back
			// to onActivityResult under 37733.
			Intent triIntent = new Intent(getBaseContext(), jp.elbeza.pocketcolony.activity.CommonListActivity.class);
			triIntent.putExtra("comlistid", ListId.SETTING_CHILD_LOCK_PASSCODE);
			triIntent.putExtra("child_lock_update", true);
			startActivityForResult(triIntent, 37733);
		});

		return layout;
	}

    // request codes 37731: lock on, 37732: lock off
    private final View.OnClickListener checkWatcher = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            // CheckBox toggles before onClick runs, so checked here means the user is turning the
            // lock on. The new state stays visible until onActivityResult confirms it or reverts
            // it.
            if (cblock.isChecked()){
                Intent triIntent = new Intent(getBaseContext(),jp.elbeza.pocketcolony.activity.CommonListActivity.class);
                triIntent.putExtra("comlistid", ListId.SETTING_CHILD_LOCK_PASSCODE);
                triIntent.putExtra("child_lock", true);
                startActivityForResult(triIntent,37731);
            } else {
                Intent triIntent = new Intent(getBaseContext(),jp.elbeza.pocketcolony.activity.CommonListActivity.class);
                triIntent.putExtra("comlistid", ListId.SETTING_CHILD_LOCK_PASSCODE);
                triIntent.putExtra("child_unlock", true);
                startActivityForResult(triIntent, 37732);
            }
            return;
        }
    };

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(ListView list, Bundle savedInstanceState) {
		mBtnHeaderBack.setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // With null settings, neither the checkbox nor the update row is touched, so both keep
        // their layout defaults.
        if(PocketColonyDirector.getInstance().getStartUpAuth().settings!=null){
            if (TextUtils.isEmpty(PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode)){
            	findViewById(R.id.i_lay_passcode_update).setVisibility(View.GONE);
                cblock.setChecked(false);
            } else {
            	findViewById(R.id.i_lay_passcode_update).setVisibility(View.VISIBLE);
                cblock.setChecked(true);
            }
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public void finalize() {
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}

	@Override
	public boolean onClosePressed() {
		// Closing goes through closeActivity, while back below finishes with the reverse of the
		// slide set in initList.
		closeActivity();
		return true;
	}

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){

        // Scheduled on every result, whatever the code, so the keyboard is hidden half a second
        // after returning.
        phaseHandler.sendEmptyMessageDelayed(EDITBOX_SOFTINPUT_HIDE, 500);

        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 37731){
            	findViewById(R.id.i_lay_passcode_update).setVisibility(View.VISIBLE);
                cblock.setChecked(true);
            } else if (requestCode == 37732){
            	findViewById(R.id.i_lay_passcode_update).setVisibility(View.INVISIBLE);
                cblock.setChecked(false);
            } else if(requestCode == 37733 ){
                // For 37733, a null intent is treated as the lock still being on. An intent with
                // b_reset false, or with no such extra, leaves the screen as it is.
                if(data!=null){
                    boolean b_reset = data.getBooleanExtra(DATA_KAY_B_RESET, false);
                    if (b_reset){
                    	findViewById(R.id.i_lay_passcode_update).setVisibility(View.INVISIBLE);
                        cblock.setChecked(false);
                    }
                } else {
                    findViewById(R.id.i_lay_passcode_update).setVisibility(View.VISIBLE);
                    cblock.setChecked(true);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED){
            // A cancel re-derives the state from the stored passcode. This undoes the checkbox
            // toggle from the tap that started the request. With null settings, the toggled state
            // remains.
            if(PocketColonyDirector.getInstance().getStartUpAuth().settings!=null){
                    if (TextUtils.isEmpty(PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode)){
                    	findViewById(R.id.i_lay_passcode_update).setVisibility(View.INVISIBLE);
                        cblock.setChecked(false);
                    } else {
                    	findViewById(R.id.i_lay_passcode_update).setVisibility(View.VISIBLE);
                        cblock.setChecked(true);
                    }
                }
            }
        // The base class still gets every result after the screen state is updated.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View getTop(){
        return null;
    }

    @Override
    public Bitmap getTitleBitmap(){
        // The title bitmap is decoded afresh on each call; nothing caches it.
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_childrock);
    }

    @Override
    public View getBottom() {
        return null;
    }
}
