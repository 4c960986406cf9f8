/*
 * A DialogFragment that lets the user block or unblock, complete-block or undo it, and (for a
 * friend) unfollow the user described by a ProfileM. show builds the fragment, stores the profile
 * and menu flags as arguments through initWith, attaches the listener and shows it. onCreateDialog
 * rebuilds the views from those arguments: a three-row layout for a friend and a two-row layout
 * otherwise. Each button is wired to the action that reverses the current flag. Every action goes
 * through buttonCallback, which plays a sound, tells the listener and dismisses.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class BlockOrUnfollowDialog extends DialogFragment {

    /**
     * Argument keys used for both writing in initWith and reading in onCreateDialog; the two must
     * match.
     */
    private static final String ARG_INFO = "info";
    private static final String ARG_MENU_DATA = "menu_data";

    /**
     * These fields are set by initWith, which also keeps mInfo and mMenuData in the fragment
     * arguments, so onCreateDialog reads them again when the system re-creates the fragment
     * (rotation, process restore). The click listener is an object and is not kept: after a
     * re-creation every button only closes the dialog.
     */
    public Activity mActivity;
    private ProfileM mInfo;
    private MyBbsM.Bbs2MenuList mMenuData;
    double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640d;

    /**
     * BLOCK and UNBLOCK, and likewise COMPLETEBLOCK and UNCOMPLETEBLOCK, are chosen by the current
     * menu flag. UNFOLLOW is sent only from the friend layout.
     */
    public enum ButtonIndex {
        CLOSE, BLOCK, UNBLOCK, COMPLETEBLOCK, UNCOMPLETEBLOCK, UNFOLLOW
    }

    public interface OnClickListener {
        public void onClick(ButtonIndex index);
    }

    private OnClickListener _onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    /**
     * Always returns true. setCancelable(false) stops a tap outside or a plain back press from
     * cancelling the dialog on its own, so back goes only through the key listener below. Because
     * putSerializable is used, ProfileM and Bbs2MenuList must be Serializable.
     */
    public boolean initWith(Activity activity, ProfileM info, MyBbsM.Bbs2MenuList menuData) {
        mActivity = activity;
        mInfo = info;
        mMenuData = menuData;
        Bundle args = new Bundle();
        args.putSerializable(ARG_INFO, info);
        args.putSerializable(ARG_MENU_DATA, menuData);
        setArguments(args);
        this.setCancelable(false);
        return true;
    }

    /**
     * The order matters: arguments are set before show, because onCreateDialog reads them and
     * fails on null arguments.
     */
    public static void show(Activity activity, ProfileM info, MyBbsM.Bbs2MenuList menuData,
            OnClickListener onClickListener) {
        BlockOrUnfollowDialog dialog = new BlockOrUnfollowDialog();
        dialog.initWith(activity, info, menuData);
        dialog.setOnClickListener(onClickListener);
        dialog.show(activity.getFragmentManager(), "BlockOrUnfollowDialog");
    }

    /**
     * Every button, including close and back, ends here. The listener, when set, is therefore notified
     * before every dismissal.
     */
    public void buttonCallback(ButtonIndex btnIndex) {

    	SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

        if (_onClickListener != null) {
            _onClickListener.onClick(btnIndex);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Reading from the arguments on every creation means a first showing and a system
        // re-creation build the same views.
        mInfo = (ProfileM) getArguments().getSerializable(ARG_INFO);
        mMenuData = (MyBbsM.Bbs2MenuList) getArguments().getSerializable(ARG_MENU_DATA);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                    final KeyEvent event) {
                // Acting only on key release makes one back press fire buttonCallback once, not
                // once on press and again on release.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        buttonCallback(ButtonIndex.CLOSE);
                        return true;
                    }
                }
                return false;
            }
        });

        // requestFeature must come before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setFlags changes only the bits in the mask. The window ends up with FLAG_NOT_TOUCH_MODAL
        // set and FLAG_LAYOUT_IN_SCREEN cleared, so touches outside the dialog pass to the window
        // behind.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setContentView(R.layout.pop_block_or_unfollow);
        // Colour 0 is fully transparent, so only the layout's own background drawables are seen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        RelativeLayout root = (RelativeLayout) dialog.findViewById(R.id.view_root);
 	   LinearLayout select = (LinearLayout) dialog.findViewById(R.id.select_bg);

	   // A friend gets three rows (block, complete block, unfollow) in 350 x 300 design units.
	   // Anyone else gets two rows in 285 x 234 units.
	   if (mInfo.isFriendStatusFriend())	{								//フォロー済みの場合
		   LayoutUtil.setSize(LayoutType.RELATIVE, root, (int)(480*mFactorSW), (int)(350*mFactorSW));
		   select.setBackgroundResource(R.drawable.bgi_block_3set);
		   LayoutUtil.setSize(LayoutType.RELATIVE, select, (int)(460*mFactorSW), (int)(300*mFactorSW));

	   }
	   else{																//フォローしていない場合
		   LayoutUtil.setSize(LayoutType.RELATIVE, root, (int)(480*mFactorSW), (int)(285*mFactorSW));
		   select.setBackgroundResource(R.drawable.bgi_block_2set);
		   LayoutUtil.setSize(LayoutType.RELATIVE, select, (int)(460*mFactorSW), (int)(234*mFactorSW));
		}


	   LayoutUtil.setPosition(LayoutType.RELATIVE, select, 0, (int)(40*mFactorSW));

	   //NICKNAME
	   TextView txt_owner_name = (TextView)dialog.findViewById(R.id.txt_owner_name);
	   txt_owner_name.setTextSize(0, (int)(28*mFactorSW));
	   LayoutUtil.setPosition(LayoutType.LINEAR,txt_owner_name, 0, (int)(25*mFactorSW));
	   txt_owner_name.setText(mInfo.nickname);

		//BLOCK
		ImageButton btn_select_block = (ImageButton) dialog.findViewById(R.id.btn_select_block);
		// The button shows and sends the opposite of the current state: a blocked user gets the
		// off image and UNBLOCK, and anyone else gets the on image and BLOCK.
		if (mMenuData.blocked)
        {
			btn_select_block.setImageResource(R.drawable.btn_block_off_line);
			btn_select_block.setOnClickListener(v -> buttonCallback(ButtonIndex.UNBLOCK));
		} else {
			btn_select_block.setImageResource(R.drawable.btn_block_on_line);
			btn_select_block.setOnClickListener(v -> buttonCallback(ButtonIndex.BLOCK));
		}
		LayoutUtil.setSize(LayoutType.LINEAR, btn_select_block, (int)(406*mFactorSW), (int)(64*mFactorSW));
		LayoutUtil.setPosition(LayoutType.LINEAR, btn_select_block, (int)(25*mFactorSW), (int)(20*mFactorSW));

        //COMPLETE BLOCK
        ImageButton btn_select_completeblock = (ImageButton) dialog.findViewById(R.id.btn_select_completeblock);
        // The "_line" images are used only in the friend layout, where another row follows. The
        // click action depends only on isinmyblacklist.
        if (mMenuData.isinmyblacklist) {
        	if (mInfo.isFriendStatusFriend()){
        		btn_select_completeblock.setImageResource(R.drawable.btn_completeblock_off_line);
        	}
        	else{
        		btn_select_completeblock.setImageResource(R.drawable.btn_completeblock_off);
        	}
			btn_select_completeblock.setOnClickListener(v -> buttonCallback(ButtonIndex.UNCOMPLETEBLOCK));
        } else {
        	if (mInfo.isFriendStatusFriend()){
        		btn_select_completeblock.setImageResource(R.drawable.btn_completeblock_on_line);
        	}
        	else{
        		btn_select_completeblock.setImageResource(R.drawable.btn_completeblock_on);
        	}

			btn_select_completeblock.setOnClickListener(v -> buttonCallback(ButtonIndex.COMPLETEBLOCK));
        }
		LayoutUtil.setSize(LayoutType.LINEAR, btn_select_completeblock, (int)(406*mFactorSW), (int)(64*mFactorSW));
		LayoutUtil.setPosition(LayoutType.LINEAR, btn_select_completeblock, (int)(25*mFactorSW), 0);

 	   // For a non-friend the unfollow button gets no size, listener or visibility change, so it
 	   // stays as the layout defines it.
 	   if (mInfo.isFriendStatusFriend())	{
 		   //UNFOLLOW
 		ImageButton btn_select_unfollow = (ImageButton) dialog.findViewById(R.id.btn_select_unfollow);
 		LayoutUtil.setSize(LayoutType.LINEAR, btn_select_unfollow, (int)(406*mFactorSW), (int)(64*mFactorSW));
 		LayoutUtil.setPosition(LayoutType.LINEAR, btn_select_unfollow, (int)(25*mFactorSW), 0);
 		   btn_select_unfollow.setOnClickListener(v -> buttonCallback(ButtonIndex.UNFOLLOW));
 		   btn_select_unfollow.setVisibility(View.VISIBLE);
 	   }

        //CLOSE BUTTON
        Button btn_close = (Button) dialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutType.RELATIVE, btn_close, (int)(72*mFactorSW), (int)(78*mFactorSW));
		LayoutUtil.setPosition(LayoutType.RELATIVE, btn_close, (int)(405*mFactorSW),  (int)(10*mFactorSW));
		// Close, like every other button, goes through buttonCallback, so the listener hears CLOSE
		// before the dismissal.
		btn_close.setOnClickListener(v -> buttonCallback(ButtonIndex.CLOSE));

        return dialog;
    }
}
