/*
 * Shows a custom terms-of-service confirmation dialog built from a layout and scaled to the screen
 * width. Close, Back and Agree tell the requesting fragment the outcome through onActivityResult
 * and close the dialog. The guide button opens a web page and leaves the dialog open.
 * onCreateDialog must set the content view before fitLayout looks up its views. fitLayout also
 * creates the image cache and attaches the touch listener that swaps pressed and unpressed button
 * images. The static helpers use the same single-tag find, hide and show pattern, so a new dialog
 * replaces an old one.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.onetoonetalk.WebDialogOpenerActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class TosConfirmDialogFragment extends DialogFragment implements
		View.OnClickListener {

    private static final String TAG = TosConfirmDialogFragment.class.getSimpleName();
    private static final String DIALOG_TAG = TosConfirmDialogFragment.class.getSimpleName();

    /**
     * Result code sent to the target fragment on Agree; Close and Back send
     * Activity.RESULT_CANCELED (0) instead.
     */
    public static final int RESULT_AGREE = 1001;
    
    /**
     * Returns null when no fragment is under the tag, or when it is of another type.
     */
    public static TosConfirmDialogFragment findMe(FragmentManager fragmentManager) {
        TosConfirmDialogFragment ret = null;
        Fragment alreadyFragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if(alreadyFragment!=null && alreadyFragment instanceof TosConfirmDialogFragment) {
            ret = (TosConfirmDialogFragment)alreadyFragment;
        }
        return ret;
    }
    
    public static void hideMe(FragmentManager fragmentManager) {
        TosConfirmDialogFragment alreadyFragment = TosConfirmDialogFragment.findMe(fragmentManager);
        if(alreadyFragment != null) {
            alreadyFragment.dismissAllowingStateLoss();
        }
    }
    
    public static void showMe(FragmentManager fragmentManager, Fragment requestor, int requestCode) {
        // Clears any existing copy so only one copy is shown.
        hideMe(fragmentManager);
        TosConfirmDialogFragment newFragment = TosConfirmDialogFragment.newInstance(requestor, requestCode);
        newFragment.show(fragmentManager, DIALOG_TAG);
    }
    
    /**
     * Takes no arguments; the only state is the target fragment and its request code.
     */
    public static TosConfirmDialogFragment newInstance(Fragment requestor, int requestCode) {
        TosConfirmDialogFragment fragment = new TosConfirmDialogFragment();
        fragment.setTargetFragment(requestor, requestCode);
        return fragment;
    }
    
    
	public TosConfirmDialogFragment() {
		super();
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	FragmentActivity context = getActivity();
    	
    	Dialog dialog = new Dialog(context) {

    	    @Override
    	    public boolean dispatchTouchEvent(MotionEvent event) {
    	        // A touch point outside the decor view's hit rectangle returns false without being
    	        // dispatched. Neither the views nor the Dialog's own touch handling see it.
    	        Rect dialogBounds = new Rect();
    	        getWindow().getDecorView().getHitRect(dialogBounds);
    	        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
    	            // Ignore touches outside the dialog
    	            return false;
    	        }
    	        return super.dispatchTouchEvent(event);
    	    }
    	};
    	
        dialog.setCancelable(true);
        // Android requires requestFeature before setContentView, so this order must stay.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_dialog_tos_confirm);
        // Must follow setContentView, because fitLayout looks up views from this layout.
        fitLayout(dialog);
        
        dialog.findViewById(R.id.i_btn_close).setOnClickListener(this);
        dialog.findViewById(R.id.i_btn_agree).setOnClickListener(this);
        dialog.findViewById(R.id.i_btn_user_guide).setOnClickListener(this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back goes through the same path as the close button and returns true, so the
                // dialog's default cancel does not run.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    onCloseButtonClick();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }
    


    @Override
	public void onClick(View v) {
	    DebugManager.printLog("------ onClick -------");  
	    // The sound plays for any clicked view, including ids that fall to default.
	    SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3",true);
        switch(v.getId()) {
	        case R.id.i_btn_close: {
	            onCloseButtonClick();
	            break;
	        }
	        case R.id.i_btn_agree: {
	            onAgreeButtonClick(v);
	            break;
	        }
	        case R.id.i_btn_user_guide: {
	            onGuideButtonClick(v);
	            break;
	        }
	        default: {
	            break;
	        }
        }
    }
    
    /**
     * Sends RESULT_CANCELED with an empty Intent, then dismisses. With no target fragment, it only
     * dismisses.
     */
    private void onCloseButtonClick() {
        DebugManager.printLog("------ onCloseButtonClick -------");
        Intent intent = new Intent();
        Fragment fragment = getTargetFragment();
        if(fragment!=null) {
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
            dismissAllowingStateLoss();
        }
        dismissAllowingStateLoss();
    }
    
    /**
     * Same path as close, but with RESULT_AGREE as the result code.
     */
    private void onAgreeButtonClick(View v) {
        DebugManager.printLog("------ onAgreeButtonClick -------");
        Intent intent = new Intent();
        Fragment fragment = getTargetFragment();
        if(fragment!=null) {
            fragment.onActivityResult(getTargetRequestCode(), RESULT_AGREE, intent);
            dismissAllowingStateLoss();
        }
        dismissAllowingStateLoss();
    }
    
    private void onGuideButtonClick(View v) {
        DebugManager.printLog("------ onGuideButtonClick -------");
        // Starts the web activity from the host activity with the guide URL string resource; the
        // dialog stays shown.
        Context context = getActivity();
		context.startActivity(WebDialogOpenerActivity.newIntent(context, context.getString(R.string.POKECOLOGUIDE_URL)));
    }
    
    /**
     * One instance serves both image buttons, so the isTouching and isPressed flags are shared
     * between them. It returns false on every path except a repeated DOWN, so the view still sees
     * the events and its OnClickListener still fires.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    	boolean isTouching = false;
    	boolean isPressed = false;
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A second DOWN while a touch is already tracked is consumed and changes nothing.
				if (isTouching) {
					return true;
				}
				isPressed = true;
				isTouching = true;
				// Shows the pressed image as soon as the finger lands.
				cacheManager.findFromLocal(getImagePath(v, true),
						(ImageView) v, false);
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (!isTouching) {
					return false;
				}
				else {
					float x = event.getX();
					float y = event.getY();
					float w = v.getWidth();
					float h = v.getHeight();
					// Inside the bounds 0..w by 0..h, nothing changes. With w = 200, a move to x =
					// 210 falls outside, so tracking stops and the unpressed image returns. A
					// later UP then finds isTouching false and leaves the image as it is.
					if ((0.0f <= x && 0.0f <= y && x <= w && y <= h)) {
						return false;
					}
					else {
						isTouching = false;
						cacheManager.findFromLocal(getImagePath(v, false),
								(ImageView) v, false);
					}
				}
			}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// UP and CANCEL restore the unpressed image only if the touch is still tracked.
				if (isTouching) {
					isTouching = false;
					isPressed = false;
					cacheManager.findFromLocal(getImagePath(v, false),
							(ImageView) v, false);
				}
			}
				break;
			}
    		return false;
    	}
    	// Maps the agree and guide button ids to their on or off image names; any other id gets an
    	// empty string.
    	private String getImagePath(View v, boolean isPressed) {
    		if (v.getId() == R.id.i_btn_agree) {
    			return PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName((isPressed==true)?"btn_doui_on":"btn_doui_off");
    		}
    		else if (v.getId() == R.id.i_btn_user_guide) {
    			return PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName((isPressed==true)?"btn_guid_on":"btn_guid_off");
    		}
    		return "";
    	}
    };
	

    
    /**
     * Created lazily in fitLayout. The touch listener uses it, and it is attached only after this
     * is set.
     */
    ImageCacheManager cacheManager;
    private void fitLayout(Dialog dialog) {
        // Without display metrics, it returns early, leaving sizes, images and touch listeners
        // unset.
        if(PC_Variables.getDisplayMetrics(null)==null) {
     
            return;
        }
        
        // Design sizes assume a 640-pixel-wide screen. For a 1080-wide screen the ratio is 1.6875,
        // so the whole layout becomes (int)1046.25 = 1046 by 1593.
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        if(cacheManager == null) {
        
    		cacheManager = ImageCacheManager.getInstance(getActivity());
        }
        FrameLayout l = (FrameLayout)dialog.findViewById(R.id.i_lay_whole);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, l, (int)(ratio*620), (int)(ratio*944));
        ImageView bg = (ImageView)dialog.findViewById(R.id.i_img_bg);
		// Loads the background image from the cache into the view before sizing it.
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("win_11talk"), bg, false);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, bg, (int)(ratio*600), (int)(ratio*928));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, dialog.findViewById(R.id.i_btn_close), (int)(ratio*72), (int)(ratio*78));
        ImageView button = (ImageView)dialog.findViewById(R.id.i_btn_agree);
        
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("btn_doui_off"), button, false);
        // Margin and size values are design pixels, scaled by the same ratio as the other views.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, button, 0, 0, 0, 
                (int)(ratio*125), (int)(ratio*498), (int)(ratio*94));
        // Attaches the shared listener that swaps the agree button's on and off images while
        // pressed.
        button.setOnTouchListener(onTouchListener);
        button = (ImageView)dialog.findViewById(R.id.i_btn_user_guide);
        
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathAgreementOnetoOneWithName("btn_guid_off"), button, false);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, button, 0, 0, 0, 
                (int)(ratio*70), (int)(ratio*245), (int)(ratio*31));
        // The guide button shares the listener; getImagePath picks its images by view id.
        button.setOnTouchListener(onTouchListener);
    }
}
