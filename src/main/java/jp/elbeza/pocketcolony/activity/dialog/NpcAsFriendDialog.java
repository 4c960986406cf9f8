/*
 * Shows a popup for adding an NPC as a friend, with the NPC's profile image, a title, a message
 * and one OK button. The constructor inflates the layout and gives the OK button to the base class
 * as both a click button and the back-button target. prepare reads the NPC id, loads that id's
 * body image into the profile view, and scales the views by the screen-width factor.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;

/**
 * NPCを友達にできる時に表示するダイアログ
 *
 */
public class NpcAsFriendDialog extends AbstractCommonDialog {

	double mFactorSW;
	private Context context;
	private int mid;

	public NpcAsFriendDialog(final Context context) {
		super(context);
		// Sizes are given for a 640-pixel-wide screen; on a 720-pixel screen the factor is 1.125,
		// so the 507-unit background becomes (int)(507 * 1.125) = 570 px.
		mFactorSW = (double)PC_Variables.getDisplayMetrics(null).screenWidth/640.0;
		this.context = context;
		setContentView(R.layout.pop_npc_friend);
		
		this.registerButtons(R.id.i_btn_ok);
		setBackbuttonRefButton(R.id.i_btn_ok);
	}
	
	@Override
	public void prepare(Bundle user) {
		super.prepare(user);
		// Bundle.getInt yields 0 when the "id" key is absent, and that 0 then goes into the
		// profile image URL.
		mid = user.getInt("id");
		// Assigns the inherited cacheManager field on each prepare before the image load uses it.
		cacheManager = ImageCacheManager.getInstance(context);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bg), (int)(507*mFactorSW), (int)(591*mFactorSW));
		
		ImageView profImg = (ImageView)findViewById(R.id.i_img_pop_npc_profile);
		cacheManager.getFromUrl(ProfileImgUtil.getUrl(mid, "body"),profImg);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, profImg, (int)(200*mFactorSW), (int)(200*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, profImg, (int)(35*mFactorSW), -100000, -100000, (int)(160*mFactorSW));
		
		ImageView titleImg = (ImageView)findViewById(R.id.i_img_pop_npc_title);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, titleImg, (int)(374*mFactorSW), (int)(52*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, titleImg, 0, 0, 0, (int)(200*mFactorSW));
		
		TextView message = (TextView)findViewById(R.id.i_txt_pop_npc_message);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, message, (int)(40*mFactorSW), -100000, -100000, (int)(50*mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_ok), (int)(268*mFactorSW), (int)(78*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_ok), -100000, -100000, -100000, (int)(60*mFactorSW));
	
	}

}
