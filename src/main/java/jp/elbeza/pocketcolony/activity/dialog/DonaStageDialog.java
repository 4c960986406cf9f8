/*
 * Shows a multi-step popup that animates the user's progress through stages numbered 1 to 7 and
 * presents the rewards tied to them, all driven by one CommonMessageM payload handed in through
 * prepare. onAttachedToWindow picks the first step from the message code: a progress-bar step or a
 * last-month reset page. Each step rebuilds the content of the i_lay_pop container and installs a
 * new confirm listener. The bar animation chains through a timer, the bar fill, a scale pulse and
 * a slide into the stage-up, first-reward, reward and gold-plus pages, with cur_stage_index, mode,
 * page and several flags as shared state. The flow ends in donsStageFinish, which either hands
 * over to a stage detail dialog or removes the message and dismisses.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.BubbleProgressBarOnlyBar;
import jp.elbeza.pocketcolony.view.ItemThumbView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * Implements OnGestureListener itself, so one GestureDetector, made on each attach, turns
 * horizontal flings into page changes for whichever reward list is on screen.
 */
public class DonaStageDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener{

    private static final String tag = DonaStageDialog.class.getSimpleName();

    public static final String DATA_KEY_O_CONTENT 		= "content";														// 内容設定.

    public static final double FONT_RATE = 0.039;

    /**
     * mode records which step is on screen; changePage reads it to pick the list that feeds the
     * info text, to decide whether the dots are updated and to choose the button images on the
     * last page.
     */
    private static final int MODE_BAR_UP		 	= 1;		// モード：スーパードナーステージバー上げ演出
    private static final int MODE_STAGE_UP		 	= 2;		// モード：スーパードナーステージアップ演出
    private static final int MODE_FIRST_REWARD	 	= 3;		// モード：初ステージ報酬プレゼント演出
    private static final int MODE_REWARD	 		= 4;		// モード：ステージ報酬プレゼント演出
    private static final int MODE_STAGE_RESET	 	= 5;		// モード：先月の報酬プレゼント演出
	private static final int MODE_GOLDPLUS_CLEAR	= 6;		// モード：ゴールドプラスクリア時報酬プレゼント演出

    

    /**
     * Server payload for the whole flow, set in prepare only when the response and its data are
     * non-null; every step method dereferences it directly, so it must be set before
     * onAttachedToWindow starts a step.
     */
    CommonMessageM.CommonMessageData donaStageData;

    private GestureDetector gestureDetector;

    /**
     * Zero-based index of the flipper child on screen; setPage keeps it within 0..pageCount-1, and
     * the confirm listeners compare it with pageCount-1 to choose between paging and leaving the
     * step.
     */
    private int page = 0;
    /**
     * Number of reward pages in the current step, reassigned by each paging step from the length
     * of its list.
     */
    private int pageCount = 0;
    /**
     * Page whose dot was last switched on; -1 means no dot is lit yet, so changePage skips the
     * switch-off on its first call in a step.
     */
    private int before_page = -1;
    /**
     * Whether the gold-plus banner was shown in the latest bar step; forwarded to the stage detail
     * dialog as donashop_royalplus.
     */
    private boolean isStagePlusDone = false;

    private ViewFlipper viewFlipper;
    private LayoutInflater inflater;
    private RmpManager rmpManager = null;

    boolean timerflg = true;
    /**
     * Set by showStageInfo just before dismissing, so that onDetachedFromWindow holds back the
     * close event; cleared again on each attach.
     */
    private boolean isStageInfoShown = false;

    /**
     * Context given to the constructor, used for the layout inflater and the gesture detector.
     */
    private Context context;

    public DonaStageDialog(Context context) {
        super(context);
        this.context = context;
        // Only the outer layout is set here; each step inflates its own component layout into
        // i_lay_pop, and later findViewById calls on the dialog reach those inflated views.
        setContentView(R.layout.pop_dona_stage);
    }

    /**
     * Resets the stage index before the base prepare runs, then reads the payload under the
     * "userdata2" key; a missing response or missing data leaves donaStageData and messageCode
     * unchanged.
     */
    @Override
    public void prepare(Bundle params) {
        DebugManager.printLog("--------- prepare -------");

        // cur_stage_index indexes stage_m_list, so it has to start at 0 for each new payload; the
        // step chain only ever increments it.
        cur_stage_index = 0;

        super.prepare(params);

        // Every step method inflates through this, so prepare has to run before the dialog is
        // attached.
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CommonMessageM response = (CommonMessageM)params.get("userdata2");
        if(response != null && response.data != null){
        	donaStageData = response.data;
            this.messageCode = response.code;
        }
    }


    /**
     * Moves page one step forward or back and reports whether it moved, refusing to pass either
     * end; e.g. with pageCount 3 and page 2 a forward call returns false and leaves page at 2, so
     * callers flip the ViewFlipper only when it returns true.
     */
    private boolean setPage(boolean _next){
       if(_next){
           if(page < pageCount - 1){
               page++;
               return true;
           }
       }else {
           if(page > 0){
               page--;
               return true;
           }
       }
       return false;
    }

    /**
     * Runs whenever the window is removed, including after the dismiss calls in donsStageFinish
     * and showStageInfo.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Not sent when showStageInfo hands over to the stage detail dialog, which the owner shows.
        if(mOnCommonDialogListener != null && !isStageInfoShown){
            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE, userData, null);
        }
        if(rmpManager != null){
            rmpManager.clear();
            rmpManager = null;
        }
    }

    /**
     * Each attach rebuilds the first screen from scratch: the hand-over flag is cleared, the popup
     * container is sized, a fresh gesture detector is made, and messageCode selects the starting
     * step.
     */
    @Override
    public void onAttachedToWindow() {
    	DebugManager.printLog("--------- onAttachedToWindow -------");
        super.onAttachedToWindow();
        isStageInfoShown = false;
        // Drops any manager left from an earlier attach before the new screen is built.
        if(rmpManager != null){
            rmpManager.clear();
            rmpManager = null;
        }
        fitLayout();
        
        // Created here rather than in the constructor, so touches that arrive before the first
        // attach find it null and are swallowed by dispatchTouchEvent.
        gestureDetector = new GestureDetector(context, this);

        // Only these two message codes start a step; any other code starts none, so no confirm
        // listener is installed from here.
        if(PocketColonyDirector.VIP_STAGE_RESULT_INFO.equals(messageCode)){
		    setDonaStageBarUp();
        }else if(PocketColonyDirector.VIP_STAGE_MONTHLY_INFO.equals(messageCode)){
		    setDonaStageResetStage();
        }

    }

    /**
     * This runs when the collector reclaims the dialog, not when it closes. The close event
     * is sent when the window goes away.
     */
    @Override
    public void finalize(){
    	DebugManager.printLog("------- finalize ---------");
    	gestureDetector = null;
    	super.finalize();
    }


	/**
	 * Code of the message being shown; it picks the starting step on attach and is passed with the
	 * payload to removeDonaStage.
	 */
	String messageCode = "";
	
    private String getPathFromItemKind(CommonMessageM.CommonMessageData.DonaStageReward donaStageReward){

        String item_kind = donaStageReward.itemkind;
        String imgPath = "";

        if(donaStageReward.itemkind == null || "".equals(donaStageReward.itemkind)){

        	int benefit_val = donaStageReward.benefit_value;

        	imgPath = PC_ItemFolderPolicy.getImagePathImage2ShopVipstageTokuten("vip_benefit_"+donaStageReward.benefit_type+"_" + benefit_val);
        	
        }else{
        	// Name shared by the folder helpers, e.g. itemno 305 and itemtype 1 give "305_1".
        	String item_noStr = donaStageReward.itemno + "_" + donaStageReward.itemtype;

        	if(item_kind.equals("P")){
        		imgPath = PC_ItemFolderPolicy.planetImagePathWithName(item_noStr);
        	}else if(item_kind.equals("R") || item_kind.equals("F") || item_kind.equals("I") || item_kind.equals("S")){
        		imgPath = PC_ItemFolderPolicy.objectImagePathWithName(item_noStr);
        	}else if(item_kind.equals("U")){ //アイテム・ぬめぬめ
        		imgPath = PC_ItemFolderPolicy.itemImagePathWithName(item_noStr);
        	}else if(item_kind.equals("FP")){ //化粧
        		imgPath = PC_ItemFolderPolicy.bodyImagePathWithName(item_noStr);
        	}else if(item_kind.equals("D")){ //ドナー
        		imgPath = PC_ItemFolderPolicy.getImagePathImage2LoginBonus("thumb_dona");
        	}else if(item_kind.equals("G")){ //ゴールド引換券
        		imgPath = PC_ItemFolderPolicy.getImagePathImage2LoginBonus("thumb_ticket");
        	}else if(item_kind.equals("E")){ //エステ回数券
        		imgPath = PC_ItemFolderPolicy.getImagePathImage2LoginBonus("estheticket");
        	}
        }

        return imgPath;
    }

    /**
     * Touches inside the hit rect of the dialog's decor view go first to the gesture detector,
     * then to normal dispatch, and count as handled if either takes them. A touch outside acts
     * like tapping the confirm button on release, so tapping outside advances the flow instead of
     * closing it; while a step has no listener, such taps do nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //Dialogダイヤログ外以外ならタッチイベントを横取り
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        // The event position is truncated to ints before the containment test.
        if(rect.contains((int)event.getX(), (int)event.getY())){    //タッチポイントがダイアログ内か？
            // Before attach creates the detector, every touch inside is consumed without reaching
            // child views.
            if(gestureDetector == null){
                return true;
            }else{
                // The detector sees the event first; only when it declines does the normal view
                // dispatch run, which is how buttons still get taps.
                if(gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event)){
                    return true;
                }
            }
        }else{
            // Only ACTION_UP triggers, so one outside tap calls the listener once rather than once
            // for each down and move event.
            if(event.getAction() == MotionEvent.ACTION_UP){
                if(confirmClickListener != null)
                    confirmClickListener.onClick((Button)findViewById(R.id.i_btn_confirm));
            }
        }
        // Outside touches, and inside touches that nothing consumed, report false.
        return false;
    }

    /**
     * A fling counts only when its horizontal speed exceeds both its vertical speed and 300, in
     * the pixels per second GestureDetector reports. Dragging right shows the previous page and
     * dragging left the next, e.g. velocityX -800 with velocityY 200 and e1 right of e2 moves
     * forward. Any qualifying horizontal fling returns true even when setPage stopped at an end
     * and no page changed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float velocity = Math.abs(velocityX);
        if(velocity > Math.abs(velocityY) && velocity > 300){
            if(e1.getX() < e2.getX()){
                if(setPage(false)){
                    viewFlipper.showPrevious();
                    changePage();
                }
            }else{
                if(setPage(true)){
                    viewFlipper.showNext();
                    changePage();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returning false lets the down event continue into normal dispatch in dispatchTouchEvent, so
     * buttons under the finger still receive it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
    	DebugManager.printLog("onDown", "onDown");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    	DebugManager.printLog("onShowPress", "onShowPress");
    }

    /**
     * Tap-ups also fall through to normal dispatch, which keeps button clicks working.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	DebugManager.printLog("onSingleTapUp", "onSingleTapUp");
        return false;
    }

    /**
     * Scrolls are ignored; only flings change pages.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    	DebugManager.printLog("onLongPress", "onLongPress");
    }

    /**
     * Refreshes the page-dependent parts after page changes: in MODE_REWARD the stage icon, stage
     * title and info text for the reward on screen, in MODE_STAGE_RESET the info text, the dot row
     * in the four paging modes, and the confirm button images in every mode.
     */
    private void changePage(){
        // The length check guards reward_list[page]. The stage images are reloaded only when the
        // page's stage_no differs from the last one shown, e.g. pages with stage_no 3, 3 and 4
        // reload on the first and third page only.
        if(mode == MODE_REWARD && donaStageData.reward_list.length > 0) {

        	int change_stage_no = donaStageData.reward_list[page].stage_no;

        	if(change_stage_no != before_page_stage_no){

            	ImageView icon = (ImageView)findViewById(R.id.i_img_stageicon);
            	if(icon != null){
            		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(change_stage_no)), icon, false);
            	}

            	ImageView title = (ImageView)findViewById(R.id.i_img_nowstage);
            	if(title != null){

            		String title_file = "";
            		// Title size in design pixels before scaling; stages 3, 6 and 7 use a height
            		// of 108, the others 110.
            		int title_w = 236;
            		int title_h = 110;

            		switch(change_stage_no){
	            		// Stage 1 and any number outside 2..7 leave title_file empty, so the title
	            		// image is neither loaded nor resized and keeps whatever it showed before.
	            		case 1:
	            			break;
	            		case 2:
	            			title_file = "title_bronzetokuten";
	            			break;
	            		case 3:
	            			title_file = "title_silvertokuten";
	            			title_h = 108;
	            			break;
	            		case 4:
	            			title_file = "title_goldtokuten";
	            			break;
	            		case 5:
	            			title_file = "title_platinumtokuten";
	            			break;
	            		case 6:
	            			title_file = "title_royaltokuten";
	            			title_h = 108;
	            			break;
	            		case 7:
	            			title_file = "title_legendtokuten";
	            			title_h = 108;
	            			break;
            		}


            		if(!"".equals(title_file)){
		                // Same 640-wide design scale as the layout methods, applied to the title
		                // chosen above.
		                double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;
		                cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage(title_file), title, false);
		                LayoutUtil.setMarginAndSize(LayoutType.LINEAR, title, 0, 0, 0, 0, (int)(rate*title_w), (int)(rate*title_h));
            		}
            	}
        	}

        	// Recorded after the comparison, so the next page is compared with this one.
        	before_page_stage_no = change_stage_no;

            TextView txt = (TextView)findViewById(R.id.i_txt_info);
            txt.setText(donaStageData.reward_list[page].itemdesc);
        }else if(mode == MODE_STAGE_RESET){
        	if(donaStageData.b_rewards.length > 0){
        		TextView txt = (TextView)findViewById(R.id.i_txt_info);
            	txt.setText(donaStageData.b_rewards[page].itemdesc);
        	}

        }

        if(mode == MODE_REWARD || mode == MODE_FIRST_REWARD || mode == MODE_STAGE_RESET || mode == MODE_GOLDPLUS_CLEAR){

        	// Turns the previous dot off before lighting the current one; the dots are the
        	// children of i_lay_dots in page order, as the step methods build them.
        	if(before_page >= 0){
        		LinearLayout dotsV = (LinearLayout)findViewById(R.id.i_lay_dots);
        		ImageView dot = (ImageView)dotsV.getChildAt(before_page);
        		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_dotoff"), dot, false);
        	}

        	LinearLayout dotsV = (LinearLayout)findViewById(R.id.i_lay_dots);
        	ImageView dot = (ImageView)dotsV.getChildAt(page);
        	cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_doton"), dot, false);

        	before_page = page;
        }

        RecyclableButton btn = (RecyclableButton)findViewById(R.id.i_btn_confirm);
        // On the last page the button shows the OK images in MODE_REWARD only when cur_stage_index
        // has reached delta_stage_up and cur_charging equals min_charging, and always in
        // MODE_STAGE_RESET and MODE_GOLDPLUS_CLEAR; every other case, including MODE_FIRST_REWARD
        // and any page before the last, shows the next images.
        if(page >= pageCount - 1){
        	if(mode == MODE_REWARD && cur_stage_index >= donaStageData.delta_stage_up && donaStageData.cur_stage.cur_charging == donaStageData.cur_stage.min_charging){
        		btn.setBackground(0, R.drawable.btn_ok_278_78_on, R.drawable.btn_ok_278_78_off, 0);
        		// Returning here keeps the final setBackground call from replacing the OK images.
        		return;
        	}else if(mode == MODE_STAGE_RESET || mode == MODE_GOLDPLUS_CLEAR){
        		btn.setBackground(0, R.drawable.btn_ok_278_78_on, R.drawable.btn_ok_278_78_off, 0);
        		return;
        	}

        }
        btn.setBackground(0, R.drawable.btn_nextgo_278_79_on, R.drawable.btn_nextgo_278_79_off, 0);

    }

    /**
     * Sizes are design pixels for a 640-wide screen scaled by screenWidth/640; e.g. on a
     * 1080-pixel-wide screen rate is 1.6875 and the 586 by 828 popup becomes 988 by 1397 after
     * truncation. Only the outer container is set up here; most steps set their own background and
     * size afterwards.
     */
    private void fitLayout(){

        double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;
        FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);

        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popup"));
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(828*rate));

    }

    /**
     * Back does not close the dialog directly; it runs the current confirm listener, so it pages
     * or advances like the button, and it does nothing while a step without a listener, such as
     * the bar animation, is on screen.
     */
    @Override
    public void onBackPressed() {
    	DebugManager.printLog("---------- onBackPressed -----------");
        if(confirmClickListener != null)
            confirmClickListener.onClick((Button)findViewById(R.id.i_btn_confirm));
    }

    /**
     * Sizes and fills the stage-up page for now_stage_no and builds its message. The nickname form
     * is used only when the profile has a non-empty nickname, otherwise the no-name string; a
     * next_stage_no of 0 or less adds no next-stage sentence. Returns the same view so the caller
     * can pass it straight to addView.
     */
    private View fitLayoutStageUp(View view, int now_stage_no, int next_stage_no){

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        ImageView mImgTitle = (ImageView)view.findViewById(R.id.i_img_title);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_stageup"), mImgTitle, false);
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mImgTitle, 0, 0, 0, 0, (int)(428*rate), (int)(66*rate));

        ImageView mImgStageBg = (ImageView)view.findViewById(R.id.i_img_stageicon_bg);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_kirakira"), mImgStageBg, false);
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mImgStageBg, 0, 0, 0, 0, (int)(384*rate), (int)(160*rate));

        ImageView mImgStageEff = (ImageView)view.findViewById(R.id.i_img_stageicon_effect);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_hikari"), mImgStageEff, false);
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mImgStageEff, 0, 0, 0, 0, (int)(250*rate), (int)(250*rate));

        ImageView mImgStageTitleBg = (ImageView)view.findViewById(R.id.i_img_nowstage_bg);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_hatsuribbon"), mImgStageTitleBg, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mImgStageTitleBg, 0, 0, 0, (int)(10*rate), (int)(198*rate), (int)(52*rate));

        int title_w = 108;
        int title_h = 32;

        ImageView nowStage = (ImageView)view.findViewById(R.id.i_img_nowstage);

        String title_file = "";

        // Ribbon label image per stage; stage 1 or any number outside 2..7 gets an empty name and
        // a 0 by 0 size, so the label takes no space.
        switch(now_stage_no){
    		case 2:
    			title_file = "img_hatsubrnz";
    			title_w = 110;
    			break;
    		case 3:
    			title_file = "img_hatsuslv";
    			title_h = 30;
    			break;
    		case 4:
    			title_file = "img_hatsugld";
    			break;
    		case 5:
    			title_file = "img_hatsuplt";
    			break;
    		case 6:
    			title_file = "img_hatsuryl";
    			break;
    		case 7:
    			title_file = "img_hatsulgnd";
    			title_w = 132;
    			break;
    		default:
    			title_w = 0;
    			title_h = 0;
    			break;
		}
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(title_file), nowStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, nowStage, 0, 0, 0, (int)(28*rate), (int)(title_w*rate), (int)(title_h*rate));


        ImageView mImgStage = (ImageView)view.findViewById(R.id.i_img_stageicon);
        // The large stage icon for the stage just reached, at 276 by 216 design pixels.
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(now_stage_no)), mImgStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mImgStage, 0, 0, 0, 0, (int)(276*rate), (int)(216*rate));


        TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
        mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));

        String infoTxt = "";
        ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();
        if(profile != null && profile.nickname != null && !"".equals(profile.nickname)){
        	infoTxt = getOwnerActivity().getResources().getString(R.string.f_donastage_stageup, profile.nickname, getRankName(now_stage_no));
        }else{
        	infoTxt = getOwnerActivity().getResources().getString(R.string.f_donastage_stageup_noname, getRankName(now_stage_no));
        }

        // e.g. reaching stage 4 appends the sentence naming stage 5, while setDonaStageUp passes
        // -1 after stage 7 and nothing is appended.
        if(next_stage_no > 0){
        	infoTxt += getOwnerActivity().getResources().getString(R.string.f_donastage_stageup_next, getRankName(next_stage_no));
        }
        mTxtInfo.setText(infoTxt);

        Button button = (Button)view.findViewById(R.id.i_btn_confirm);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, 0, (int)(40*rate), 0, 0, (int)(280*rate), (int)(80*rate));

        return view;

    }

    /**
     * Lays out the first-reward page for now_stage_no: header background, title, ribbon, a
     * per-stage label chosen by the same table as fitLayoutStageUp, the stage icon, the item area,
     * dots, the congratulation image and an info text naming the stage. The items and dots are
     * filled afterwards by setDonaStageFirstReward.
     */
    private View fitLayoutFirstReward(View view, int now_stage_no){

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

    	FrameLayout mLayNowStage = (FrameLayout)view.findViewById(R.id.i_lay_nowstage);
    	((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayNowStage, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_hatsu_top"));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayNowStage, 0, (int)(75*rate), 0, 0, (int)(532*rate), (int)(210*rate));

        ImageView mImgTitle = (ImageView)view.findViewById(R.id.i_img_title);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_hatsu"), mImgTitle, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mImgTitle, 0, (int)(10*rate), 0, 0, (int)(330*rate), (int)(98*rate));

        ImageView mImgStageTitleBg = (ImageView)view.findViewById(R.id.i_img_nowstage_bg);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_hatsuribbon"), mImgStageTitleBg, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mImgStageTitleBg, 0, 0, 0, (int)(10*rate), (int)(198*rate), (int)(52*rate));

        int title_w = 108;
        int title_h = 32;

        ImageView nowStage = (ImageView)view.findViewById(R.id.i_img_nowstage);

        String title_file = "";

        switch(now_stage_no){
    		case 2:
    			title_file = "img_hatsubrnz";
    			title_w = 110;
    			break;
    		case 3:
    			title_file = "img_hatsuslv";
    			title_h = 30;
    			break;
    		case 4:
    			title_file = "img_hatsugld";
    			break;
    		case 5:
    			title_file = "img_hatsuplt";
    			break;
    		case 6:
    			title_file = "img_hatsuryl";
    			break;
    		case 7:
    			title_file = "img_hatsulgnd";
    			title_w = 132;
    			break;
    		default:
    			title_w = 0;
    			title_h = 0;
    			break;
		}
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(title_file), nowStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, nowStage, 0, 0, 0, (int)(28*rate), (int)(title_w*rate), (int)(title_h*rate));

        ImageView mImgStage = (ImageView)view.findViewById(R.id.i_img_stageicon);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(now_stage_no)), mImgStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mImgStage, 0, 0, 0, 0, (int)(196*rate), (int)(153*rate));

        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayItems, 0, 0, 0, 0, (int)(540*rate), (int)(208*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayItems, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_thumbbg"));

        LinearLayout dots = (LinearLayout)view.findViewById(R.id.i_lay_dots);
        LayoutUtil.setMargin(LayoutType.LINEAR, dots, 0, (int)(10*rate), 0, (int)(10*rate));

        ImageView mImgCon = (ImageView)view.findViewById(R.id.i_img_congratulations);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_hatsucon"), mImgCon, false);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mImgCon, 0, 0, 0, 0, (int)(298*rate), (int)(42*rate));

        TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
        mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*rate));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mTxtInfo, 0, (int)(30*rate), 0, 0, (int)(500*rate), -100000);

        // The stage name comes from getRankName, so a number outside 1..7 leaves that part of the
        // sentence empty.
        mTxtInfo.setText(getOwnerActivity().getResources().getString(R.string.f_donastage_first_reward, getRankName(now_stage_no)));

        Button button = (Button)view.findViewById(R.id.i_btn_confirm);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, 0, (int)(30*rate), 0, 0, (int)(280*rate), (int)(80*rate));

        return view;

    }

    /**
     * Only sizes the reward page; the stage icon, stage title and info text are left unfilled here
     * because changePage fills them for the page on screen.
     */
    private View fitLayoutReward(View view){

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        ImageView nowStage = (ImageView)view.findViewById(R.id.i_img_nowstage);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, nowStage, 0, 0, 0, 0, (int)(236*rate), (int)(110*rate));

        ImageView mImgStage = (ImageView)view.findViewById(R.id.i_img_stageicon);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mImgStage, 0, 0, 0, 0, (int)(162*rate), (int)(156*rate));

        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayItems, 0, (int)(20*rate), 0, 0, (int)(540*rate), (int)(208*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayItems, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_thumbbg"));

        LinearLayout dots = (LinearLayout)view.findViewById(R.id.i_lay_dots);
        LayoutUtil.setMargin(LayoutType.LINEAR, dots, 0, (int)(10*rate), 0, (int)(10*rate));


        TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
        mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*rate));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mTxtInfo, 0, (int)(30*rate), 0, 0, (int)(500*rate), (int)(105*rate));

        Button button = (Button)view.findViewById(R.id.i_btn_confirm);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, 0, (int)(20*rate), 0, 0, (int)(280*rate), (int)(80*rate));

        return view;

    }

    /**
     * Lays out the monthly reset page: the big icon is always stage 1, while the small icon and
     * the second text line show prev_stage_no, which setDonaStageResetStage takes from
     * last_month_stage_no. The first and third text lines keep their layout text and only get a
     * scaled size.
     */
    private View fitLayoutResetStage(View view, int prev_stage_no){

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        ImageView title = (ImageView)view.findViewById(R.id.i_img_nowstage);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_anataha"), title, false);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, title, -(int)(30*rate), 0, 0, 0, (int)(358*rate), (int)(98*rate));

        ImageView mImgStage = (ImageView)view.findViewById(R.id.i_img_stageicon);
        // Fixed at stage 1 regardless of the payload.
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(1)), mImgStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mImgStage, -(int)(30*rate), 0, 0, 0, (int)(196*rate), (int)(153*rate));

        ImageView mImgLastStage = (ImageView)view.findViewById(R.id.i_img_laststageicon);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(prev_stage_no)), mImgLastStage, false);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mImgLastStage, 0, 0, 0, 0, (int)(90*rate), (int)(70*rate));

        TextView mTxtLastStage1 = (TextView)view.findViewById(R.id.i_txt_last_stage1);
        mTxtLastStage1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));

        TextView mTxtLastStage2 = (TextView)view.findViewById(R.id.i_txt_last_stage2);
        mTxtLastStage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));
        mTxtLastStage2.setText(getOwnerActivity().getResources().getString(R.string.f_donastage_laststage2, getRankName(prev_stage_no)));

        TextView mTxtLastStage3 = (TextView)view.findViewById(R.id.i_txt_last_stage3);
        mTxtLastStage3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));

        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayItems, 0, (int)(20*rate), 0, 0, (int)(540*rate), (int)(208*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayItems, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_thumbbg"));

        TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
        mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*rate));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mTxtInfo, 0, (int)(30*rate), 0, 0, (int)(500*rate), (int)(105*rate));

        Button button = (Button)view.findViewById(R.id.i_btn_confirm);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, 0, (int)(20*rate), 0, 0, (int)(280*rate), (int)(80*rate));

        return view;

    }

    /**
     * Sizes one page inflated from cmp_donastage_reward_item: the 200-unit-high row, the corner
     * badge, the thumbnail and the item name. Each paging step calls it once per page before
     * setting that page's thumbnail and name.
     */
    private View fitLayoutSubView(View subView){

    	double rate = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth/640d;

        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, subView, 0, 0, 0, 0, -100000, (int)(200*rate));


        ImageView nextmonth = (ImageView)subView.findViewById(R.id.i_img_nextmonth);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, nextmonth, 0, 0, (int)(30*rate), 0, (int)(90*rate), (int)(46*rate));

        ItemThumbView thumb = (ItemThumbView)subView.findViewById(R.id.i_img_item_thumb);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, thumb, 0, 0, 0, 0, (int)(154*rate), (int)(136*rate));

        TextView itemname = (TextView)subView.findViewById(R.id.i_txt_itemname);
        itemname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));
        LayoutUtil.setMargin(LayoutType.FRAME, itemname, 0, 0, 0, 0);

        return subView;

    }

    /**
     * Sizes the progress step: title strip, info text, a 279-unit bar inside a 300 by 54 gauge
     * frame, the current and next stage icons with their labels, and the gold-plus banner, which
     * setDonaStageBarUp then shows or hides.
     */
    private View fitLayoutBarUp(View view){

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

    	LinearLayout cont = (LinearLayout) view.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutType.FRAME, cont, 0, (int)(75*rate), 0, 0);

    	FrameLayout title_lay = (FrameLayout) view.findViewById(R.id.i_lay_title);
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, title_lay, 0, (int)(0*rate), 0, 0, (int)(542*rate), (int)(44*rate));

		((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(title_lay, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_pinklong"));

		ImageView title = (ImageView) view.findViewById(R.id.i_img_title);
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("title_tsukidonas"), title, false);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, title, 0, 0, 0, 0, (int)(274*rate), (int)(36*rate));

    	TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
    	LayoutUtil.setMargin(LayoutType.LINEAR, mTxtInfo, 0, (int)(20*rate), 0, 0);
    	mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*rate));

    	FrameLayout mLayBar = (FrameLayout)view.findViewById(R.id.i_lay_baricon);
    	LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayBar, 0, 0, 0, 0, -100000, (int)(180*rate));

    	// The variable is reused for the inner gauge frame, which carries the gauge background.
    	mLayBar = (FrameLayout)view.findViewById(R.id.i_lay_bar);

    	((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayBar, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_gagetop"));
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, mLayBar, 0, 0, 0, 0, (int)(300*rate), (int)(54*rate));

    	BubbleProgressBarOnlyBar mOth_Bar = (BubbleProgressBarOnlyBar)view.findViewById(R.id.i_oth_stage_bar);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mOth_Bar, (int)(10*rate), (int)(7*rate), 0, 0, (int)(279*rate), (int)(32*rate));

        // The bar's own drawing width gets the same scaled width as its view, e.g. 470 pixels at
        // rate 1.6875.
        mOth_Bar.setBarWidth((int)(279*rate));

        //現在のステージ
        ImageView nowStage = (ImageView)view.findViewById(R.id.i_img_nowstage);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, nowStage, (int)(5*rate), 0, 0, (int)(10*rate), (int)(112*rate), (int)(87*rate));

        FrameLayout mLayStage = (FrameLayout)view.findViewById(R.id.i_lay_nowstage_bg);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mLayStage, (int)(5*rate), (int)(50*rate), 0, 0, (int)(122*rate), (int)(38*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayStage, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_whiteshort"));

        TextView mTxtStage = (TextView)view.findViewById(R.id.i_txt_nowstage);
        mTxtStage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*rate));

        //次のステージ
        ImageView nextStage = (ImageView)view.findViewById(R.id.i_img_nextstage);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, nextStage, 0, 0, (int)(5*rate), (int)(10*rate), (int)(112*rate), (int)(87*rate));

        mLayStage = (FrameLayout)view.findViewById(R.id.i_lay_nextstage_bg);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mLayStage, 0, (int)(50*rate), (int)(5*rate), 0, (int)(122*rate), (int)(38*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayStage, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_whiteshort"));

        mTxtStage = (TextView)view.findViewById(R.id.i_txt_nextstage);
        mTxtStage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*rate));

        //ゴールドプラスステージ
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_lay_goldstage_plus), (int)(108*rate), (int)(178*rate), -100000, -100000, (int)(326*rate), (int)(60*rate));
        LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_goldstage_bg), (int)(326*rate), (int)(48*rate));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_goldstage_arrow), (int)(123*rate), (int)(40*rate), -100000, -100000, (int)(17*rate), (int)(25*rate));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_goldstage_present), (int)(17*rate), (int)(4*rate), -100000, -100000, (int)(33*rate), (int)(33*rate));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_lay_goldstage_plus_txt), (int)(55*rate), (int)(0*rate), -100000, -100000, (int)(271*rate), (int)(48*rate));

        TextView goldstageTxt1 = (TextView)view.findViewById(R.id.i_txt_goldstage_plus_1);
		LayoutUtil.setMargin(LayoutType.LINEAR, goldstageTxt1, 0, 0, 0, 0);
        goldstageTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21*rate));

        TextView goldstageTxt2 = (TextView)view.findViewById(R.id.i_txt_goldstage_plus_2);
        LayoutUtil.setMargin(LayoutType.LINEAR, goldstageTxt2, (int)(0*rate), 0, 0, 0);
        goldstageTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21*rate));

        TextView goldstageTxt3 = (TextView)view.findViewById(R.id.i_txt_goldstage_plus_3);
        LayoutUtil.setMargin(LayoutType.LINEAR, goldstageTxt3, (int)(2*rate), 0, 0, 0);
        goldstageTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21*rate));

		return view;
    }



	/**
	 * Shows the rewards in reward_list as flippable pages with one dot each and sets isStageUp, so
	 * the end of the flow goes through showStageInfo. From the last page confirm returns to the
	 * bar while cur_stage_index is below delta_stage_up, or while the current stage has a next
	 * stage and cur_charging differs from min_charging; otherwise it calls donsStageFinish.
	 */
	private void setDonaStageReward(){
		mode = MODE_REWARD;

		// The old listener is dropped first, so outside taps and back do nothing while this step
		// is being built.
		confirmClickListener = null;

		isStageUp = true;

		double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;
        FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);

        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popup"));
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(828*rate));


        // Removing the previous step's views means earlier findViewById targets are gone; lookups
        // after this reach only the newly added page.
        mLayInfo.removeAllViews();

        // A throwaway parent lets inflate read the root layout params without attaching the view;
        // the view is then added to i_lay_pop.
        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_reward, windowView, false);
        mLayInfo.addView(fitLayoutReward(view));


        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);

        // Each step makes a new flipper inside its own item area, so page indexes always start at
        // child 0.
        viewFlipper = null;
        viewFlipper = new ViewFlipper(getOwnerActivity());
		mLayItems.addView(viewFlipper);

		// pageCount follows the list length, and the dot row below is built with the same count.
		pageCount = donaStageData.reward_list.length;
        for(int i = 0;i < pageCount;i++){
            View subView = inflater.inflate(R.layout.cmp_donastage_reward_item, windowView, false);
            fitLayoutSubView(subView);

            ItemThumbView thumb = (ItemThumbView)subView.findViewById(R.id.i_img_item_thumb);

            String imgPath = getPathFromItemKind(donaStageData.reward_list[i]);

            // Each thumbnail is loaded into the ItemThumbView's inner image view from the path
            // getPathFromItemKind chose.
            cacheManager.findFromLocal(imgPath, thumb.getThumbImageView(), true, true, 0, 0);

            ImageView nextmonth = (ImageView)subView.findViewById(R.id.i_img_nextmonth);
            // Rewards whose reward_type is "B" show the badge image; all others hide it with
            // INVISIBLE, so the badge still keeps its space.
            if(donaStageData.reward_list[i].reward_type.equals("B")){
                nextmonth.setVisibility(View.VISIBLE);
                cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageTokuten("img_yokutoku"), nextmonth, false);
            }else{
            	nextmonth.setVisibility(View.INVISIBLE);
            }

            TextView title = (TextView)subView.findViewById(R.id.i_txt_itemname);
            title.setText(donaStageData.reward_list[i].itemname);


            viewFlipper.addView(subView);
        }

		//ドット表示
    	LinearLayout dots = (LinearLayout)findViewById(R.id.i_lay_dots);
    	// The dots are rebuilt to match pageCount, all off, before changePage lights the dot for
    	// page 0.
    	dots.removeAllViews();

		for(int i = 0; i < pageCount; i++){
			ImageView dot = new ImageView(getOwnerActivity());
			dots.addView(dot);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_dotoff"), dot, false);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, dot, (int)(5*rate), 0, 0, 0, (int)(16*rate), (int)(16*rate));
		}

        // Resetting these before changePage makes it skip the switch-off, light dot 0 and reload
        // the stage images for the first reward.
        before_page = -1;
        page = 0;
        before_page_stage_no = -1;
        changePage();


		// Touches on the flipper go straight to the gesture detector, so flings over the items
		// turn pages.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });


        Button btn = (Button)findViewById(R.id.i_btn_confirm);
        btn.setOnClickListener(confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                
                // Confirm first walks through the pages one at a time and only leaves the step
                // from the last page.
                if(page < pageCount - 1){
                	if(setPage(true)){
                        viewFlipper.showNext();
                        changePage();
                    }
                }else{
                	// e.g. delta_stage_up 2 and cur_stage_index 2 with has_next_stage true,
                	// cur_charging 4500 and min_charging 4000 go back to the bar step, which then
                	// fills up to cur_charging.
                	if(cur_stage_index < donaStageData.delta_stage_up || (donaStageData.cur_stage.has_next_stage && donaStageData.cur_stage.cur_charging != donaStageData.cur_stage.min_charging)){
                		setDonaStageBarUp();
                	}else{
                		donsStageFinish();
                	} 
                }
                
            }
        });

	}

	/**
	 * Hands over to the stage detail dialog shown by the owner activity, passing the detail URL,
	 * this month's and last month's stage numbers and the gold-plus flag, then removes this
	 * message and dismisses. isStageInfoShown is set before dismiss because the detach handler
	 * reads it.
	 */
	private void showStageInfo(){
		//ステージ詳細を表示
    	Bundle params = new Bundle();
    	String url = Util.getDanaStageDetailUrl();
    	DebugManager.printLog(tag, url);
    	params.putString("url", url);
    	params.putBoolean("from_donashop", true);

    	params.putInt("this_month_stage_no", donaStageData.cur_stage.stage_no);
    	params.putInt("last_month_stage_no", donaStageData.last_month_stage_no);
    	params.putBoolean("donashop_royalplus", isStagePlusDone);

    	// The owner activity creates and shows the detail dialog under this id with the bundle;
    	// this dialog keeps no reference to it.
    	getOwnerActivity().showDialog(58807, params);
    	PocketColonyDirector.getInstance().removeDonaStage(donaStageData, messageCode);
    	isStageInfoShown = true;
    	dismiss();
	}

    /**
     * Shows the progress step for stage_m_list[cur_stage_index] in the smaller popup, with that
     * stage and the next number side by side, sets the bar's range and starting fill, and after a
     * one-second delay WaitTimerTask starts the fill animation. The confirm listener stays null
     * for the whole step, so the flow advances only from barAnimationListener.
     */
    private void setDonaStageBarUp(){
    	mode = MODE_BAR_UP;
    	confirmClickListener = null;

    	final FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);
    	//API11〜15ではソフトウェア描画にする
    	if(Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT <= 15){
    		mLayInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        mLayInfo.removeAllViews();

        // cur_stage_index must stay below the length of stage_m_list here; it grows by one after
        // each rank-up animation.
        CommonMessageM.CommonMessageData.DonaStageInfo curstage = donaStageData.stage_m_list[cur_stage_index];

        int now_stage_no = curstage.stage_no;
        // Not capped at 7 here; for stage 7 the lookups for 8 return empty names.
        int next_stage_no = now_stage_no + 1;

        LayoutUtil.setMarginAndSize(LayoutType.FRAME, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(394*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popupsmall"));

        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_barup, windowView, false);
        mLayInfo.addView(fitLayoutBarUp(view));

        //ゴールドプラスステージ
        if(!isGoldPlusDone && donaStageData.stage_m_list[cur_stage_index].stage_no == 6
        		&& donaStageData.vipstageplus != null && !donaStageData.vipstageplus.isEmpty()
        		&& donaStageData.vipstageplus.size() > 0
        		&& (donaStageData.vipstageplus.get(0).charge >= donaStageData.cur_stage.cur_charging || donaStageData.vipstageplus.get(0).through)){
        	// The banner shows only before gold plus is done, on stage 6, when the first
        	// vipstageplus entry either has a charge at or above cur_charging or has through set.
        	view.findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.VISIBLE);
        	// The remaining amount is clamped at 0, e.g. charge 5000 and cur_charging 4200 give
        	// 800, while cur_charging 5200 gives 0.
        	int remain = donaStageData.vipstageplus.get(0).charge - donaStageData.cur_stage.cur_charging;
        	if(remain < 0){
        		remain = 0;
        	}
        	TextView goldstageTxt2 = (TextView)view.findViewById(R.id.i_txt_goldstage_plus_2);
        	goldstageTxt2.setText(getString(R.string.l_donastage_goldplus_2, remain));
        	isStagePlusDone = true;
        }else{
        	view.findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
        	isStagePlusDone = false;
        }

        // These lookups run on the dialog and find the views just added from cmp_donastage_barup.
        ImageView nowStage = (ImageView)findViewById(R.id.i_img_nowstage);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(now_stage_no)), nowStage, false);
        TextView mTxtNowStage = (TextView)findViewById(R.id.i_txt_nowstage);
        mTxtNowStage.setText(getRankName(now_stage_no));

        ImageView nextStage = (ImageView)findViewById(R.id.i_img_nextstage);
        cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(next_stage_no)), nextStage, false);
        TextView mTxtNextStage = (TextView)findViewById(R.id.i_txt_nextstage);
        mTxtNextStage.setText(getRankName(next_stage_no));

        BubbleProgressBarOnlyBar mOth_Bar = (BubbleProgressBarOnlyBar)findViewById(R.id.i_oth_stage_bar);
        // The range counts both ends, e.g. min 1000 and max 1999 give 1000 units.
        mOth_Bar.setMax(curstage.max_charging - curstage.min_charging + 1);
        // Only the first bar step starts from the earlier value, e.g. bef_stage.cur_charging 1400
        // with min 1000 starts at 400; later stages start empty.
        if(cur_stage_index == 0){
        	mOth_Bar.setProgress(donaStageData.bef_stage.cur_charging - curstage.min_charging);
        }else{
        	mOth_Bar.setProgress(0);
        }

        // Any pending timer from an earlier bar step is cancelled, so only one delayed animation
        // start is queued.
        if(mTimer != null){
        	timerTask = null;
        	mTimer.cancel();
        	mTimer = null;
        }
        // A daemon timer, so it does not keep the process alive; the task runs once, 1000 ms
        // later.
        mTimer = new Timer(true);
        timerTask = new WaitTimerTask();
        mTimer.schedule(timerTask, 1000);
    }

    /**
     * Runs on the timer thread but posts its work through a Handler made with the task, which
     * binds to the looper of the thread that constructs it; setDonaStageBarUp constructs it, so
     * the bar animation starts on that thread.
     */
    private class WaitTimerTask extends TimerTask {

        private Handler mHandler = new Handler();

        public WaitTimerTask(){
        	super();
        }

        public void run(){
            mHandler.post(new Runnable(){

                public void run() {

                    //スタート時プログレスの位置を取得
                	CommonMessageM.CommonMessageData.DonaStageInfo stage = donaStageData.stage_m_list[cur_stage_index];
                    // Values are measured from min_charging in the units given to setMax. While a
                    // stage-up remains the bar runs to max_charging + 1 - min_charging, a full
                    // bar; on the last stage it runs to cur_charging, e.g. min 1000, max 1999 and
                    // cur_charging 1500 give plus 500.
                    int plus_start = stage.min_charging;
                	int bef_progress = 0;
                    int plus = (cur_stage_index < donaStageData.delta_stage_up? stage.max_charging + 1 : donaStageData.cur_stage.cur_charging) - plus_start;
                    // Only the first stage starts from bef_stage.cur_charging; later stages start
                    // from 0, as in setDonaStageBarUp.
                    if(cur_stage_index == 0){
						bef_progress = donaStageData.bef_stage.cur_charging - plus_start;
				    }

                    // On stage 6 with a through gold-plus entry that cur_charging has passed, the
                    // run is split at its charge: before gold plus is done the bar stops at
                    // charge, afterwards it restarts there. E.g. min 4000, charge 5000 and
                    // cur_charging 5600 give plus 1000 first, then bef_progress 1000.
                    if(donaStageData.vipstageplus != null && donaStageData.vipstageplus.size() > 0 && stage.stage_no == 6 && donaStageData.vipstageplus.get(0).through){
                    	if(donaStageData.cur_stage.cur_charging > donaStageData.vipstageplus.get(0).charge){
                    		if(isGoldPlusDone){
	                    		bef_progress = donaStageData.vipstageplus.get(0).charge - plus_start;
	                    	}else{
	                    		plus = donaStageData.vipstageplus.get(0).charge - plus_start;
	                    	}
                    	}
                    }

    				// Looked up at run time from the current layout and kept in stagebar;
    				// barAnimationListener chooses the next step when the fill ends.
    				stagebar = (BubbleProgressBarOnlyBar)findViewById(R.id.i_oth_stage_bar);
            		stagebar.setProgressAnimation(bef_progress, plus , barAnimationListener);

                }
            });
        }
    }

    /**
     * Index into stage_m_list for the stage being animated; values below delta_stage_up mean a
     * stage-up is still to be played, and rankUpIconChangeAnimationListener advances it.
     */
    private int cur_stage_index = 0;



    /**
     * Shows the stage-up page for the stage at cur_stage_index, which the rank-up animation has
     * already advanced. Confirm opens the first-reward pages when that stage has f_reward entries,
     * otherwise returns to the bar while cur_stage_index is below delta_stage_up, otherwise opens
     * the reward pages.
     */
    private void setDonaStageUp(){
    	mode = MODE_STAGE_UP;

    	confirmClickListener = null;
    	final FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popup"));
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(828*rate));


        mLayInfo.removeAllViews();

        final CommonMessageM.CommonMessageData.DonaStageInfo curstage = donaStageData.stage_m_list[cur_stage_index];

        int now_stage_no = curstage.stage_no;
        int next_stage_no = now_stage_no + 1;
        // Past stage 7 there is no next stage, so -1 tells fitLayoutStageUp to leave out the
        // next-stage sentence.
        if(next_stage_no > 7){
        	next_stage_no = -1;
        }

        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_stageup, windowView, false);
        mLayInfo.addView(fitLayoutStageUp(view, now_stage_no, next_stage_no));

        Button btn = (Button)view.findViewById(R.id.i_btn_confirm);
        btn.setOnClickListener(confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {

            	if(curstage.f_reward != null && curstage.f_reward.length != 0){
            		setDonaStageFirstReward();
            	}else{
            		if(cur_stage_index < donaStageData.delta_stage_up){
                		setDonaStageBarUp();
                	}else{
                		setDonaStageReward();
                	}
            	}
            }
        });

    }


    /**
     * Pages through the f_reward list of the stage at cur_stage_index the same way as the reward
     * step, without the per-item badge. From the last page confirm returns to the bar while a
     * stage-up remains, otherwise opens the reward pages.
     */
    private void setDonaStageFirstReward(){
    	mode = MODE_FIRST_REWARD;
    	confirmClickListener = null;

    	final FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;


        mLayInfo.removeAllViews();

        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popup_hatsu"));
        LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(828*rate));

        final CommonMessageM.CommonMessageData.DonaStageInfo curstage = donaStageData.stage_m_list[cur_stage_index];

        int now_stage_no = curstage.stage_no;

        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_first_reward, windowView, false);
        mLayInfo.addView(fitLayoutFirstReward(view, now_stage_no));


        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);

        viewFlipper = null;
        viewFlipper = new ViewFlipper(getOwnerActivity());
		mLayItems.addView(viewFlipper);

		// Non-empty here, since setDonaStageUp comes to this step only when f_reward has entries.
		CommonMessageM.CommonMessageData.DonaStageReward[] first_rewards = curstage.f_reward;
		pageCount = first_rewards.length;
        for(int i = 0;i < pageCount;i++){
            View subView = inflater.inflate(R.layout.cmp_donastage_reward_item, windowView, false);
            fitLayoutSubView(subView);

            ItemThumbView thumb = (ItemThumbView)subView.findViewById(R.id.i_img_item_thumb);

            String imgPath = getPathFromItemKind(first_rewards[i]);

            cacheManager.findFromLocal(imgPath, thumb.getThumbImageView(), true, true, 0, 0);

            TextView title = (TextView)subView.findViewById(R.id.i_txt_itemname);
            title.setText(first_rewards[i].itemname);

            viewFlipper.addView(subView);
        }

		//ドット表示
    	LinearLayout dots = (LinearLayout)findViewById(R.id.i_lay_dots);
    	dots.removeAllViews();

		for(int i = 0; i < pageCount; i++){
			ImageView dot = new ImageView(getOwnerActivity());
			dots.addView(dot);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_dotoff"), dot, false);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, dot, (int)(5*rate), 0, 0, 0, (int)(16*rate), (int)(16*rate));
		}

        before_page = -1;
        page = 0;
        before_page_stage_no = -1;
        changePage();


		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });


        Button btn = (Button)findViewById(R.id.i_btn_confirm);
        btn.setOnClickListener(confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                
                if(page < pageCount - 1){
                	if(setPage(true)){
                        viewFlipper.showNext();
                        changePage();
                    }
                }else{
                	if(cur_stage_index < donaStageData.delta_stage_up){
                		setDonaStageBarUp();
                	}else{
                		setDonaStageReward();
                	}
                }
            }
        });
    }

    /**
     * Starting step for the monthly message: shows last month's stage next to stage 1 and pages
     * through b_rewards. From the last page confirm calls donsStageFinish, which removes the
     * message and dismisses unless isStageUp was set by a reward step.
     */
    private void setDonaStageResetStage(){
    	mode = MODE_STAGE_RESET;
    	confirmClickListener = null;

    	final FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);
    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        // Unlike the other large steps it keeps the background and size that fitLayout gave the
        // container on attach.
        mLayInfo.removeAllViews();

        int before_stage_no = donaStageData.last_month_stage_no;

        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_reset_stage, windowView, false);
        mLayInfo.addView(fitLayoutResetStage(view, before_stage_no));


        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);

        viewFlipper = null;
        viewFlipper = new ViewFlipper(getOwnerActivity());
		mLayItems.addView(viewFlipper);

		pageCount = donaStageData.b_rewards.length;
        for(int i = 0;i < pageCount;i++){
            View subView = inflater.inflate(R.layout.cmp_donastage_reward_item, windowView, false);
            fitLayoutSubView(subView);

            ItemThumbView thumb = (ItemThumbView)subView.findViewById(R.id.i_img_item_thumb);

            String imgPath = getPathFromItemKind(donaStageData.b_rewards[i]);

            cacheManager.findFromLocal(imgPath, thumb.getThumbImageView(), true, true, 0, 0);

            TextView title = (TextView)subView.findViewById(R.id.i_txt_itemname);
            title.setText(donaStageData.b_rewards[i].itemname);

            viewFlipper.addView(subView);
        }

		//ドット表示
    	LinearLayout dots = (LinearLayout)findViewById(R.id.i_lay_dots);
    	dots.removeAllViews();

		for(int i = 0; i < pageCount; i++){
			ImageView dot = new ImageView(getOwnerActivity());
			dots.addView(dot);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_dotoff"), dot, false);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, dot, (int)(5*rate), 0, 0, 0, (int)(16*rate), (int)(16*rate));
		}

        // before_page_stage_no is not reset here because changePage reads it only in MODE_REWARD.
        before_page = -1;
        page = 0;
        changePage();


		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });


        Button btn = (Button)findViewById(R.id.i_btn_confirm);
        btn.setOnClickListener(confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if(page < pageCount - 1){
                	if(setPage(true)){
                        viewFlipper.showNext();
                        changePage();
                    }
                }else{
                	donsStageFinish();
                }
            }
        });
    }

    /**
     * Maps stage numbers 1..7 to their name strings; any other number gives "", e.g. stage 8 from
     * the bar step yields an empty label.
     */
    private String getRankName(int stage_no){

    	String name_res = "";

    	switch(stage_no){
    		case 1:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_1);
    			break;
    		case 2:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_2);
    			break;
    		case 3:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_3);
    			break;
    		case 4:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_4);
    			break;
    		case 5:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_5);
    			break;
    		case 6:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_6);
    			break;
    		case 7:
    			name_res = getOwnerActivity().getResources().getString(R.string.l_donastage_rank_7);
    			break;
    	}

    	return name_res;
    }

    /**
     * Maps stage numbers 1..7 to icon file names; any other number gives "" and the caller still
     * asks the cache for that name.
     */
    private String getRankIconFname(int stage_no){

    	String fname = "";

    	switch(stage_no){
    		case 1:
    			fname = "img_whiteB";
    			break;
    		case 2:
    			fname = "img_bronzeB";
    			break;
    		case 3:
    			fname = "img_silverB";
    			break;
    		case 4:
    			fname = "img_goldB";
    			break;
    		case 5:
    			fname = "img_pltnmB";
    			break;
    		case 6:
    			fname = "img_royalB";
    			break;
    		case 7:
    			fname = "img_legndB";
    			break;
    	}

    	return fname;
    }

    /**
     * Set only by setDonaStageReward and cleared by donsStageFinish; decides whether the end of
     * the flow opens the stage detail dialog.
     */
    private boolean isStageUp = false;
    /**
     * One of the MODE_ constants, 0 until the first step runs.
     */
    private int mode = 0;

    /**
     * Listener of the current step's confirm button, also called for outside taps and back; each
     * step clears it first and sets it when it wires its button, so it stays null through the bar
     * step.
     */
    private View.OnClickListener confirmClickListener;

    /**
     * Stage number whose images the reward step last loaded; -1 forces a reload on the next
     * changePage.
     */
    private int before_page_stage_no = -1;

	/**
	 * Chooses the step after the bar fill: the gold-plus rewards when stage 6 reached a through
	 * gold-plus charge that was not yet shown, a rank-up animation when a stage-up remains and
	 * cur_charging exceeds this stage's max_charging, and donsStageFinish otherwise.
	 */
	private Animation.AnimationListener barAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			DebugManager.printLog("---------- onAnimationEnd ----------");

			CommonMessageM.CommonMessageData.DonaStageInfo stage = donaStageData.stage_m_list[cur_stage_index];

			if(!isGoldPlusDone && donaStageData.vipstageplus != null && donaStageData.vipstageplus.size() > 0
				&& donaStageData.stage_m_list[cur_stage_index].stage_no == 6
				&& donaStageData.vipstageplus.get(0).through
				&& donaStageData.cur_stage.cur_charging >= donaStageData.vipstageplus.get(0).charge){

				setGoldPlusClear();

			}else{
				if(cur_stage_index < donaStageData.delta_stage_up){
					// e.g. with max_charging 1999, cur_charging 2300 plays the rank-up while
					// cur_charging 1999 finishes.
					if(donaStageData.cur_stage.cur_charging > stage.max_charging){
					//ステージアップが伴う
						
						rankUpIconScaleAnimation();
					}else{
						
						donsStageFinish();
					
					}
				}else{
					
					donsStageFinish();
				
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			DebugManager.printLog("---------- onAnimationRepeat ----------");
		}

		@Override
		public void onAnimationStart(Animation animation) {
			DebugManager.printLog("---------- onAnimationStart ----------");
		}

	};

	/**
	 * After the next-stage icon has pulsed, its end starts the icon swap.
	 */
	private Animation.AnimationListener rankUpIconScaleAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			DebugManager.printLog("---------- onAnimationEnd ----------");
			rankUpIconChangeAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			DebugManager.printLog("---------- onAnimationRepeat ----------");
		}

		@Override
		public void onAnimationStart(Animation animation) {
			DebugManager.printLog("---------- onAnimationStart ----------");
		}

	};

	/**
	 * When the swap ends, the index moves to the stage just reached and the stage-up page replaces
	 * the bar.
	 */
	private Animation.AnimationListener rankUpIconChangeAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			DebugManager.printLog("---------- onAnimationEnd ----------");

			// The only place cur_stage_index grows, so each finished rank-up moves exactly one
			// stage.
			cur_stage_index++;
			setDonaStageUp();
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			DebugManager.printLog("---------- onAnimationRepeat ----------");
		}

		@Override
		public void onAnimationStart(Animation animation) {
			DebugManager.printLog("---------- onAnimationStart ----------");
		}

	};

    private BubbleProgressBarOnlyBar stagebar = null;

    /**
     * Timer for the delayed bar start, replaced on each bar step together with timerTask.
     */
    private Timer mTimer;
	private WaitTimerTask timerTask;

	/**
	 * Pulses the next-stage icon: 500 ms growing to 1.5 times around its centre, then reversed
	 * once, so it ends at normal size after about 1000 ms and its listener starts the swap.
	 */
	private void rankUpIconScaleAnimation(){

    	ImageView mImgStage = (ImageView)findViewById(R.id.i_img_nextstage);

        ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(1);

		scale.setAnimationListener(rankUpIconScaleAnimationListener);

        mImgStage.startAnimation(scale);

	}

	/**
	 * Moves the pair one stage up: the left slot gets stage_no + 1 and the right slot stage_no +
	 * 2, each sliding down from 100 design pixels above while fading in over 1000 ms. When
	 * stage_no + 1 reaches 7 the right slot is not refilled and stays hidden; e.g. from stage 5
	 * the slots become 6 and 7, from stage 6 only 7 shows.
	 */
	private void rankUpIconChangeAnimation(){
		ImageView mImgStageNow = (ImageView)findViewById(R.id.i_img_nowstage);
		ImageView mImgStageNext = (ImageView)findViewById(R.id.i_img_nextstage);

        TextView mTxtStageNow = (TextView)findViewById(R.id.i_txt_nowstage);
        TextView mTxtStageNext = (TextView)findViewById(R.id.i_txt_nextstage);

        double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

        // Hidden first, so the old icons do not show while the new images load.
        mImgStageNow.setVisibility(View.GONE);
        mImgStageNext.setVisibility(View.GONE);
        mTxtStageNow.setVisibility(View.GONE);
        mTxtStageNext.setVisibility(View.GONE);


		CommonMessageM.CommonMessageData.DonaStageInfo curstage = donaStageData.stage_m_list[cur_stage_index];

		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(curstage.stage_no + 1)), mImgStageNow, false);
		mTxtStageNow.setText(getRankName(curstage.stage_no + 1));

		if(curstage.stage_no + 1 < 7){
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(curstage.stage_no + 2)), mImgStageNext, false);
			mTxtStageNext.setText(getRankName(curstage.stage_no + 2));
		}

		TranslateAnimation move_anim = new TranslateAnimation(0f, 0f, (int)(-100*rate), 0f);
		move_anim.setDuration(1000);

		AlphaAnimation alpha_anim = new AlphaAnimation(0f, 1f);
		alpha_anim.setDuration(1000);

		// With false each child keeps its own interpolator.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(move_anim);
		set.addAnimation(alpha_anim);

		// The listener sits on the set, not on alpha_anim, so the set's end drives the move to
		// setDonaStageUp.
		set.setAnimationListener(rankUpIconChangeAnimationListener);

		mImgStageNow.startAnimation(set);
		mTxtStageNow.startAnimation(alpha_anim);
		mImgStageNow.setVisibility(View.VISIBLE);
		mTxtStageNow.setVisibility(View.VISIBLE);

		if(curstage.stage_no + 1 < 7){
			mImgStageNext.startAnimation(set);
			mTxtStageNext.startAnimation(alpha_anim);
			mImgStageNext.setVisibility(View.VISIBLE);
			mTxtStageNext.setVisibility(View.VISIBLE);
		}

	}

    /**
     * Ends the flow. After a reward step it opens the stage details through showStageInfo and
     * clears isStageUp; otherwise it removes this message with its code and dismisses, which leads
     * to the close event on detach.
     */
    private void donsStageFinish(){
    	if(isStageUp){
    		showStageInfo();
    		isStageUp = false;
    	}else{
    		   PocketColonyDirector.getInstance().removeDonaStage(donaStageData, messageCode);
    		    dismiss();
    	}
    }

    /**
     * Set once the gold-plus rewards are confirmed; stops the banner and the gold-plus step from
     * repeating and makes the next bar run start from the gold-plus charge.
     */
    private boolean isGoldPlusDone = false;

    /**
     * Pages through the rewards of the first vipstageplus entry. From the last page confirm marks
     * gold plus done, sets through on that entry, and finishes when cur_charging is at or below
     * its charge; otherwise it runs the bar step again for the rest of the stage.
     */
    private void setGoldPlusClear(){
    	
    	mode = MODE_GOLDPLUS_CLEAR;
    	
		confirmClickListener = null;

    	final FrameLayout mLayInfo = (FrameLayout) findViewById(R.id.i_lay_pop);

    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;
    	
		((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayInfo, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_popup"));
		LayoutUtil.setMarginAndSize(LayoutType.VIEWGROUP, mLayInfo, 0, 0, 0, 0, (int)(586*rate), (int)(828*rate));

        mLayInfo.removeAllViews();
        
        // Reached only from barAnimationListener, which has already checked that vipstageplus has
        // an entry.
        List<CommonMessageM.CommonMessageData.DonaStageReward> first_rewards = donaStageData.vipstageplus.get(0).rewards;

        ViewGroup windowView = new FrameLayout(getContext());
        View view = inflater.inflate(R.layout.cmp_donastage_plus_reward, windowView, false);
        mLayInfo.addView(fitLayoutGoldPlusReward(view));

        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);

        viewFlipper = null;
        viewFlipper = new ViewFlipper(getOwnerActivity());
		mLayItems.addView(viewFlipper);

		pageCount = first_rewards.size();
        for(int i = 0;i < pageCount;i++){
            View subView = inflater.inflate(R.layout.cmp_donastage_reward_item, windowView, false);
            fitLayoutSubView(subView);

            ItemThumbView thumb = (ItemThumbView)subView.findViewById(R.id.i_img_item_thumb);
            String imgPath = getPathFromItemKind(first_rewards.get(i));

            cacheManager.findFromLocal(imgPath, thumb.getThumbImageView(), true, true, 0, 0);

            TextView title = (TextView)subView.findViewById(R.id.i_txt_itemname);
            title.setText(first_rewards.get(i).itemname);

            viewFlipper.addView(subView);
        }

		//ドット表示
    	LinearLayout dots = (LinearLayout)findViewById(R.id.i_lay_dots);
    	dots.removeAllViews();

		for(int i = 0; i < pageCount; i++){
			ImageView dot = new ImageView(getOwnerActivity());
			dots.addView(dot);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_dotoff"), dot, false);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, dot, (int)(5*rate), 0, 0, 0, (int)(16*rate), (int)(16*rate));
		}

        before_page = -1;
        page = 0;
        before_page_stage_no = -1;
        changePage();


		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });


        Button btn = (Button)findViewById(R.id.i_btn_confirm);
        btn.setOnClickListener(confirmClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if(page < pageCount - 1){
                	if(setPage(true)){
                        viewFlipper.showNext();
                        changePage();
                    }
                }else{
                	isGoldPlusDone = true;
                	// Setting through keeps WaitTimerTask's split at the gold-plus charge in
                	// effect for the next bar run.
                	donaStageData.vipstageplus.get(0).through = true;
                	// e.g. charge 5000 with cur_charging 5000 finishes, while 5600 returns to the
                	// bar, which now starts at 5000 and hides the banner.
                	if(donaStageData.cur_stage.cur_charging <= donaStageData.vipstageplus.get(0).charge){
                		donsStageFinish();
                	}else{
                		setDonaStageBarUp();
                	}
                }
            }
        });
    	
    }
    
    /**
     * Sizes the gold-plus page: header image, item area, dots, info text and button;
     * setGoldPlusClear fills the items and dots afterwards.
     */
    private View fitLayoutGoldPlusReward(View view){
    	double rate = PC_Variables.getDisplayMetrics(null).screenWidth/640d;

    	FrameLayout mLayNowStage = (FrameLayout)view.findViewById(R.id.i_lay_nowstage);
    	((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayNowStage, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("img_goldplus_top"));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayNowStage, 0, (int)(75*rate), 0, 0, (int)(532*rate), (int)(210*rate));

        FrameLayout mLayItems = (FrameLayout)view.findViewById(R.id.i_lay_items);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mLayItems, 0, 0, 0, 0, (int)(540*rate), (int)(208*rate));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(mLayItems, PC_ItemFolderPolicy.getImagePathImage2ShopVipstage("bg_thumbbg"));

        LinearLayout dots = (LinearLayout)view.findViewById(R.id.i_lay_dots);
        LayoutUtil.setMargin(LayoutType.LINEAR, dots, 0, (int)(10*rate), 0, (int)(10*rate));

        
        TextView mTxtInfo = (TextView)view.findViewById(R.id.i_txt_info);
        mTxtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*rate));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, mTxtInfo, 0, (int)(30*rate), 0, 0, (int)(500*rate), -100000);

        Button button = (Button)view.findViewById(R.id.i_btn_confirm);
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, 0, (int)(30*rate), 0, 0, (int)(280*rate), (int)(80*rate));

        return view;

    }

}
