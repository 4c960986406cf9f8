/*
 * Shows a daily shop of up to four item slots: it fetches the item list from the server, downloads
 * the item assets through JNIInterface, and fills the slots when the download-complete UI action
 * arrives. A tap on an in-stock slot starts a chain of dialogs routed through handlePopupButtons:
 * a confirm dialog, then a dona balance check, then a final confirmation that sends the buy
 * request. model, buyedItem, buyItemNo and purchaseModel carry state between these asynchronous
 * steps. isPurchase tells onRequestUiAction whether a finished download belongs to the list
 * (redraw the slots) or to purchase gifts (complete the purchase). Every size and font on the
 * screen is computed as a fraction of the screen width.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM.TSItem;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM.buyItemList;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM.buySucessList;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM.itemList;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;

/**
 * デイリーアイテム 
 *
 */
public class DailyShopActivity extends AbstractSubActivity {
	/** ViewIDの配列 */
	private int[] imgIco,imgGoods,imgSoldout,txtRemain,txtName,txtPrice,layItem,layItemFrame,layBottom,imgDonaIco,imgBase,layBottomSub;
	/**
	 * Sent as the "shopid" parameter by both the list request and the buy request.
	 */
	private final int SHOP_ID = 100;
	/**
	 * Last successfully fetched item list; it is assigned only when the list request succeeds, and
	 * buyDailyItem and setCompleteBuyItem index into its datas with the same slot index as the
	 * view-id arrays.
	 */
	private TypedshopM.itemList model;
	private ImageCacheManager cacheManager;
	/** 購入結果 */
	private TypedshopM.buySucessList purchaseModel;
	/**
	 * The list entry chosen in buyDailyItem (with its path filled in); the dona check in
	 * handlePopupButtons and getBuyItem both read it, so it must be set before the confirm dialog
	 * is handled.
	 */
	private TSItem buyedItem;

	/** アプリ解像度のフォント係数 */
	public static final double FONT_RATE = 0.039;
	/** ファイル名 */
	private final String FILE_NAME = "dailyShopItemListCA";
	/** アイテムカテゴリ */
	private final String ITEM_KIND_ACC = "U";
	private final String ITEM_KIND_ROOM = "R";
	private final String ITEM_KIND_SEED = "S";
	private final String ITEM_KIND_FOOD = "F";
	private final String ITEM_KIND_PLANET = "P";
	private final String ITEM_KIND_INGREDIENT = "I";
	/**
	 * Compared with equals, so the two-letter "FP" never collides with the food kind "F".
	 */
	private final String ITEM_KIND_FACE = "FP";
	/** ダウンロード完了が，CompleteBuyItem 前のものか後のものかの判断 */
	private boolean isPurchase = false;
	/**
	 * Compared with result.getEcode() only when a buy request fails; it switches the error dialog
	 * to a single close button that triggers a list refetch.
	 */
	private final int E_CODE_OVER_LIMIT = 1008; //リミット上限エラー
	/** buyインデックス値 */
	private int buyItemNo;
	/**
	 * Created in loadBitmap and cleared in onDestroy; loadBitmap also clears any earlier instance
	 * before replacing it.
	 */
	private RmpManager rmpManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up right after setContentView, so every step below depends on the
		// layout inflated here.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scr_act_dailyshop);
		// The enter animation pairs with the exit animation passed in onClose.
		overridePendingTransition(R.anim.ani_enter, 0);
		registerLayerActionListener();
		loadBitmap();
		
		// initIds must run before fitLayout, which walks the slot id arrays filled here;
		// cacheManager must be set before the first download completes, because setDailyShopItem
		// uses it.
		initIds();
		cacheManager = ImageCacheManager.getInstance(this);
		//レイアウトフィッティング
		fitLayout();
		setBackgroundAssetFilename(findViewById(R.id.i_lay_bg),PC_ItemFolderPolicy.getImagePathDailyShop("background_event_568"));
		// Shows the locally held total right away; after a purchase the label is replaced with the
		// server's free plus paid amounts.
		setCurrentDona(PocketColonyDirector.getInstance().getTotalDona());
		// Only starts the request; the slots are filled later, when ON_DOWNLOAD_COMPLETE arrives
		// in onRequestUiAction.
		fetchDailyShopList();
		SoundHelper.pushBgm("sounds/BGM/common/M_005.mp3");
	}	
	
	/**
	 * 初期化
	 */
	private void initIds(){
		//配列値入力
		imgIco = new int[]{ R.id.i_img_ico_1, R.id.i_img_ico_2, R.id.i_img_ico_3, R.id.i_img_ico_4 };
		// Each array holds four ids, and index i in every array refers to the same slot i (0 to
		// 3), so the arrays must keep the same order.
		imgGoods = new int[]{ R.id.i_img_goods_1, R.id.i_img_goods_2, R.id.i_img_goods_3, R.id.i_img_goods_4 };
		imgSoldout = new int[]{ R.id.i_img_soldout_1, R.id.i_img_soldout_2, R.id.i_img_soldout_3, R.id.i_img_soldout_4 };
		txtRemain = new int[]{ R.id.i_txt_remain_1, R.id.i_txt_remain_2, R.id.i_txt_remain_3, R.id.i_txt_remain_4 };
		txtName = new int[]{ R.id.i_txt_name_1, R.id.i_txt_name_2, R.id.i_txt_name_3, R.id.i_txt_name_4 };
		txtPrice = new int[]{ R.id.i_txt_donaprice_1, R.id.i_txt_donaprice_2, R.id.i_txt_donaprice_3, R.id.i_txt_donaprice_4 };
		layItem = new int[]{ R.id.i_lay_1, R.id.i_lay_2, R.id.i_lay_3, R.id.i_lay_4 };
		layItemFrame = new int[]{ R.id.i_lay_top_1, R.id.i_lay_top_2, R.id.i_lay_top_3, R.id.i_lay_top_4 };
		layBottom = new int[]{ R.id.i_lay_bottom_1, R.id.i_lay_bottom_2, R.id.i_lay_bottom_3, R.id.i_lay_bottom_4 };
		imgDonaIco = new int[]{ R.id.i_img_dona_icon_1, R.id.i_img_dona_icon_2, R.id.i_img_dona_icon_3, R.id.i_img_dona_icon_4 };
		imgBase = new int[]{ R.id.i_img_base_1, R.id.i_img_base_2, R.id.i_img_base_3, R.id.i_img_base_4 };
		layBottomSub = new int[]{ R.id.i_lay_bottom_sub_1, R.id.i_lay_bottom_sub_2, R.id.i_lay_bottom_sub_3, R.id.i_lay_bottom_sub_4 };
	}

	/**
	 * デイリーショップアイテムリスト情報取得
	 */
	public void fetchDailyShopList(){
		// Background request for the daily list; the result reaches the completion listener as a
		// JsonResultModel.
		TypedshopThread thread = new TypedshopThread("/rpc/typedshop/daily/itemlist");
		thread.addParam("shopid" ,SHOP_ID);
		thread.setCompleteListener(new PocketColonyCompleteListener(){

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				// The UI work is posted with runOnUiThread, so the loading indicator, the model
				// assignment and the download start all run on the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// The loading indicator is hidden whether or not the request succeeded; on
						// failure nothing else happens and model keeps its previous value.
						showLoading(false,"");
							if (result.success) {
								// The slots are not drawn here; the download started below fires
								// ON_DOWNLOAD_COMPLETE, and because isPurchase is false at that
								// point, setDailyShopItem(model) draws them.
								model = (itemList) result.getResultData();
								//アイテムのダウンロード
								JNIInterface.nDownload(ALI_SET_ID.SET_DOWNLOAD_START.value(),
										PocketColonyDirector.getInstance().makeStringWithArrayValue(model.datas,"items"));}
							}
				});
					
			}
			
		});
		// The thread is started before the loading indicator is shown; the callback hides it
		// again.
		thread.start();
		showLoading(true,"");
	}

	// -----------------------------------------------------------------------------------
	//	GUI反映
	// -----------------------------------------------------------------------------------
	
	/**
	 * 所持ドーナの表示
	 *
	 */
	private void setCurrentDona(int donanum)
	{
		// Shows the count as a plain decimal string with no grouping, for example 1500 appears as
		// "1500".
		TextView donaText = (TextView)findViewById(R.id.i_txt_cur_dona);
		donaText.setText(String.valueOf(donanum));      
	}

	/**
	 * デイリーアイテム設定
	 *
	 */
	public void setDailyShopItem(itemList model) {
		// A null or empty list leaves the slots as fitLayout and loadBitmap prepared them.
		if(model != null
		&& model.datas != null
		&& model.datas.size() > 0){
			// Used for both the measuring limit and the shrink threshold of the item names.
			int viewWidth = PC_Variables.getDisplayMetrics(null).screenWidth;  
            // Capped at four because the id arrays have four entries; any further list entries are
            // not shown.
            for(int i = 0; i < model.datas.size() && i < 4; i++){
            	// rareflg picks the "on" frame pair for both the top and the bottom part of the
            	// slot, otherwise the "off" pair.
            	if(model.datas.get(i).rareflg){
            		((FrameLayout)findViewById(layItemFrame[i])).setBackgroundResource(R.drawable.bgi_dailyshop_frame_top_on);
            		((FrameLayout)findViewById(layBottom[i])).setBackgroundResource(R.drawable.bgi_dailyshop_frame_bottom_on);
            	}else{
            		((FrameLayout)findViewById(layItemFrame[i])).setBackgroundResource(R.drawable.bgi_dailyshop_frame_top_off);
            		((FrameLayout)findViewById(layBottom[i])).setBackgroundResource(R.drawable.bgi_dailyshop_frame_bottom_off);
            	}
            	
            	((ImageView)findViewById(imgIco[i])).setBackgroundResource(getIconImage(model.datas.get(i).itemkind));  
        		// The goods image is looked up by the same path that getGoodsPath gives a
        		// purchase; an unknown kind yields an empty path.
        		ImageView iv = (ImageView)findViewById(imgGoods[i]);
				String name = getGoodsPath(model.datas.get(i).itemkind, model.datas.get(i).itemtype, model.datas.get(i).itemno);
				cacheManager.findFromLocal(name, iv, true);

            	// The sold-out overlay is only made visible here, when the remaining count is
            	// exactly zero.
            	if(model.datas.get(i).remain == 0){
            		((ImageView)findViewById(imgSoldout[i])).setVisibility(View.VISIBLE);
            	}
            	((TextView)findViewById(txtRemain[i])).setVisibility(View.VISIBLE);  
            	((TextView)findViewById(txtRemain[i])).setText(getString(R.string.l_dailyshop_goods_count,model.datas.get(i).remain));
	            //商品名フォントサイズ変更
            	TextView goodsNameText = ((TextView)findViewById(txtName[i]));
            	goodsNameText.setText(model.datas.get(i).itemname);
	            // If the screen width is not positive, the name keeps the size fitLayout gave it.
	            if( viewWidth > 0 ) {
	            	// Measures the name with at most the screen width and an unspecified height,
	            	// to get its natural one-line width.
	            	goodsNameText.measure(MeasureSpec.makeMeasureSpec( viewWidth, MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec(0, 0)); //商品名の横幅計測
	            	// With a 720 px screen the threshold is 720*0.397 = 285.8 px; a name measuring
	            	// 300 px gets (int)(720*0.039*0.7) = 19 px text.
	            	if ( ((double)goodsNameText.getMeasuredWidth() / (double)viewWidth) > 0.397) {
	            		//ギリギリのwidthになれば、文字サイズを小さくする(70%の文字サイズ）
	            		goodsNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * DailyShopActivity.FONT_RATE * 0.7));
	            	}else {
	            		// With a 720 px screen this is (int)(720*0.039*0.9) = 25 px, the same size
	            		// fitLayout sets for names.
	            		goodsNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * DailyShopActivity.FONT_RATE * 0.9));
	            	}
	            }
            	//ドナー
            	((TextView)findViewById(txtPrice[i])).setText(String.valueOf(model.datas.get(i).price));  
            }
		}
	}

	/**
	 * アイテムのカテゴリアイコン取得
	 *
	 */
	private int getIconImage(String itemKind) {

		// Each kind constant is compared with equals on the constant side, so a null kind falls
		// through every branch.
		if(ITEM_KIND_ACC.equals(itemKind)){
			return R.drawable.ico_fashion;
		}else if(ITEM_KIND_ROOM.equals(itemKind)){
			return R.drawable.ico_interior;
		}else if(ITEM_KIND_SEED.equals(itemKind)){
			return R.drawable.ico_seed;
		}else if(ITEM_KIND_FOOD.equals(itemKind)){
			return R.drawable.ico_cook;
		}else if(ITEM_KIND_PLANET.equals(itemKind)){
			return R.drawable.ico_planet;
		}else if(ITEM_KIND_INGREDIENT.equals(itemKind)){
			return R.drawable.ico_ingredient;
		}else if(ITEM_KIND_FACE.equals(itemKind)){
			return R.drawable.ico_face;
		}
		// Unknown or null kinds return 0, which is then passed to setBackgroundResource for the
		// icon.
		return 0;
	}
	
	/**
	 * アイテムパス取得
	 * @param itemKind アイテムカテゴリ
	 * 
	 * @return パス
	 *
	 */
	private String getGoodsPath(String itemKind,String itemType,int itemNo){
		// Builds "<number>_<type>", for example itemNo 12 and type "hair" give "12_hair"; the
		// folder is then picked by kind.
		String name = String.format(Locale.getDefault(), "%d_%s", itemNo, itemType);
        // Accessory items resolve through the item image folder.
        if(ITEM_KIND_ACC.equals(itemKind)){
        	return PC_ItemFolderPolicy.itemImagePathWithName(name);
        }else if(ITEM_KIND_PLANET.equals(itemKind)){
        	// Planet items use their own folder.
        	return PC_ItemFolderPolicy.planetImagePathWithName(name);
        }else if(ITEM_KIND_ROOM.equals(itemKind)||
				ITEM_KIND_FOOD.equals(itemKind)||
				ITEM_KIND_SEED.equals(itemKind)||
				ITEM_KIND_INGREDIENT.equals(itemKind)){
        	// Room, food, seed and ingredient items share the object image folder.
        	return PC_ItemFolderPolicy.objectImagePathWithName(name);
        }else if(ITEM_KIND_FACE.equals(itemKind)){
        	//ボディの一時的な表情テクスチャ
        	return PC_ItemFolderPolicy.bodyImagePathWithName(name);
        }else {
        	// Unknown kinds give an empty path, which is handed on to the image cache and to the
        	// purchase dialogs.
        	return "";
        }
    }

	
	
	// -----------------------------------------------------------------------------------
	//	ボタンアクション
	// -----------------------------------------------------------------------------------
	 
	@Override
	public void onClose(View view) {
		// RESULT_OK is always returned to the caller, whether or not anything was bought.
		setResult( Activity.RESULT_OK );
		finish();
		// Called after finish so the exit animation replaces the default one.
		overridePendingTransition(0, R.anim.ani_exit);
	}	
	 
	/**
	 * デイリーアイテム購入かドナの取得
	 * 
	 * @param view 押下された画像のイメージ
	 *
	 */
	public void buyDailyItem(View view)
	{
        // model.datas must already be loaded; the loop matches the tapped view against either the
        // slot layout or its top frame, and stops at the first match.
        for(int i = 0;i < model.datas.size(); i++){
            if(view.getId() == layItem[i] || view.getId() == layItemFrame[i]){
            	
            	// Stock above zero: the slot index and the item are stored for the dialog
            	// handlers, and the confirm dialog 58798 carries the item under "commonshop".
            	if(model.datas.get(i).remain > 0){
            		buyItemNo = i;
            		buyedItem = model.datas.get(i);
            		buyedItem.path = getGoodsPath(buyedItem.itemkind, buyedItem.itemtype, buyedItem.itemno);
					Bundle bundle = new Bundle();
					bundle.putSerializable("commonshop",buyedItem);
					// The same id is passed as "userdata"; handlePopupButtons tests dialogId
					// against 58798 when the confirm button is pressed.
					bundle.putInt("userdata",58798);
					if(!isFinishing()) {
						showDialog(58798,bundle);
					}

            	}else{ 
            		
            		// A sold-out slot only shows a notice; buyItemNo and buyedItem are left
            		// unchanged.
            		showDialog(58764,
            				NotificationDialog.makeBundle(
            						"",
            						getString(R.string.m_dailyshop_soldout),
            						1));
            	}
            	// Only the first matching slot is handled.
            	break;
            }
        }
	}
	

	 /**
	  * Request code 9 is the one onActivityResult uses to refresh the dona label.
	  */
	 public void buyDona(View view) {
			Intent intent = new Intent(this, AgeConfirmActivity.class);
			intent.putExtra("data_key_dona", true);
			startActivityForResult(intent, 9);
	}
	 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Code 9 comes from both buyDona and the not-enough-dona flow.
		switch (requestCode) {
		case 9:
			//ドナーの金額表示
			setCurrentDona(PocketColonyDirector.getInstance().getTotalDona());
			// The label is refreshed from the local total whatever resultCode was returned.
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Routes dialog buttons by dialogId: 58798 leads to the balance check, 37675 to the buy
	 * request, 37715 to a list refetch and 37686 to the dona purchase screen. The ids 37675, 37686
	 * and 37715 are the follow-up ids that this class places in the bundles it builds.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void handlePopupButtons(View view, int dialogId, Object userData) {
	    
	    //購入確認ダイアログの確認ボタン
	    if(dialogId == 58798 && view.getId() == R.id.i_btn_confirm)
	    {
					//所持ドナーと比較
					if(buyedItem.price > PocketColonyDirector.getInstance().getTotalDona()){
						//ドナ不足の場合のアラートメッセージ
						if(!isFinishing()) {     
							// The balance is too low (price above total, so an equal amount is
							// enough): the notice carries 37686, so its positive button opens the
							// dona purchase flow below.
							showDialog(58764, 
									NotificationDialog.makeBundle(
											getString(R.string.l_not_enough_dona),
											getString(R.string.m_not_enough_dona), 
											2,
											37686));
						}
					}else{
						//購入確認メッセージの表示
						Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase),
								getString(R.string.m_want_to_purchase),
								2,
								37675);

						// The balance is enough: the second confirmation carries 37675, and only
						// its positive button sends the buy request.
						if(!isFinishing())	showDialog(58764, bundle);
					}
	    	// Returning here keeps the base class from handling the 58798 button as well.
	    	return;
	    }

	    //購入の確定
	    if(dialogId == 37675)
	    {
	    	// Any other button simply closes the chain without a request.
	    	if(view.getId() == R.id.i_btn_positive) {
				fetchBuyDailyItem();
			}

	    	return;
	    }
	    
	    //リミット上限エラー後のリスト再取得
	    if(dialogId == 37715)
	    {
            // The list is refetched after the close-only limit error dialog; there is no return,
            // so super also handles this dialog.
            fetchDailyShopList();
	    }
	    
	    //ドナ不足時のドナ購入
		if(dialogId == 37686)
		{
			// The extra "ba_dona_not_enough" is added only on this path, not in buyDona; the
			// result comes back under request code 9.
			if(view.getId() == R.id.i_btn_positive) {
				Intent intent=new Intent(this, AgeConfirmActivity.class);
				intent.putExtra("data_key_dona",true);
				intent.putExtra("ba_dona_not_enough",true);
				startActivityForResult(intent, 9);
			}
	    }

		
		// Reached for 37715, 37686 and every id not handled above.
		super.handlePopupButtons(view,dialogId,userData);
	}
	
	// -----------------------------------------------------------------------------------
	//	3.アイテム購入
	// -----------------------------------------------------------------------------------

	/**
	 * デイリーショップアイテム購入情報セット
	 */
	public void fetchBuyDailyItem(){
		// Background buy request for the item stored in buyedItem.
		TypedshopThread thread = new TypedshopThread("/rpc/typedshop/daily/buyitem");
		thread.addParam("shopid" ,SHOP_ID);
		// The request carries a single-element array built by getBuyItem; only the array is added
		// as "items".
		buyItemList itemList = new buyItemList(); 
		itemList.buyitem = new TSItem[]{ getBuyItem()};
		thread.addParam("items",itemList.buyitem);
		thread.setCompleteListener(new PocketColonyListener(DailyShopActivity.this,true){

			// The same runOnUiThread pattern as the list fetch applies, so purchaseModel and
			// isPurchase are changed only on the UI thread.
			@Override
			protected void onComplete(final JsonResultModel result,Object identifier) {
				
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						showLoading(false,"");
							if (result.success) {
								// Stored in the field so the download-complete handler can finish
								// the purchase later.
								purchaseModel = (buySucessList) result.getResultData();
								// The label shows free plus paid, for example 100 free and 50 paid
								// give "150"; the local total is not updated here.
								if(result.getAmount() != null){ 
									//ドナーの残高管理
									setCurrentDona(result.getAmount().getDonafreeamt()+ result.getAmount().getDonapayamt());
							}
							
							//ギフトがある場合はダウンロード完了後に購入完了処理を行う
							if(purchaseModel != null  
								&& purchaseModel.gifts != null
								&& purchaseModel.gifts.size() > 0
								&& purchaseModel.gifts.get(0).currentcnt > 0){
									// A first gift with currentcnt above zero sets isPurchase, so
									// the next ON_DOWNLOAD_COMPLETE completes the purchase instead
									// of redrawing the list.
									isPurchase = true;
									JNIInterface.nDownload(ALI_SET_ID.SET_DOWNLOAD_START.value(),
											PocketColonyDirector.getInstance().makeStringWithArrayValue(purchaseModel.gifts,"items"));
							}else{ 
								// Without gifts to download, the remaining count and the UI are
								// updated at once.
								setCompleteBuyItem(purchaseModel);
							}
						}else{
							//エラーの場合、エラーメッセージを表示する。
							Bundle bundle = NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result));
							//リミット上限エラーの場合、閉じた後にリストを再取得する
							if(result.getEcode() == E_CODE_OVER_LIMIT){
								// A single close button replaces the default buttons, and userdata
								// 37715 tells handlePopupButtons to refetch the list when it is
								// pressed.
								bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_close)});
								bundle.putInt("userdata", 37715);
							}
							// Every other error shows the message built from the result, with no
							// follow-up action.
							if(!isFinishing()) {
								showDialog(58764, bundle);
							}

						}
					}
				});
			}
		});
		thread.start();
		showLoading(true,"");
	}
	
	/**
	 * 購入するアイテムのセット
	 */
	public TSItem getBuyItem(){
		// Only number, kind and type are copied, so price and stock are not part of the request.
		TSItem buyGoods = new TSItem();
		buyGoods.itemno = buyedItem.itemno;
		buyGoods.itemkind = buyedItem.itemkind;
		buyGoods.itemtype = buyedItem.itemtype; 
		//thair は hair として購入する
		if(buyGoods.itemtype.equals("thair")){
		    // Only the copy sent to the server is changed; buyedItem and its display path keep
		    // "thair".
		    buyGoods.itemtype = "hair";
		}
		return buyGoods;
	}
	
	
	/**
	 * アイテム購入処理終了
	 * @param purchaseModel
	 * 
	 */
	private void setCompleteBuyItem(buySucessList purchaseModel){
		//グッズの残数を設定する。
		model.datas.get(buyItemNo).remain = purchaseModel.datas.get(0).remain;
		//残数を設定する
		((TextView)findViewById(txtRemain[buyItemNo])).setText(getString(R.string.l_dailyshop_goods_count,model.datas.get(buyItemNo).remain));
		
		//在庫が0になった場合、ソールドアウトの画像を表示する
		if(model.datas.get(buyItemNo).remain == 0){
			((ImageView)findViewById(imgSoldout[buyItemNo])).setVisibility(View.VISIBLE);
		}
		
		// This is the same gift test as in fetchBuyDailyItem, so the gift dialog opens only after
		// that gift's assets have been downloaded.
		if(null != purchaseModel  
			&& purchaseModel.gifts != null
			&& purchaseModel.gifts.size() > 0
			&& purchaseModel.gifts.get(0).currentcnt > 0){
			//ガチャが引けた				
			Bundle bundle = new Bundle();
			// Only the first gift is shown, even if the list holds more.
			TSItem obj = purchaseModel.gifts.get(0); 
			// The path is filled in so the dialog can load the gift image through the same folder
			// rules as the slots.
			obj.path = getGoodsPath(obj.itemkind, obj.itemtype, obj.itemno);
			bundle.putSerializable("commonshop_gift", obj);
			if(!isFinishing()) {
				showDialog(58799,bundle);
			}
		}
		
		// Resets to slot 0 rather than to an empty marker; the next tap in buyDailyItem sets it
		// again.
		buyItemNo = 0;
	}	
	
	// -----------------------------------------------------------------------------------
	//	 アクテビティ遷移:基本的にここに追加するのみ
	// -----------------------------------------------------------------------------------

	/**
	 * ポーズ
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * レジューム
	 */
	@Override
	protected void onResume() {
		// The listener is registered again on each resume, before the base class resumes.
		registerLayerActionListener();
		super.onResume();

	}

	/**
	 * スタート
	 */
	@Override
	protected void onStart() {

		super.onStart();

	}

	/**
	 * ストップ
	 */
	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * デストロイ
	 */
	@Override
	protected void onDestroy() {
		// The base destroy runs first, then the bitmaps held by rmpManager are cleared and the
		// reference is dropped.
		super.onDestroy();
	    if(rmpManager!= null) {
            rmpManager.clear();
            rmpManager = null;
	    }
	    
	}

	@Override
	public void finish() {
		// Only delegates; the exit animation is set by onClose after calling it.
		super.finish();
	}

	/**
	 * リクエスト UI アクション
	 */
	@Override
	protected void onRequestUiAction(ALSL_ACTION_ID param, Object ...args) {
		// Only ON_DOWNLOAD_COMPLETE is handled here; every action is still passed to super below.
		switch (param) {
		case ON_DOWNLOAD_COMPLETE: {
			// The flag is reset only after setCompleteBuyItem, so a list download finishing during
			// a purchase would also be treated as the purchase.
			if (isPurchase) {
				setCompleteBuyItem(purchaseModel);
				isPurchase = false;
			}else{

				// A list download completion draws the slots from the current model.
				setDailyShopItem(model);
			}
			break;
		}
		default:
			break;
		}
		// Runs for every action, including the handled download completion.
		super.onRequestUiAction(param, args);
	}
	
	private void loadBitmap(){
        // Any earlier manager is cleared before a new one is created, so repeated calls do not
        // keep two sets of bitmaps.
        if(rmpManager!= null) {
            rmpManager.clear();
            rmpManager = null;
        }
        rmpManager = new RmpManager(this, getWindow());
        
		{
			//srcとして読み込むビットマップ
			int[][] imgs={
					{R.id.i_img_title,R.drawable.img_dailyshop_title},
					{R.id.i_img_soldout_1,R.drawable.lbl_soldout},
	                {R.id.i_img_dona_icon_1,R.drawable.ico_small_dona},
	                {R.id.i_img_soldout_2,R.drawable.lbl_soldout},
	                {R.id.i_img_dona_icon_2,R.drawable.ico_small_dona},
	                {R.id.i_img_soldout_3,R.drawable.lbl_soldout},
	                {R.id.i_img_dona_icon_3,R.drawable.ico_small_dona},
	                {R.id.i_img_soldout_4,R.drawable.lbl_soldout},
	                {R.id.i_img_dona_icon_4,R.drawable.ico_small_dona},
					};
			// Each pair is {view id, drawable}; these are loaded as image sources.
			rmpManager.addSrcBitmaps(imgs);
		}
        {
            //背景として読み込むビットマップ
            int[][] imgs={
                    {R.id.i_lay_top_1,R.drawable.bgi_dailyshop_frame_top_off},
                    {R.id.i_lay_bottom_1,R.drawable.bgi_dailyshop_frame_bottom_off},
                    {R.id.i_lay_top_2,R.drawable.bgi_dailyshop_frame_top_off},
                    {R.id.i_lay_bottom_2,R.drawable.bgi_dailyshop_frame_bottom_off},
                    {R.id.i_lay_top_3,R.drawable.bgi_dailyshop_frame_top_off},
                    {R.id.i_lay_bottom_3,R.drawable.bgi_dailyshop_frame_bottom_off},
                    {R.id.i_lay_top_4,R.drawable.bgi_dailyshop_frame_top_off},
                    {R.id.i_lay_bottom_4,R.drawable.bgi_dailyshop_frame_bottom_off},
                    {R.id.i_lay_bgi_dona_box,R.drawable.bgi_dona_box},
                    {R.id.i_img_ico_1,R.drawable.ico_cook},
                    {R.id.i_img_ico_2,R.drawable.ico_cook},
                    {R.id.i_img_ico_3,R.drawable.ico_cook},
                    {R.id.i_img_ico_4,R.drawable.ico_cook},
                    };
            // These pairs are loaded as backgrounds; frames start "off" and icons start as the
            // cook icon until setDailyShopItem applies each slot's own resources.
            rmpManager.addBackgroundBitmaps(imgs);
        }
	}
	private void fitLayout(){
		// Every size is a factor times the screen width, truncated to int; with 720 px the
		// background is 1278 px high, split into 97, 176 and 1003 px sections.
		int currentWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		((LinearLayout)findViewById(R.id.i_lay_bg)).getLayoutParams().height = (int)(1.775 * currentWidth);
		((LinearLayout)findViewById(R.id.i_lay_bg)).setLayoutParams(findViewById(R.id.i_lay_bg).getLayoutParams());
		((LinearLayout.LayoutParams)((FrameLayout)findViewById(R.id.i_lay_top)).getLayoutParams()).height = (int)(0.1359 * currentWidth);
		((FrameLayout)findViewById(R.id.i_lay_top)).setLayoutParams(findViewById(R.id.i_lay_top).getLayoutParams());
		((LinearLayout.LayoutParams)((FrameLayout)findViewById(R.id.i_lay_middle)).getLayoutParams()).height = (int)(0.2453 * currentWidth);
		((FrameLayout)findViewById(R.id.i_lay_middle)).setLayoutParams(findViewById(R.id.i_lay_middle).getLayoutParams());
		((LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_bottom)).getLayoutParams()).height = (int)(1.3938 * currentWidth);
		((LinearLayout)findViewById(R.id.i_lay_bottom)).setLayoutParams(findViewById(R.id.i_lay_bottom).getLayoutParams());
		//EXIT
		((FrameLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_exit_shop)).getLayoutParams()).setMargins((int)(0.0281 * currentWidth), 0,0,0);  
		((LinearLayout)findViewById(R.id.i_lay_exit_shop)).setLayoutParams(findViewById(R.id.i_lay_exit_shop).getLayoutParams());
		((LinearLayout.LayoutParams)((ImageView)findViewById(R.id.i_img_exit_shop)).getLayoutParams()).width = (int)(0.1094 * currentWidth);
		((LinearLayout.LayoutParams)((ImageView)findViewById(R.id.i_img_exit_shop)).getLayoutParams()).height = (int)(0.1156 * currentWidth);
		((ImageView)findViewById(R.id.i_img_exit_shop)).setLayoutParams(findViewById(R.id.i_img_exit_shop).getLayoutParams());
		//タイトル
		((LinearLayout.LayoutParams)((ImageView)findViewById(R.id.i_img_title)).getLayoutParams()).setMargins((int)(0.0281 * currentWidth), 0,0,0);     
		((LinearLayout.LayoutParams)((ImageView)findViewById(R.id.i_img_title)).getLayoutParams()).width = (int)(0.3250 * currentWidth);
		((LinearLayout.LayoutParams)((ImageView)findViewById(R.id.i_img_title)).getLayoutParams()).height = (int)(0.0750 * currentWidth);
		((ImageView)findViewById(R.id.i_img_title)).setLayoutParams(findViewById(R.id.i_img_title).getLayoutParams());
		//ドナボックス
		((FrameLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_bgi_dona_box)).getLayoutParams()).setMargins(0, 0, (int)(0.0188 * currentWidth),0);
		((FrameLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_bgi_dona_box)).getLayoutParams()).width = (int)(0.3031 * currentWidth);
		((FrameLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_bgi_dona_box)).getLayoutParams()).height = (int)(0.1125 * currentWidth);
		((LinearLayout)findViewById(R.id.i_lay_bgi_dona_box)).setLayoutParams(findViewById(R.id.i_lay_bgi_dona_box).getLayoutParams());
		//ドナ
		((LinearLayout.LayoutParams)((TextView)findViewById(R.id.i_txt_cur_dona)).getLayoutParams()).setMargins(0,0,(int)(0.0050 * currentWidth),0);
		((TextView)findViewById(R.id.i_txt_cur_dona)).setLayoutParams(findViewById(R.id.i_txt_cur_dona).getLayoutParams());
        ((TextView)findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
        //プラス
        ((LinearLayout.LayoutParams)((Button)findViewById(R.id.i_btn_dona_plus)).getLayoutParams()).width = (int)(0.0906 * currentWidth);
        ((LinearLayout.LayoutParams)((Button)findViewById(R.id.i_btn_dona_plus)).getLayoutParams()).height = (int)(0.1031 * currentWidth);
        ((Button)findViewById(R.id.i_btn_dona_plus)).setLayoutParams(findViewById(R.id.i_btn_dona_plus).getLayoutParams());
        //テキスト
        ((FrameLayout.LayoutParams)((TextView)findViewById(R.id.i_txt_description)).getLayoutParams()).width = (int)(0.4853 * currentWidth);
        ((FrameLayout.LayoutParams)((TextView)findViewById(R.id.i_txt_description)).getLayoutParams()).setMargins((int)(0.0600 * currentWidth),(int)(0.0060 * currentWidth),0,0);
        ((TextView)findViewById(R.id.i_txt_description)).setLayoutParams(findViewById(R.id.i_txt_description).getLayoutParams());
        ((TextView)findViewById(R.id.i_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.1));
        
        ((LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_content_top)).getLayoutParams()).setMargins((int)(0.0200 * currentWidth),0,(int)(0.0200 * currentWidth),0); 
        ((LinearLayout)findViewById(R.id.i_lay_content_top)).setLayoutParams(findViewById(R.id.i_lay_content_top).getLayoutParams());
        ((LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.i_lay_content_bottom)).getLayoutParams()).setMargins((int)(0.0200 * currentWidth),0,(int)(0.0200 * currentWidth),0); 
        ((LinearLayout)findViewById(R.id.i_lay_content_bottom)).setLayoutParams(findViewById(R.id.i_lay_content_bottom).getLayoutParams());
        
        // The same per-slot sizes apply to all four slots; with 720 px, for example, the base is
        // 280x253 px and the frame is 337x302 px.
        for(int i = 0;i < 4;i++){
        	//土台
        	((FrameLayout.LayoutParams)((ImageView)findViewById(imgBase[i])).getLayoutParams()).width = (int)(0.3900 * currentWidth);
        	((FrameLayout.LayoutParams)((ImageView)findViewById(imgBase[i])).getLayoutParams()).height = (int)(0.3515 * currentWidth);
        	((FrameLayout.LayoutParams)((ImageView)findViewById(imgBase[i])).getLayoutParams()).setMargins((int)(0.0200 * currentWidth),(int)(0.0200 * currentWidth),0,0);
            ((ImageView)findViewById(imgBase[i])).setLayoutParams(findViewById(imgBase[i]).getLayoutParams());
            //グッズイメージ
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgGoods[i])).getLayoutParams()).width = (int)(0.2406 * currentWidth);
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgGoods[i])).getLayoutParams()).height = (int)(0.2125 * currentWidth);
            ((ImageView)findViewById(imgGoods[i])).setLayoutParams(findViewById(imgGoods[i]).getLayoutParams());
            //グッズ枠
            ((FrameLayout.LayoutParams)((FrameLayout)findViewById(layItemFrame[i])).getLayoutParams()).width = (int)(0.4688 * currentWidth);
            ((FrameLayout.LayoutParams)((FrameLayout)findViewById(layItemFrame[i])).getLayoutParams()).height = (int)(0.4203 * currentWidth);
            ((FrameLayout)findViewById(layItemFrame[i])).setLayoutParams(findViewById(layItemFrame[i]).getLayoutParams());
            //ICON
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgIco[i])).getLayoutParams()).width = (int)(0.1062 * currentWidth);
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgIco[i])).getLayoutParams()).height = (int)(0.0937 * currentWidth);
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgIco[i])).getLayoutParams()).setMargins((int)(0.0300 * currentWidth),(int)(0.0300 * currentWidth),0,0);
            ((ImageView)findViewById(imgIco[i])).setLayoutParams(findViewById(imgIco[i]).getLayoutParams());
            //ソールドアウトイメージ
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgSoldout[i])).getLayoutParams()).width = (int)(0.3281 * currentWidth);
            ((FrameLayout.LayoutParams)((ImageView)findViewById(imgSoldout[i])).getLayoutParams()).height = (int)(0.2500 * currentWidth);
            ((ImageView)findViewById(imgSoldout[i])).setLayoutParams(findViewById(imgSoldout[i]).getLayoutParams());


            //残り数
            ((FrameLayout.LayoutParams)((TextView)findViewById(txtRemain[i])).getLayoutParams()).setMargins(0,0,(int)(0.0760 * currentWidth),(int)(0.0380 * currentWidth)); 
            ((TextView)findViewById(txtRemain[i])).setLayoutParams(findViewById(txtRemain[i]).getLayoutParams());
            ((TextView)findViewById(txtRemain[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
        
            //名前と値段の背景
            ((LinearLayout.LayoutParams) ((FrameLayout)findViewById(layBottom[i])).getLayoutParams()).width = (int)(0.4688 * currentWidth);
            ((LinearLayout.LayoutParams)((FrameLayout)findViewById(layBottom[i])).getLayoutParams()).height = (int)(0.1250 * currentWidth);
            ((FrameLayout)findViewById(layBottom[i])).setLayoutParams(findViewById(layBottom[i]).getLayoutParams());
            //名前と値段の子要素
            ((FrameLayout.LayoutParams)((LinearLayout)findViewById(layBottomSub[i])).getLayoutParams()).setMargins(0,(int)(0.0100 * currentWidth),0,0);
            ((LinearLayout)findViewById(layBottomSub[i])).setLayoutParams(findViewById(layBottomSub[i]).getLayoutParams());
        
            ((TextView)findViewById(txtName[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
        
            ((TextView)findViewById(txtPrice[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
        	((LinearLayout.LayoutParams)((ImageView)findViewById(imgDonaIco[i])).getLayoutParams()).width = (int)(0.0344 * currentWidth);
        	((LinearLayout.LayoutParams)((ImageView)findViewById(imgDonaIco[i])).getLayoutParams()).height = (int)(0.0344 * currentWidth);
        	((ImageView)findViewById(imgDonaIco[i])).setLayoutParams(findViewById(imgDonaIco[i]).getLayoutParams());
        }
	}	
	
}
