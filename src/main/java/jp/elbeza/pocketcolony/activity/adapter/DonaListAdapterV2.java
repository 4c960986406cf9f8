/*
 * Supplies the rows of a purchase list built from DonaPageInfo entries, choosing one of three row
 * layouts per entry in getView. An entry with itemno -9 gets a notice row, an itemtype of
 * "subscription" gets a subscription row, and any other entry gets a product row whose child views
 * are cached in a ViewHolder. Every size and margin is a coordinate from a 640-wide design
 * multiplied by mFactorSW. Images come from ImageCacheManager, or are loaded synchronously by
 * setBackgroundAssetFilename, which prefers a downloaded file over the bundled asset. The field
 * oldItemno carries the previous row's itemno between getView calls and decides whether a recycled
 * row is reused.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.bill.BillM.DonaPageInfo;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

/**
 * Works with a list the caller owns; the adapter keeps the reference it is given, so the caller
 * must keep that list unchanged while the adapter is showing it.
 */
public class DonaListAdapterV2 extends BaseAdapter  {	
		
	/**
	 * Keeps the child views of a product row so that a reused row is filled in without another
	 * round of findViewById calls; only product rows carry one as their tag.
	 */
	private static class ViewHolder {
		public ImageView imgBg;
		public LinearLayout txtLayBouns;
		public NumberDrawingView txtExtra;
		public NumberDrawingView txtDona;
		public NumberDrawingView txtPrice;

		public ImageView imgDonaIco;				// ドーナIcon
		public ImageView imgDona;					// ドーナ画像
		public ImageView imgDonaPresentIco;			// ドーナ大アイコン

		public FrameLayout layImgDona;				// ドーナコンテナ
		public FrameLayout layDonaPresent;			// プレゼントコンテナ
		public ImageView imgPresentBg;				// プレゼント背景
		public ImageView imgPresent;				// プレゼントアイコン
		public ImageView imgBuyIco;					// Buy Icon
		public ImageView imgBuy;					// Buy画像
	}
	
	private ImageCacheManager imageManager;
	private ArrayList<DonaPageInfo> items;
	private LayoutInflater inflater;
	/**
	 * The itemno of the entry drawn by the last getView call, starting at 0; it is compared with
	 * the next entry to decide whether convertView may be reused.
	 */
	private int oldItemno = 0;
	private int category;
	private Activity activity;
	/**
	 * The current month's stage, compared with each entry's buystageinfo to decide whether the
	 * stage icon is shown.
	 */
	private int thisMonthStageNo;

	public static final double FONT_RATE = 0.039;
	/**
	 * Worked out once, when the adapter is built; for example, a 720-pixel-wide screen gives 720 /
	 * 640 = 1.125.
	 */
	double mFactorSW = PC_Variables.getDisplayMetrics(null)
			.screenWidth / 640.0;

	public DonaListAdapterV2(Activity _activity, ImageCacheManager imgcacheM, ArrayList<DonaPageInfo> elist, int category, int thisMonthStageNo) {
		super();
		
		this.activity = _activity;
		this.imageManager = imgcacheM;
		items = elist;
		//データを入れるビューを生成するためのインフレーター
		inflater = activity.getLayoutInflater();
		this.category = category;
		this.thisMonthStageNo = thisMonthStageNo;
	}
	
	/**
	 * リストのアイテム数
	 */
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		if(null == items){
			return 0;
		}
		else{
			return items.size();
		}
	}
	
	/**
	 * 指定位置のアイテム取得
	 */
	@Override
	public Object getItem(int position) {
		DonaPageInfo retObj = null;
		
		// Returns null for any position outside 0 to size-1, and also when the list is null.
		if( null!=items && -1<position && position<items.size() ){
			retObj = items.get(position);
		}
		
		return retObj;
	}
	
	/**
	 * アイテムIDが無いので、Positionにする
	 */
	@Override
	public long getItemId(int position) {
		// Entries carry no stable id, so the position is used; ids therefore change whenever the
		// list changes.
		return position;
	}
	
	/**
	 * Itemの描画
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		View view = null;
		
		
		// The result is used without a null check, so position must lie within 0 to getCount()-1.
		DonaPageInfo item = (DonaPageInfo)getItem(position);
		// convertView is kept only when this entry's itemno equals the previous call's and the row
		// holds a ViewHolder tag; for example, drawing itemno 3 right after itemno 5 discards
		// convertView and inflates a new row.
		if(item.itemno != oldItemno || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
			view = null;
		}
		else {
			view = convertView;
		}
		
		// The notice and subscription rows are inflated fresh on every call and get no tag, so the
		// instanceof check above never lets them be reused as product rows.
		if(item.itemno == -9) {
			//オフセットビューの場合						
			// パーツのインフレール
			view = inflater.inflate(R.layout.itm_donashop_list_bottom, parent, false);
			view = fitLayoutForNotice(view);
		}
		else if(item.itemtype.equals("subscription") ){
			// 定期ドーナカート登録済み
			
			view = inflater.inflate(R.layout.itm_donashop_listv2_subs, parent, false);
			
			view = fitLayoutForSubs(view);
			
			// 個別設定
			NumberDrawingView txtPrice = ((NumberDrawingView)view.findViewById(R.id.i_subs_number));
			// The price is drawn with a leading yen sign, so a price of 500 shows as "¥500".
			txtPrice.setDrawText(new StringBuilder()
				.append("\u00a5")
				.append(item.price)
				.toString());
			
		}
		else {
			
			if (view == null) {
				// パーツのインフレール
				view = inflater.inflate(R.layout.itm_donashop_listv2, parent, false);
				view = fitLayout(view);
				
				// ホルダーの初期設定
				holder = new ViewHolder();
				holder.imgBg = (ImageView)view.findViewById(R.id.i_img_bg);
				holder.txtLayBouns = (LinearLayout)view.findViewById(R.id.i_lay_bouns_number);
				holder.txtExtra = (NumberDrawingView)view.findViewById(R.id.i_bouns_number);
				holder.txtDona = (NumberDrawingView)view.findViewById(R.id.i_dona_number);
				holder.txtPrice = (NumberDrawingView)view.findViewById(R.id.i_cost_number);
				holder.imgBuy = ((ImageView)view.findViewById(R.id.i_img_cost_bg));

				holder.imgDonaIco = (ImageView)view.findViewById(R.id.i_img_dona_ico);
				holder.imgBuyIco = ((ImageView)view.findViewById(R.id.i_img_cost_ico));
				holder.imgDonaPresentIco = ((ImageView)view.findViewById(R.id.i_img_dona_present_ico));
				holder.layImgDona = ((FrameLayout)view.findViewById(R.id.i_lay_dona));
				holder.imgDona = ((ImageView)view.findViewById(R.id.i_img_dona));
				holder.layDonaPresent = ((FrameLayout)view.findViewById(R.id.i_lay_present));
				holder.imgPresentBg = ((ImageView)view.findViewById(R.id.i_img_present_bg));
				holder.imgPresent = ((ImageView)view.findViewById(R.id.i_img_present));
				
				// Storing the holder as the tag lets a later call get it back in the else branch
				// and lets the reuse check accept this row.
				view.setTag(holder);
			}
			else {
				// ホルダーの初期設定
				holder = (ViewHolder)view.getTag();
			}
			
			// Both values can fall back to the director's current premium settings when the entry
			// does not carry its own.
			int premiumNo = getPremiumNo(item);
			int donaRate = getDonaRate(item);
					
			
			// 個別設定
			if(premiumNo == 0){
				// Premium number 0 uses the first background and any other number uses the second;
				// both branches set it, so a reused row never keeps a stale background.
				holder.imgBg.setBackgroundResource(R.drawable.donashop_bg_list_01);
			}else{
				holder.imgBg.setBackgroundResource(R.drawable.donashop_bg_list_02);
			}
			
			boolean hasPresent = false;
			boolean hasMultiPresent = false;
			// A present is shown only when the flag is "Y" and the list is not empty; more than
			// one present switches to the multi-present look.
			if(item.ispresentitem.equals("Y") && item.presentitems != null && item.presentitems.size() > 0) {
				hasPresent = true;
				if(item.presentitems.size() > 1) {
					hasMultiPresent = true;
				}
			}
			
			// This must run before the present image is loaded, because for multiple presents it
			// hides imgPresent and swaps the background artwork.
			changeDonaLay(holder, hasPresent, hasMultiPresent);
			
			if(imageManager != null){
				// The image is drawn at 0.8 of its scaled size and only when an image manager was
				// supplied.
				setBackgroundAssetFilename(holder.imgDona, PC_ItemFolderPolicy.donaImagePathWithID(item.iconno), 0.8f);
			}
			
			if(item.presentitems != null && item.presentitems.size() > 0) {
				// Only the first present's image is loaded; with several presents the view it
				// fills has already been hidden by changeDonaLay.
				String path = this.getPathFromItemKind(item.presentitems.get(0));
				imageManager.findFromLocal(path, holder.imgPresent, true, true, 0, 0);
			}
			
			if(item.bonusamt > 0){
				int bonus = 0;
				// The bonus is a percentage of the amount without the bonus, truncated by integer
				// division; for example, donaamt 1200 with bonusamt 200 gives 20000 / 1000 = 20.
				// The divisor is donaamt minus bonusamt, so donaamt is expected to be larger than
				// bonusamt.
				bonus = (item.bonusamt*100) / (item.donaamt - item.bonusamt) ;
				holder.txtLayBouns.setVisibility(View.VISIBLE);

				// Only percentages from 1 to 999 are shown; zero, negative or larger results hide
				// the bonus line again.
				if(bonus > 0 && bonus < 1000){
					holder.txtExtra.setDrawText(bonus + "");
				}else{
					holder.txtLayBouns.setVisibility(View.GONE);
				}
				// requestLayout asks the view to be measured again after its text changes.
				holder.txtExtra.requestLayout();
			}else{
				holder.txtLayBouns.setVisibility(View.GONE);
			}
			
			holder.txtDona.setDrawText(item.donaamt + "");
			holder.txtDona.requestLayout();
			holder.txtPrice.setDrawText("\u00a5" + item.price);
			
			// The rate icon appears only for a rate above 100, and it is hidden when no path is
			// found for the premium and rate pair.
			if(donaRate > 100) {

				String path = PC_ItemFolderPolicy.getImagePathDonaShopV3DonaIco(premiumNo, donaRate);
				if(path != null && path.length() > 0) {
					setBackgroundAssetFilename(holder.imgDonaIco, path, 1.0f);
					holder.imgDonaIco.setVisibility(View.VISIBLE);
				}
				else {
					holder.imgDonaIco.setVisibility(View.GONE);
				}
			}
			else {
				holder.imgDonaIco.setVisibility(View.GONE);
			}
			
			// 月代わり アイコン
			boolean needProductIco = false;
			// An entry from a later stage than this month's gets the stage icon; for example, with
			// this month at stage 3, an entry at stage 4 shows it and an entry at stage 1 does
			// not.
			if(item.buystageinfo > 1 && item.buystageinfo > thisMonthStageNo) { 
				needProductIco = true;
			}
			
			// ステージ8の商品は、今月のステージが6以下ならアイコンを表示する
			if(item.buystageinfo == 8) {
				if(thisMonthStageNo <= 6) {
					needProductIco = true;
				}
			}
			// This adds the one case the first rule misses: in month stage 8, a stage 7 entry
			// still shows the icon, even though 7 is not greater than 8.
			if(thisMonthStageNo == 8 && item.buystageinfo == 7) {
				needProductIco = true;
			}
			
			if(needProductIco) {
				holder.imgBuyIco.setVisibility(View.VISIBLE);
				imageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathDonaShopV2ItemIco(item.buystageinfo), holder.imgBuyIco, false);
			}
			else {
				holder.imgBuyIco.setVisibility(View.GONE);
			}
			
			// The entry is attached to the icon, and to the buy image further down, so that code
			// holding either view can get the entry back through getTag.
			holder.imgBuyIco.setTag(item);

			// 1500ドーナアイコン
			if( item.ispresentdona != null && item.ispresentdona.equals("Y") &&
				item.presentdonas != null && item.presentdonas.size() > 0 && 
				item.presentdonas.get(0).storetype == 17 && item.presentdonas.get(0).amt == 1500) {
				
				// Reached only when the present-dona flag is "Y" and the first present dona has
				// storetype 17 and amt 1500; any other entry hides the icon.
				holder.imgDonaPresentIco.setVisibility(View.VISIBLE);
				String path = PC_ItemFolderPolicy.getImagePathDonaShopV2("icons/ico_1500_dona");
				imageManager.findFromLocal(path, holder.imgDonaPresentIco, false);
			}
			else {
				holder.imgDonaPresentIco.setVisibility(View.GONE);
			}
			
			holder.imgBuy.setTag(item);
		}
		
		oldItemno = item.itemno;
		return view;
	}
	
	
	/**
	 * Each design value is multiplied by mFactorSW and truncated; for example, on a 1080-wide
	 * screen the factor is 1.6875, so the background width of 586 becomes 988.
	 */
	private View fitLayout(View view) {

		{
			// 背景
			ImageView v = (ImageView)view.findViewById(R.id.i_img_bg);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, v, (int) (17*mFactorSW), (int) (6*mFactorSW), -100000, -100000, (int) (586*mFactorSW), (int) (104*mFactorSW));
		}

		{
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_center_number), (int)(213*mFactorSW), (int) (15*mFactorSW), -100000, -100000,(int)(221*mFactorSW), (int)(88*mFactorSW));
		}
		
		{
			// ボーナス数
			LinearLayout lv = (LinearLayout)view.findViewById(R.id.i_lay_bouns_number);
			// The bonus line is made visible here only as a starting state; getView hides it again
			// for each entry that has no valid bonus.
			lv.setVisibility(View.VISIBLE);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, lv, -100000, -100000, -100000, (int) (4*mFactorSW), (int)(221*mFactorSW), (int)(32*mFactorSW));

			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, view.findViewById(R.id.i_bonus_number), -100000, -100000, (int)(3*mFactorSW), -100000, (int)(93*mFactorSW), (int)(27*mFactorSW));
			
			LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_bonus_number_per), (int)(20*mFactorSW),(int)(27*mFactorSW));
		}
		
		{
			// ドーナ数
			LinearLayout lv = (LinearLayout)view.findViewById(R.id.i_lay_dona_number);
			LayoutUtil.setSize(LayoutType.LINEAR, lv,(int) (224*mFactorSW), (int)(47*mFactorSW));

			LayoutUtil.setMargin(LayoutType.LINEAR, view.findViewById(R.id.i_dona_number), -100000, -100000, -100000, -100000);
			
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, view.findViewById(R.id.i_dona_number_dona), (int)(4*mFactorSW), -100000, -100000, -100000, (int)(46*mFactorSW), (int)(44*mFactorSW));
			
		}

		{
			// 購入ボタン
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, (ImageView)view.findViewById(R.id.i_img_cost_bg), -100000, (int) (20*mFactorSW), (int) (41*mFactorSW), -100000, (int) (153*mFactorSW), (int) (81*mFactorSW));
			
			LinearLayout lv = (LinearLayout)view.findViewById(R.id.i_lay_cost_number);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, lv, -100000, (int) (21*mFactorSW), (int) (46*mFactorSW), -100000, (int) (150*mFactorSW), (int) (75*mFactorSW));
		}
		
		{
			//ドーナアイコン
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_dona_ico), (int) (3*mFactorSW), (int) (-5*mFactorSW), -100000, -100000, (int) (94*mFactorSW), (int) (85*mFactorSW));
			
			// ドーナアイコン(大)
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_dona_present_ico), (int) (38*mFactorSW), (int) (79*mFactorSW), -100000, -100000, (int) (96*mFactorSW), (int) (31*mFactorSW));
			
			//アイコン
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, (FrameLayout)view.findViewById(R.id.i_lay_img_dona), (int) (19*mFactorSW), -100000, -100000, -100000, (int) (193*mFactorSW), (int) (111*mFactorSW));
			LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_lay_dona), (int) (165*mFactorSW), (int) (111*mFactorSW));

			//プレゼント
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, (FrameLayout)view.findViewById(R.id.i_lay_present), (int)(90*mFactorSW), -100000, -100000, -100000, (int)(94*mFactorSW), (int)(84*mFactorSW));
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_present), (int)(17*mFactorSW), -100000, -100000, (int)(28*mFactorSW), (int)(60*mFactorSW), (int)(44*mFactorSW));
			
			//コストアイコン
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_img_cost_ico), -100000, -100000, -100000, -100000, (int)(72*mFactorSW), (int)(52*mFactorSW));
		}
		return view;
	}
	
	/**
	 * Lays out the subscription row from the same 640-wide design scale; getView sets the price
	 * text after this runs.
	 */
	private View fitLayoutForSubs(View view) {

		{
			// 背景
			ImageView v = (ImageView)view.findViewById(R.id.i_img_bg);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, v, (int) (12*mFactorSW), (int) (3*mFactorSW), -100000, -100000, (int) (586*mFactorSW), (int) (138*mFactorSW));
		}
		
		{
			// アイコン
			ImageView v = (ImageView)view.findViewById(R.id.i_img_subs_ico);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, v, -100000, (int) (20*mFactorSW), (int) (37*mFactorSW), -100000, (int) (153*mFactorSW), (int) (81*mFactorSW));
		}

		{
			// 価格表示
			LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.i_subs_number), -100000, (int) (5*mFactorSW), (int)(20*mFactorSW), -100000);
		}
		
		
		return view;
	}
	
	/**
	 * Places the two notice buttons at the left and right edges with equal 17-unit insets and sets
	 * the height of the parent to 120 design units.
	 */
	private View fitLayoutForNotice(View view) {
		{
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, view.findViewById(R.id.i_btn_tokutei), (int) (17*mFactorSW), (int)(8*mFactorSW), (int)(286*mFactorSW), (int)(70*mFactorSW));
		}
		
		{
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_btn_shikin), -100000, (int)(8*mFactorSW), (int) (17*mFactorSW), -100000, (int)(286*mFactorSW), (int)(70*mFactorSW));
		}
		
		{
			// 親のサイズをセット
			LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_lay_notice), -100000, (int)(120*mFactorSW));
		}
		
		return view;
	}
	
	
	/**
	 * With a present, the dona container moves in to a left margin of 1 so that the present
	 * container fits beside it; without one, it keeps the margin of 17. The large icon is placed
	 * at a left margin of 65 on every call, which replaces the 38 set by fitLayout.
	 */
	private void changeDonaLay(ViewHolder holder, boolean ispresent, boolean ismulti) {
		if(ispresent) {
			holder.layDonaPresent.setVisibility(View.VISIBLE);
			LayoutUtil.setMargin(LayoutType.FRAME, holder.layImgDona, (int) (1*mFactorSW), -100000, -100000, -100000);
			
			if(ismulti) {
				String path = PC_ItemFolderPolicy.getImagePathDonaShopV3("icons/img_omake_01");
				imageManager.findFromLocal(path, holder.imgPresentBg, false);
				holder.imgPresent.setVisibility(View.GONE);
			}
			else {
				String path = PC_ItemFolderPolicy.getImagePathDonaShopV3("icons/img_omake_02");
				imageManager.findFromLocal(path, holder.imgPresentBg, false);
				holder.imgPresent.setVisibility(View.VISIBLE);
			}
			
		}
		else {
			holder.layDonaPresent.setVisibility(View.GONE);
			LayoutUtil.setMargin(LayoutType.FRAME, holder.layImgDona, (int) (17*mFactorSW), -100000, -100000, -100000);
		}
		
		// (大)ドーナIco
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, holder.imgDonaPresentIco, (int) (65*mFactorSW), (int) (79*mFactorSW), -100000, -100000, (int) (96*mFactorSW), (int) (31*mFactorSW));
	}
	
	
	/**
	 * Builds the file name as itemno, an underscore and itemtype (itemno 12 with itemtype "a"
	 * gives "12_a") and picks the folder from itemkind. Kinds D and G use fixed thumbnails, and
	 * any kind not listed returns an empty string.
	 */
	private String getPathFromItemKind(DonaPageInfo.Item ai) {
		String retPath = "";
		String itemkind = ai.itemkind;
		String fname = ai.itemno + "_" + ai.itemtype;
			
		if( itemkind.equals("P")){
			retPath = PC_ItemFolderPolicy.planetImagePathWithName(fname);
		}
		else if( itemkind.equals("R") || itemkind.equals("F") || itemkind.equals("I") || itemkind.equals("S") ){
			retPath = PC_ItemFolderPolicy.objectImagePathWithName(fname);
		}
		else if( itemkind.equals("U") ){
			retPath = PC_ItemFolderPolicy.itemImagePathWithName(fname);
		}
		else if( itemkind.equals("FP") ){
			retPath = PC_ItemFolderPolicy.bodyImagePathWithName(fname);
		}
		else if( itemkind.equals("D") ){
			retPath = PC_ItemFolderPolicy.getImagePathImage2LoginBonus("thumb_dona");
		}
		else if( itemkind.equals("G") ){
			retPath = PC_ItemFolderPolicy.getImagePathImage2LoginBonus("thumb_ticket");
		}
		return retPath;
	}
	
	/**
	 * The bitmap is decoded on the calling thread without the memory cache, so each call decodes
	 * it again. The view is then sized to the bitmap times mFactorSW times AdjustRate; for
	 * example, a 200-pixel-wide bitmap at a factor of 1.125 and a rate of 0.8 gives a width of
	 * 180.
	 */
	public void setBackgroundAssetFilename(View v,String filename,float AdjustRate){
		DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder()
				.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader loader = ImageLoader.getInstance();
		String short_fpath = filename;
		String fpath = FileUtil.getDownloadRscDir() + short_fpath;
		File file = new File(fpath);
		
		DebugManager.printLog("--------- fpath = " + fpath + " -----------");
		// A downloaded file under the download directory takes priority; otherwise the same
		// relative name is read from the bundled assets.
		if( file.exists() ){
			DebugManager.printLog("---------- download resource file found ---------");
			filename= "file://" + fpath;
		}else{
			DebugManager.printLog("---------- sd file not found ---------");
			filename= "assets://" + filename;
		}
		Bitmap bmp = loader.loadImageSync(filename, options);
		this.setBackgroundImageOnView(v, bmp);
		// When no bitmap could be loaded, the view keeps its earlier background and size.
		if( bmp == null ){
			return;
		}
		
		float bkWidth = bmp.getWidth();
		float bkHeight = bmp.getHeight();
		// A rate of 0 is treated as the default of 0.8.
		if(0==AdjustRate) AdjustRate= 0.8f;
		LayoutUtil.LayoutType ltupe = LayoutUtil.LayoutType.FRAME;
		LayoutUtil.setSize(ltupe, v, (int) ( (bkWidth*mFactorSW) * AdjustRate), (int) ( (bkHeight*mFactorSW)*AdjustRate));
	}
	
	/**
	 * 背景に設定する
	 * 
	 * @param view
	 * @param bitmap
	 */
	@SuppressWarnings("deprecation")
	private void setBackgroundImageOnView(View view, Bitmap bitmap){
		// A null bitmap leaves the view unchanged.
		if( bitmap == null ){
			return;
		}
		
		Resources resources = activity.getResources();
		
		// setBackground needs Jelly Bean or later, so older versions use the deprecated
		// setBackgroundDrawable.
		if( Util.hasJellyBean() ){
			setBackgroundImageOnViewOverJellybean(resources, view, bitmap);
		} else {
			setBackgroundImageOnViewUnderHoneyComb(resources, view, bitmap);
		}
	}

	/**
	 * 背景に設定する(HoneyComb以下)
	 * 
	 * @param resources
	 * @param view
	 * @param map
	 */
	@SuppressWarnings("deprecation")
	private void setBackgroundImageOnViewUnderHoneyComb(Resources resources, View view, Bitmap map){
		view.setBackgroundDrawable(new BitmapDrawable(resources, map));
	}

	/**
	 * 背景に設定する(Jellybean以上)
	 * 
	 * @param resources
	 * @param view
	 * @param map
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundImageOnViewOverJellybean(Resources resources, View view, Bitmap map){
		view.setBackground(new BitmapDrawable(resources, map));
	}
	
	private int getPremiumNo(DonaPageInfo item) {
		// A negative premiumno on the entry means the director's current premium number is used,
		// so 0 is kept as a valid value of its own.
		return (item.premiumno >= 0 ? item.premiumno : PocketColonyDirector.getInstance().getDonaPremium().premiumno);
	}
	
	private int getDonaRate(DonaPageInfo item) {
		// A donarate of 0 or less falls back to the director's shop rate, so only positive rates
		// on the entry are used as given.
		return (item.donarate > 0 ? item.donarate : PocketColonyDirector.getInstance().getDonaPremium().donaShopRate);
	}
}
