/*
 * Asks the user to agree to the one-to-one talk terms, using images loaded from the local item
 * folder through ImageCacheManager. The constructor inflates the layout and runs fitLayout, which
 * sizes the views, sets the off-state images and wires the touch and click listeners. Each click
 * plays a sound effect first. Agree stores a preference and notifies the listener, the guide
 * button opens the guide URL in WebDialogOpenerActivity, and close goes through onBackPressed. The
 * shared touch listener swaps each button between its on and off images while a finger is held on
 * it.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.onetoonetalk.WebDialogOpenerActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/**
 * 1対1トークの利用規約に同意するためのダイアログ
 *
 */
public class OneToOneTalkAgreeTermsDialog extends AbstractCommonDialog
implements View.OnClickListener{
	

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public OneToOneTalkAgreeTermsDialog(Context context) {
		super(context);
		setContentView(R.layout.fragment_dialog_tos_confirm);
		this.fitLayout();
	}

	
    private void fitLayout(){
    	// With no display metrics it returns before any sizing or listener setup, which leaves the
    	// buttons without click handlers.
    	if(PC_Variables.getDisplayMetrics(null) == null) return;
		double factor = (double)PC_Variables.getDisplayMetrics(null).screenWidth/640.0f;

    	if(cacheManager == null ){
    		cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
    	}

		FrameLayout whole = (FrameLayout)findViewById(R.id.i_lay_whole);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, whole, (int)((620)*factor), (int)((944)*factor));

        ImageView iv_bg = (ImageView)findViewById(R.id.i_img_bg);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("win_11talk"), iv_bg, false);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv_bg, (int)((600)*factor), (int)((928)*factor));
        
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)((72)*factor), (int)((78)*factor));
        findViewById(R.id.i_btn_close).setOnClickListener(this);

        ImageView iv_pBtn = (ImageView)findViewById(R.id.i_btn_agree);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("btn_doui_off"), iv_pBtn, false);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv_pBtn, 0, 0, 0, (int)((125)*factor), (int)((498)*factor), (int)((94)*factor));
        // The touch listener returns false, so the same tap still reaches onClick.
        iv_pBtn.setOnTouchListener(onTouchListener);
        iv_pBtn.setOnClickListener(this);
        
        ImageView iv_nBtn = (ImageView)findViewById(R.id.i_btn_user_guide);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("btn_guid_off"), iv_nBtn, false);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv_nBtn, 0, 0, 0, (int)((70)*factor), (int)((245)*factor), (int)((31)*factor));
        iv_nBtn.setOnTouchListener(onTouchListener);
        iv_nBtn.setOnClickListener(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void prepare(Bundle user) {
    	super.prepare(user);
    }
    
    
	@Override
	public void onClick(View v) {
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		switch (v.getId()) {
		case R.id.i_btn_agree:
			// With no listener set, tapping agree only plays the sound; the preference is not
			// saved and the dialog stays open.
			if( mOnCommonDialogListener != null ){
				onAgreeButtonClick(v);
			}
			break;
		case R.id.i_btn_user_guide:
			onGuideButtonClick(v);
			break;
		case R.id.i_btn_close:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	
	private void onAgreeButtonClick(View v) {
		// The preference is written before the listener runs and before dismiss, so the listener
		// already sees the agreement stored.
		ResourcesUtil.saveBoolPreference("policy_agreement_1to1", true);
		mOnCommonDialogListener.onButtonClick(v, userData, userData2);
		dismiss();
	}
	
	private void onGuideButtonClick(View v) {
		Context context = getContext();
		String url = this.getString(R.string.POKECOLOGUIDE_URL);
		Intent intent = WebDialogOpenerActivity.newIntent(context, url);
		context.startActivity(intent);		
	}
	
	@Override
	public void onBackPressed() {
		// Used by both the close button and the system back key; it passes the literal 10 where
		// the agree path passes userData.
		mOnCommonDialogListener.onButtonClick(findViewById(R.id.i_btn_close), 10, userData2);
		dismiss();
	}
	
	/**
	 * One listener instance serves both image buttons, so its two flags are shared between them.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener(){

		boolean isPressed = false;
		boolean isTouching = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// While a touch is already tracked, a further down event is consumed without
				// changing the image.
				if(isTouching) return true;
				isPressed = true;
				isTouching = true;
				cacheManager.findFromLocal(getImagePath(v,isPressed), (ImageView) v, false);
				break;
			case MotionEvent.ACTION_MOVE:
				if(isTouching){
					float x = event.getX();
					float y = event.getY();
					float w = v.getWidth();
					float h = v.getHeight();
					// Leaving the view's bounds reverts the image to off and clears isTouching, so
					// a later up event does not redraw it.
					if(x < 0 || y < 0 || x > w || y > h){
						isTouching = false;
						cacheManager.findFromLocal(getImagePath(v,false), (ImageView) v, false);
					} else {
						break;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(isTouching){
					isTouching = false;
					isPressed = false;
					cacheManager.findFromLocal(getImagePath(v,isPressed), (ImageView) v, false);
				}
				break;
				
			default:
				break;
			}
			// Returning false on every path lets the view go on with normal click handling.
			return false;
		}
		
		private String getImagePath(View v,boolean isPressed){
			String path = "";
			if(v.getId() == R.id.i_btn_agree){
				path = PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName(isPressed ? "btn_doui_on" : "btn_doui_off");
			}else if(v.getId() == R.id.i_btn_user_guide){
				path = PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName(isPressed ? "btn_guid_on" : "btn_guid_off");
			}
			return path;
		}
	};

}
