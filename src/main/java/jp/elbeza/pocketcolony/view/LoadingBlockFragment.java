/*
 * Shows a full-screen, key-blocking loading dialog with a message, two looping frame animations, a
 * background picture and an optional weighted-random tip. Callers use the static showLoading and
 * hideLoading: showLoading builds an instance, fills it through initWith, adds it through the
 * activity's fragment manager and records it in g_currentView, which hideLoading or a later
 * showLoading hides and clears. The dialog is built later, in onCreateDialog, which picks one of
 * two layout builders by mType and then fills the tips area. Every picture comes from
 * _getBitmapFromImage2CommonBG, and every size passed to LayoutUtil is scaled by mFactorSW.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class LoadingBlockFragment extends DialogFragment{

	public static String TAG_LOADING_BLOCK_DIALOG = "tag_loading_block_dialog";
	public String mMessage;
	public boolean mShowTips;
	public Activity mActivity;

	/**
	 * The one loading screen the static helpers track; showLoading hides any previous one before
	 * replacing it, so only the latest is ever held here.
	 */
	private static LoadingBlockFragment g_currentView;

	public enum Type{
		UNKNOWN,
		BLUE_SKY,
		PINK_SKY,
	}
	
	public Type mType;
	/**
	 * Scale from a 640-pixel-wide design to the real screen width; on a 1080-pixel-wide screen it
	 * is 1080/640 = 1.6875, so the 552 tips width becomes (int)931.5 = 931 pixels.
	 */
	double mFactorSW;
	
	/**
	 * priority is a weight, not an order: _pickupTipsData picks a tip with a chance that grows
	 * with its priority.
	 */
	public class TipsData{
		public int priority;
		public String title;
		public String message;
		
		public TipsData(int priority, String title, String message){
			this.priority = priority;
			this.title = title;
			this.message = message;
		}
	}
	private ArrayList<TipsData> _tipsList;
	
	
	
	/**
	 * Computed here rather than in initWith, so an instance the system re-creates with the default
	 * constructor still has a usable scale.
	 */
	public LoadingBlockFragment(){
		this.mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	}
	
	private Handler _handler = new Handler();

	/**
	 * Must run before the fragment is added, since onCreateDialog reads the skin type, message,
	 * tips flag and tips list set here; it always returns true.
	 */
	public boolean initWith(Activity activity, String skinName, String message, boolean showTips){
		
		this.mActivity = activity;
		
		// skinName must not be null because hashCode is called on it; any name other than
		// "pink_sky" ends in default, even on a hash match, because the break sits inside the
		// equals check.
		switch (skinName.hashCode()) {
		case -424164648:
			if(skinName.equals("pink_sky")){
				this.mType = Type.PINK_SKY;
				break;
			}
		default: 
			this.mType = Type.BLUE_SKY;
		}
		
		this.mMessage = message;
		this.mShowTips = showTips;
		
		//Tipsー欄に表示するデータのロード
		_tipsList = new ArrayList<TipsData>();
		
		// The weights of this list sum to 4200, the range _pickupTipsData draws from.
		_tipsList.add(new TipsData(300,"ドナを使ってオシャレに",
				"ショップには可愛いアイテムがいっぱい！ドナを使って、オシャレを楽しもう。"
				));
		_tipsList.add(new TipsData(500,"マナーを大切に",
				"掲示板や1:1トークで、個人情報を教えたり、人を不快にする発言はやめましょう。"
				));
		_tipsList.add(new TipsData(300,"コーディネートを保存してみよう",
				"お部屋や着替えの編集中に長押しすると、コーディネートが保存できるよ。"
				));
		_tipsList.add(new TipsData(500,"メアドとパスワードは必ず登録！",
				"機種変更やアプリを削除してしまった場合に備えて、必ずメアドとパスワードは登録しておこう。"
				));
		_tipsList.add(new TipsData(500,"アイテムと金品の交換は禁止",
				"アイテムと実際の金品の交換を持ちかける行為や、実際に取引する行為は禁止です。"
				));
		_tipsList.add(new TipsData(1000,"アプリは削除しないでね",
				"アプリを削除してしまった場合、メアドとパスワードでのログインが必要です。"
				));
		_tipsList.add(new TipsData(100,"毎日やることで報酬ゲット",
				"やること達成して毎日ごほうびをゲットしよう。"
				));
		_tipsList.add(new TipsData(1000,"仲良しランキングを使ってみよう",
				"ポケともになると、毎日いいことが起きるよ。"
				));
		_tipsList.add(new TipsData(0,"ポケともとチャットしてみよう",
				"仲良くなったポケともと、１：１トークで話そう"
				));
		
		
		return true;
	}

	
	
	/**
	 * Hides the loading screen already showing before adding the new one, so two never stay
	 * tracked at once.
	 */
	static public void showLoading(Activity activity, String skinName, String message, boolean showTips){

		if(g_currentView!=null){
			LoadingBlockFragment.g_currentView.startHide();
			LoadingBlockFragment.g_currentView = null;
		}
		
        LoadingBlockFragment instance = new LoadingBlockFragment();
        instance.initWith(activity, skinName, message, showTips);
        
        FragmentManager fm = instance.mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(instance, LoadingBlockFragment.TAG_LOADING_BLOCK_DIALOG);
        // Unlike commit, this does not throw when the activity has already saved its state, so the
        // loading screen can be requested at any point; the add may then be lost if the activity
        // is restored.
        ft.commitAllowingStateLoss();
        
        // Recorded so hideLoading, or the next showLoading, can find and hide this instance.
        g_currentView = instance;
	}
	

	/**
	 * Does nothing when no loading screen is tracked, so extra calls are harmless.
	 */
	static public void hideLoading(){
		if(g_currentView==null){
			return;
		}
		
		g_currentView.startHide();
		g_currentView = null;
	}

	
	
	//非表示へ
	public void startHide(){
		// Hands the current dialog to the fragment's own dismiss callback.
		onDismiss(getDialog());
	}
	
	//開く
	public  void startShowup(){
	}
	
	//ダイアログ生成
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog;
		
		// A loading screen the system re-created with its activity (initWith never called on it)
		// takes the place of the one it replaces, so hideLoading hides it.
		if(this.mActivity==null){
			g_currentView = this;
		}
		
		// A re-created instance has a null mType and so gets the blue sky layout, with mShowTips
		// false and a null message.
		if(this.mType == Type.PINK_SKY){
			dialog = _buildLayout_pinkSky();
		}
		else{
			dialog = _buildLayout_blueSky();
		}
		
		showTipsArea(dialog, this.mShowTips);
	
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        @Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        	// Back Keyの無効化
	            if(event.getAction() == KeyEvent.ACTION_DOWN){
	            }
	            // Returning true consumes every key event, down and up alike, so the back key
	            // cannot close the loading screen.
	            return true;
	        }});                

		//シャウトアップ開始処理
		startShowup();				
		return dialog;
	}

	/**
	 * Needs a dialog whose content view holds the tips area, title and body views; both layout
	 * builders set pop_loading_v2 for this.
	 */
	private void showTipsArea(Dialog dialog, boolean bShow){
		
		//TipsAreaを取得
		ViewGroup tipsArea = (ViewGroup) dialog.findViewById(R.id.i_tips_area);
				
		if(bShow==false){
			// INVISIBLE rather than GONE keeps the area's space, so the rest of the layout does
			// not move when tips are off.
			tipsArea.setVisibility(View.INVISIBLE);
			return;
		}
		
		tipsArea.setVisibility(View.VISIBLE);	
		
		//レイアウト
		LayoutUtil.setSize(LayoutType.RELATIVE,
				tipsArea,
				(int)(552*mFactorSW),
				(int)(222*mFactorSW));
		
		// Lifts the area by 20 design pixels, for example -33 pixels at a 1.6875 scale.
		tipsArea.setTranslationY((int)(-20*mFactorSW));

		//背景を設定
	
		//パスを作る
		Bitmap bmpWindow = _getBitmapFromImage2CommonBG("bg_information" );
		
		//背景表示
		BitmapDrawable drawWindow = new BitmapDrawable(getResources(), bmpWindow);
		
		//ImageViewを取得
		ImageView imgWindow = (ImageView) tipsArea.findViewById(R.id.i_img_tips_bg);
		
		//背景をセット
		imgWindow.setImageDrawable(drawWindow);
		
		//画像サイズをセット
		LayoutUtil.setSize(
			LayoutType.RELATIVE,
			imgWindow,
			(int)(bmpWindow.getWidth()*mFactorSW),
			(int)(bmpWindow.getHeight()*mFactorSW));
		
		
		//テキスト設定
		TipsData tips = _pickupTipsData();
		
		// The tip is drawn anew each time the dialog is built, so each loading screen may show a
		// different one.
		String tipsTitle = tips.title;
		String tipsMessage = tips.message;
		
		//タイトル
		TextView txtTipsTitle = (TextView)dialog.findViewById(R.id.i_txt_tips_title);
		txtTipsTitle.setText(tipsTitle);
		txtTipsTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		LayoutUtil.setSize(LayoutType.LINEAR,
				txtTipsTitle,
				(int)(540*mFactorSW),
				(int)(50*mFactorSW));
		
		//本文
		TextView txtTipsMsg = (TextView)dialog.findViewById(R.id.i_txt_tips_body);
		LayoutUtil.setSize(LayoutType.LINEAR,
				txtTipsMsg,
				(int)(540*mFactorSW),
				(int)(180*mFactorSW));
		
		txtTipsMsg.setText(tipsMessage);		
	}


	//ローディングボタンアニメセットアップ
	private AnimationDrawable setLoadingAnimation(ImageView imgView, int imgCnt, String pfmt, int ftime){

			// Builds a looping frame animation from imgCnt numbered pictures, each shown for ftime
			// milliseconds, and starts it at once.
			AnimationDrawable ad = new AnimationDrawable();

			for(int i=0; i<imgCnt; i++){
				// Frame numbers start at 1, so "loading_%04d" gives "loading_0001" up to
				// "loading_0033" for 33 frames.
				String imgname = String.format(pfmt, i+1);					
				Bitmap bmp = _getBitmapFromImage2CommonBG(imgname);
				BitmapDrawable draw = new BitmapDrawable(getResources(), bmp);
				
				ad.addFrame(draw, ftime);
			}
			ad.setOneShot(false);
			// Set as the background, leaving the image slot of the ImageView free.
			imgView.setBackgroundDrawable(ad);	
			ad.start();					
			return ad;
	}		

	
	//Tipsから１つデータをピクアップ
	private TipsData _pickupTipsData(){
		//プライオリティの合計値を求める
		int priorSum = 0;
		// The total weight is the range of the random draw.
		for(int i=0; i<_tipsList.size(); i++){
			priorSum += _tipsList.get(i).priority;
		}
		
		//ランダム選択
		int r = (int)(Math.random()*priorSum);
		
		//振り分け
		for(int i=0; i<_tipsList.size(); i++){
			TipsData dt = _tipsList.get(i);
			// Walks the list, subtracting each weight until r falls within one; with r = 850, 850
			// > 300 leaves 550, 550 > 500 leaves 50, and 50 <= 300 picks the third tip.
			if(r<=dt.priority){
				return dt;
			}
			r -= dt.priority;
		}
		
		// Returned only when the loop finds no tip, as with an empty list, where the sum is 0 and
		// r is 0.
		TipsData defTips = new TipsData(0,
			"チュートリアルがはじまるよ♪",
			"チュートリアルをプレイして\nポケコロの世界を\n体験しよう！");
		return defTips;
	}

	
	private Bitmap _getBitmapFromImage2CommonBG(String imageKey ){
		
		Bitmap bmp;
		
		String fpath =PC_ItemFolderPolicy.getImagePathImage2CommonBg(imageKey);
		// The same relative path is used for the downloaded file and for the bundled asset, so
		// both must share one layout.
		String fullpath = FileUtil.getDownloadRscDir() + fpath;
		
		File file = new File(fullpath);
		
		
		DebugManager.printLog("--------- fpath = "+fullpath+" -----------");
		
		
		
		// A downloaded copy takes precedence over the bundled asset; loading is synchronous on the
		// calling thread.
		if(file.exists()){//DL済ファイルがあれば
			DebugManager.printLog("---------- download resource file found ---------");

	        //指定されたPathのBitmapを取得する
	        bmp = ImageLoader.getInstance().loadImageSync("file://" + fullpath);
		}
		else{//ないのでプリロード済の方を読む
			DebugManager.printLog("---------- sd file not found ---------");

	        //指定されたPathのBitmapを取得する
	        bmp = ImageLoader.getInstance().loadImageSync("assets://" + fpath);			
		}		

		return bmp;
	}


	//・ブルースカイでのローディング表示
	private Dialog _buildLayout_blueSky(){
		
		//ダイアログを作る			
		Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView, or the dialog throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(jp.elbeza.pocketcolony.R.layout.pop_loading_v2); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
																  
		//メッセージ
		TextView msg = (TextView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_txt_message);
	
		
		LayoutUtil.setSize(
			LayoutType.LINEAR, 
			msg,
			(int)(600*mFactorSW),
			(int)(176*mFactorSW));
		
		msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		msg.setText(mMessage);
		
		ImageView img;
		// loadingアニメ
		img = (ImageView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_img_loading);
		LayoutUtil.setSize(
				LayoutType.LINEAR, 
				img,
				(int)(176*mFactorSW),
				(int)(176*mFactorSW));
		// 33 frames at 80 ms make a loop of about 2.6 seconds; the text animation below loops 4
		// frames at 320 ms, 1.28 seconds.
		setLoadingAnimation(img, 33, "loading_%04d", 80);
		
		// loadingもじアニメ
		img = (ImageView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_img_loading_moji);
		LayoutUtil.setSize(
				LayoutType.LINEAR, 
				img,
				(int)(176*mFactorSW),
				(int)(176*mFactorSW));
		setLoadingAnimation(img, 4, "loading_mozi_%02d", 320);	
		
		//背景
		Bitmap bmpBg = _getBitmapFromImage2CommonBG("bg_main_ip5");
		BitmapDrawable drawBg = new BitmapDrawable(getResources(), bmpBg);
		
		ImageView imgBg = (ImageView)dialog.findViewById(R.id.i_img_bg);
		imgBg.setImageDrawable(drawBg);
		
		// The blue sky background is drawn at twice its scaled size, while the pink sky one is
		// drawn at its scaled size.
		LayoutUtil.setSize(LayoutType.RELATIVE, imgBg,
				(int)(bmpBg.getWidth()*mFactorSW*2),(int)(bmpBg.getHeight()*mFactorSW*2));
		
		
		return dialog;
	}
	

	//・ピンクスカイでのローディング表示
	private Dialog _buildLayout_pinkSky(){
		
		//ダイアログを作る
			
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(jp.elbeza.pocketcolony.R.layout.pop_loading_v2); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
																  
		//メッセージ
		TextView msg = (TextView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_txt_message);
	
		LayoutUtil.setSize(LayoutType.LINEAR, 
				msg,
				(int)(600*mFactorSW),
				(int)(176*mFactorSW));

		msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		msg.setText(mMessage);
		
		ImageView img;
		// loadingアニメ
		img = (ImageView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_img_loading);
		LayoutUtil.setSize(LayoutType.LINEAR, 
				img,
				(int)(176*mFactorSW),
				(int)(176*mFactorSW));
		setLoadingAnimation(img, 33, "loading_%04d", 80);
		
		// loadingもじアニメ
		img = (ImageView)dialog.findViewById(jp.elbeza.pocketcolony.R.id.i_img_loading_moji);
		LayoutUtil.setSize(LayoutType.LINEAR, 
				img,
				(int)(176*mFactorSW),
				(int)(176*mFactorSW));
		setLoadingAnimation(img, 4, "loading_mozi_%02d", 320);		

		//背景
		Bitmap bmpBg = _getBitmapFromImage2CommonBG("loading");
		BitmapDrawable drawBg = new BitmapDrawable(getResources(), bmpBg);
		img = (ImageView)dialog.findViewById(R.id.i_img_bg);
		img.setImageDrawable(drawBg);
		
		// The factor 1 keeps the pink sky background at its scaled size.
		LayoutUtil.setSize(LayoutType.RELATIVE, img, 
				(int)(bmpBg.getWidth()*mFactorSW*1),(int)(bmpBg.getHeight()*mFactorSW*1));
					
		
		return dialog;
	}
	
}
