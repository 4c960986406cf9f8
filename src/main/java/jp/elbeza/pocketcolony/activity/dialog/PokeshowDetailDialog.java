/*
 * Shows one full-screen picture with its capture time, chosen in prepare by one of three bundle
 * keys: an index into a list of saved files, a single saved file name, or a URL. prepare sets
 * flagShowMode and the file or URL state. onAttachedToWindow then scales the layout, wires the
 * arrow buttons and the gesture detector, and calls showPic and ctrlArrowBtn. In list mode, arrow
 * taps and horizontal flings both go through goNextPic, which moves fileId, updates fileName and
 * userData2, redraws the picture and refreshes the arrows. Saved files load from the local
 * pokeshow folder as .jpg, while URLs load remotely with a progress bar.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class PokeshowDetailDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener{
	/**
	 * キー
	 */
	public static final String DATA_KEY_POKESHOW_ID 					= "pokeshow_id";
	public static final String DATA_KEY_POKESHOW_LIST 					= "pokeshow_list";
	public static final String DATA_KEY_POKESHOW_NAME					= "pokeshow_name";
	public static final String DATA_KEY_POKESHOW_URL					= "pokeshow_url";

	public static final double FONT_RATE = 0.039;

	private Button arrowLeft;
	private Button arrowRight;
	private GestureDetector gestureDetector;

	private ArrayList<String> picList;
	/**
	 * Scale from the 640-pixel design width to this screen, read once at construction; on a
	 * 1080-pixel-wide screen it is 1.6875, so a 76-unit button becomes 128 pixels.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
    /**
     * Stays 0 when the bundle holds none of the keys; showPic then takes its URL branch with the
     * empty targetUrl, and ctrlArrowBtn does nothing.
     */
    int flagShowMode = 0; 	// 1: file list  2: file name  3: url
    /**
     * Index into picList of the shown picture; it is -1 until prepare reads it.
     */
    private int fileId = -1;
    /**
     * Name with .png replaced by .jpg, used for the local path and for the time label; userData2
     * keeps the name as listed.
     */
    private String fileName = "";
    private String pokeshotUrl = "";
    private String targetUrl = "";

    private boolean isFromCmsg =false;
	/**
	 * The layout is set here, not in prepare, because prepare looks up the two top buttons to
	 * restyle them.
	 */
	public PokeshowDetailDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.pop_pokeshow_detail);
		registerButtons(R.id.i_btn_back, R.id.i_btn_go_select_friend);
		setBackbuttonRefButton(R.id.i_btn_back);
	}

	private Context context;

	@Override
	public void prepare(Bundle bundle){
		// A null bundle leaves every field at its default, so the dialog later behaves as mode 0.
		if(bundle == null) { return; }
		super.prepare(bundle);
        // The keys are checked in the order ID, name, URL; the first one present picks the mode,
        // and the others are ignored.
        if(bundle.containsKey(DATA_KEY_POKESHOW_ID)){
        	fileId = bundle.getInt(DATA_KEY_POKESHOW_ID, -1);
        	picList = bundle.getStringArrayList(DATA_KEY_POKESHOW_LIST);
        	flagShowMode = 1;
        	// A missing or empty list returns here, which skips the viewtype restyling and the
        	// cache manager lookup below.
        	if(picList == null || picList.size() == 0){
        		fileName = "";
				return;
        	}
			fileName = picList.get(fileId);
			userData2 = fileName;
			fileName = fileName.replace(".png", ".jpg");
        }else{
            if(bundle.containsKey(DATA_KEY_POKESHOW_NAME)){
            	flagShowMode = 2;
            	String name = bundle.getString(DATA_KEY_POKESHOW_NAME);
    			userData2 = name;
    			fileName = name.replace(".png", ".jpg");
            }
            else if(bundle.containsKey(DATA_KEY_POKESHOW_URL)){
            	flagShowMode = 3;
            	pokeshotUrl = bundle.getString(DATA_KEY_POKESHOW_URL, "");
            	// pokeshotUrl keeps the value as received; showPic loads the address built from
            	// it.
            	targetUrl = UploadUtil.makePokeshotUrl(pokeshotUrl, false);
            }
        }
        // A true viewtype puts the messenger's close and send images, which carry their own words, in
        // place of the back and select buttons' texts; the buttons keep their actions.
        if(bundle.containsKey("viewtype")){
        	isFromCmsg = bundle.getBoolean("viewtype");
        	if(isFromCmsg)
        	{
        		Button btn=(Button)findViewById(R.id.i_btn_back);
        		btn.setBackgroundResource(R.drawable.btn_n_top_close_x);
        		btn.setText(null);
        		btn=(Button)findViewById(R.id.i_btn_go_select_friend);
        		btn.setBackgroundResource(R.drawable.btn_n_top_send_x);
        		btn.setText(null);
        	}
        }
		// The manager is fetched only when it is not already set, so a reused dialog keeps its
		// instance.
		if(cacheManager == null) {
			cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
		}
	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		fitLayout();

		arrowLeft = (Button)findViewById(R.id.i_btn_arrow_left);
		arrowLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goNextPic(false);
			}

		});
		arrowRight = (Button)findViewById(R.id.i_btn_arrow_right);
		arrowRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goNextPic(true);
			}

		});
		// The detector is created here, so until the dialog is attached dispatchTouchEvent has no
		// detector and swallows every touch.
		gestureDetector = new GestureDetector(context, this);
		showPic();

		ctrlArrowBtn();
	}

	@Override
	public void finalize() {
		DebugManager.printLog("------- finalize ---------");
		// With the detector cleared, dispatchTouchEvent returns true without passing events on.
		gestureDetector = null;
		super.finalize();
	}

	/**
	 * Every size is a design value on the 640-wide grid times mFactorSW, truncated to int; the
	 * popup, background and picture take the full, unscaled screen height.
	 */
	private void fitLayout(){
		final double mMonsterDetailHeight = PC_Variables.getDisplayMetrics(null).screenHeight;
		LayoutUtil.setSize(LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop)
				, (int)(640.0 * mFactorSW)
				, (int)mMonsterDetailHeight);
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.bg_popup_bg)
				, (int)(640.0 * mFactorSW)
				, (int)mMonsterDetailHeight);

		//　ポケショーイメージ
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_pokeshow)
				, (int)(640.0 * mFactorSW)
				, (int)mMonsterDetailHeight);
		//　プログレスバー
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.progress_bar)
				, (int)(45.0 * mFactorSW)
				, (int)(45.0 * mFactorSW));
		//　戻るボタン
	    LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_btn_back)
	    		, (int)(28.0 * mFactorSW), (int)(24.0 * mFactorSW), -100000, -100000
	    		, (int)(76.0 * mFactorSW), (int)(79.0 * mFactorSW) );

	    //　友達選択ボタン
	    LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_btn_go_select_friend)
	    		, (int)(507.0 * mFactorSW), (int)(24.0 * mFactorSW), -100000, -100000
	    		, (int)(109.0 * mFactorSW), (int)(80.0 * mFactorSW) );

	    //　写真情報
	    LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_pic_info)
	    		, -100000, -100000, -100000, (int)(28.0 * mFactorSW)
	    		, (int)(335.0 * mFactorSW), (int)(56.0 * mFactorSW) );

	    //　左矢印
	    LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_btn_arrow_left)
	    		, (int)(14.0 * mFactorSW), -100000, -100000, -100000
	    		, (int)(42.0 * mFactorSW), (int)(60.0 * mFactorSW) );

	    //　右矢印
	    LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_btn_arrow_right)
	    		, -100000, -100000, (int)(14.0 * mFactorSW), -100000
	    		, (int)(42.0 * mFactorSW), (int)(60.0 * mFactorSW) );

	}

	/**
	 * Formats the time in the default time zone as year/month/day hour:minute, with month and day
	 * unpadded and hour and minute padded to two digits. For example, month index 2, day 5, hour 9
	 * and minute 7 give year + "/3/5 09:07"; Calendar.MONTH counts from 0, hence the +1.
	 */
	public String convertTimeWithTimeZome(long current_time) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(current_time);
    	int m = (cal.get(Calendar.MONTH)+1);
    	String sMonth = String.valueOf(m);
    	int d = cal.get(Calendar.DATE);
    	String sDay = String.valueOf(d);
    	int h = cal.get(Calendar.HOUR_OF_DAY); // 24時間制
    	String sHoure = String.valueOf(h);
    	if( h < 10 )
    	{
    		sHoure = "0" + sHoure;
    	}
    	int miniute = cal.get(Calendar.MINUTE);
    	String sMiniute = String.valueOf(miniute);
    	if( miniute < 10 )
    	{
    		sMiniute = "0" + sMiniute;
    	}

    	String sTime = sHoure + ":" + sMiniute;
	    return cal.get(Calendar.YEAR)
	    		+ "/" + sMonth
	    		+ "/" + sDay
	    		+ " " + sTime
	    		;
	}

	  @Override
	  public boolean dispatchTouchEvent(MotionEvent event){
		  // Before onAttachedToWindow and after finalize there is no detector, so every touch is
		  // consumed without being handled.
		  if(gestureDetector == null) return true;
		  // The detector sees each event first; when it reports a handled fling, the event stops
		  // there, and otherwise the dialog's views receive it as usual.
		  return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
	  }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);
		// Only a mostly horizontal fling faster than 200 pixels per second counts, and only in
		// list mode; other flings return false and pass on to the views.
		if(absX > absY && absX > 200f && flagShowMode == 1) {
			// A finger moving rightward goes back to the previous picture, and a leftward one goes
			// to the next.
			if(e1.getX() < e2.getX()) {
				//指を左から右になぞった
				DebugManager.printLog("-------- onFling left------");
				goNextPic(false);
			} else {
				DebugManager.printLog("-------- onFling right--------");
				goNextPic(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		DebugManager.printLog("onDown", "onDown");
		// Returning false lets the down event reach the buttons, so taps still work while the
		// detector watches for flings.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		DebugManager.printLog("onShowPress", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		DebugManager.printLog("onSingleTapUp", "onSingleTapUp");
		return false;
	}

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
	 * Moves one step through picList and redraws only if the target index lies inside the list and
	 * its entry is non-empty; otherwise fileId stays. The arrows are refreshed in either case. For
	 * example, with three entries and fileId 2, next gives 3, which is not below the size, so
	 * nothing changes.
	 */
	void goNextPic(boolean next) {
		if(next){
			int tempid = fileId+1;
			// tempid > 0 also rules out stepping forward from -1 onto entry 0.
			if(picList != null && picList.size() > tempid
					&& tempid > 0){
				String tempStr = picList.get(tempid);
				if(tempStr != null && tempStr.length() > 0){
					fileId = tempid;
					fileName = tempStr;
					userData2=fileName;
					fileName = fileName.replace(".png", ".jpg");
					showPic();
				}
			}
		}
		else{
			int tempid = fileId-1;
			if(picList != null && picList.size() > 0
					&& tempid >= 0 && tempid < picList.size()){
				String tempStr = picList.get(tempid);
				if(tempStr != null && tempStr.length() > 0){
					fileId = tempid;
					fileName = tempStr;
					userData2=fileName;
					fileName = fileName.replace(".png", ".jpg");
					showPic();
				}
			}
		}
		ctrlArrowBtn();
	}
	/**
	 * Loads the picture, then sets the time label from fileName; the label is updated even when no
	 * cache manager exists.
	 */
	void showPic() {
		// show pic
		if( cacheManager != null ) {
			ImageView pic = (ImageView)findViewById(R.id.i_pokeshow);
		    // List and name modes read the .jpg from the local pokeshow folder; any other mode,
		    // including 0, fetches targetUrl.
		    if(flagShowMode == 1 || flagShowMode == 2){
				cacheManager.findFromLocalWithoutCache(
						PC_ItemFolderPolicy.getPokeshowFullPath(fileName), pic, null);
			    DebugManager.printLog( "debug05", "show pic file name : " + fileName );
			    DebugManager.printLog( "debug05", "show pic file name : " + PC_ItemFolderPolicy
						.getPokeshowFullPath(fileName) );
			}else{
				DebugManager.printLog("debug05", "pokeshot url: " + targetUrl);
				// The progress bar is found through the image's parent. It is shown while loading
				// and hidden on completion, failure or cancel, and each callback does nothing once
				// the owner activity is finishing.
				cacheManager.getFromUrl(targetUrl, pic, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View view) {
		    			if( getOwnerActivity().isFinishing() ) return;
						((View)view.getParent()).findViewById(R.id.progress_bar)
									.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String arg0, View view, FailReason arg2) {
		    			if( getOwnerActivity().isFinishing() ) return;
						((View)view.getParent()).findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
						// A failed load also asks the owner activity to show a notification dialog
						// with the load-error text.
						getOwnerActivity().showDialog(58764
								, NotificationDialog.makeBundle("",
										getString(R.string.l_pokeshow_img_load_err)));
					}
					@Override
					public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
		    			if( getOwnerActivity().isFinishing() ) return;
						((View)view.getParent()).findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String arg0, View view) {
		    			if( getOwnerActivity().isFinishing() ) return;
						((View)view.getParent()).findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
					}
	            });

			}
		}
		else{
			DebugManager.printLog( "debug05", "did not pic file name : " + fileName );
		}

		//  pic time
		long current_time = 0;
		if(flagShowMode == 1 || flagShowMode == 2){
			String []strArray = fileName.split("@");
			try{
				if(strArray.length > 1){
					current_time = Long.parseLong(strArray[0]+"000");
				}
			}catch(Exception e){
				DebugManager.printLog( "debug05", "filename error " );
			}
		}

		// Zero means no time, so the label is hidden; URL mode always lands here.
		if(current_time != 0){
			TextView txt = (TextView)findViewById(R.id.i_pic_info);
			String timestr = convertTimeWithTimeZome(current_time);
			DebugManager.printLog( "debug05", "time str: 16842798" );
			txt.setText(timestr);
			findViewById(R.id.i_pic_info).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.i_pic_info).setVisibility(View.GONE);
		}
	    // URL mode hides the friend-select button, and nothing in this class shows it again.
	    if(flagShowMode == 3)
			findViewById(R.id.i_btn_go_select_friend).setVisibility(View.GONE);

	}
	/**
	 * Acts only in list mode; in other modes the arrows keep the visibility the layout gives them.
	 * Left shows when an earlier index exists and right when a later one does, so with three
	 * entries and fileId 2, left is visible and right is gone.
	 */
	void ctrlArrowBtn() {
    	if(flagShowMode == 1 && picList != null){
			if(picList != null && picList.size() > 0 && fileId > 0){
				arrowLeft.setVisibility(View.VISIBLE);
			}
			else{
				arrowLeft.setVisibility(View.GONE);
			}

			if(picList != null && picList.size() > 0 && fileId < picList.size()-1){
				arrowRight.setVisibility(View.VISIBLE);
			}
			else{
				arrowRight.setVisibility(View.GONE);
			}
    	}
	}

}
