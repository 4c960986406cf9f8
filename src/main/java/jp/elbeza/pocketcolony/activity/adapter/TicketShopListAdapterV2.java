/*
 * Fills the rows of the ticket shop list, one itm_ticketshop_listv2 view per ticket set, reusing
 * rows through a ViewHolder stored as the view tag. A freshly inflated row is first positioned by
 * fitLayout, which scales fixed offsets and sizes from a 640-pixel design by the screen width.
 * getView then writes the price, picks the ticket and count images through the tickettype lookup
 * table, and shows the bonus badge when the bonus count is 1 to 99. Each image is loaded
 * synchronously by setBackgroundAssetFilename, which prefers a downloaded file over the bundled
 * asset, sets it as the view background and sizes the view from the bitmap.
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
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

public class TicketShopListAdapterV2 extends BaseAdapter {

	

	/**
	 * Caches the row's child views so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView imgTicketIco;
		public ImageView imgTicketCnt;  
		public ImageView imgTicketBouns;  
		public ImageView imgBuy;  
        public NumberDrawingView txtPrice;  
	}
	
	public final static double FONT_RATE = 0.039;
	
	/**
	 * Screen width over the 640-pixel design width; at 1080 px this is 1.6875.
	 */
	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	
	/**
	 * Maps an item's tickettype to the id passed to the PC_ItemFolderPolicy path builders; the
	 * constructor fills only keys 0 to 9.
	 */
	Map<Integer, Integer> GachaTicketSetType = null;
	
	private LayoutInflater inflater;
	private Activity activity;
	private ImageCacheManager imageManager;
	private List<GachaM.TicketShopListResultData.TicketEventItem> items;
	/**
	 * Shared by every row, so the same bonus badge, or none, appears on each.
	 */
	private int bonusTicketCnt;
	
	public TicketShopListAdapterV2(Activity pActivity, ImageCacheManager pImageManager, List<GachaM.TicketShopListResultData.TicketEventItem> pItems, int bonusCnt) {
	    this.activity = pActivity;
	    this.imageManager = pImageManager;
	    this.items = pItems;
	    this.bonusTicketCnt = bonusCnt;
	    inflater = pActivity.getLayoutInflater();
		
		GachaTicketSetType = new HashMap<Integer, Integer>();
		GachaTicketSetType.put(0, 0);
		GachaTicketSetType.put(1, 2);
		GachaTicketSetType.put(2, 6);
		GachaTicketSetType.put(3, 11);
		GachaTicketSetType.put(4, 20);	
		GachaTicketSetType.put(5, 3);
		GachaTicketSetType.put(6, 13);
		
		GachaTicketSetType.put(7, 27);
		GachaTicketSetType.put(8, 1);
		GachaTicketSetType.put(9, 9);
	}
 
    public int getCount() {
    	if (items == null) return 0;
        return items.size();
    }
 
    public Object getItem(int position) {
    	// Returns null for a missing list or an out-of-range position instead of throwing.
    	if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;      
        // getView uses this item without a null check for the price, type lookups and buy-button
        // tag.
        GachaM.TicketShopListResultData.TicketEventItem item = (GachaM.TicketShopListResultData.TicketEventItem) getItem(position);
        if (convertView == null) {
            // fitLayout runs only for freshly inflated rows; recycled rows already carry the
            // scaled margins and sizes.
            convertView = fitLayout(inflater.inflate(R.layout.itm_ticketshop_listv2, parent, false));
            holder = new ViewHolder();
            
            holder.imgTicketIco = (ImageView) convertView.findViewById(R.id.i_img_ticket);
            holder.imgTicketCnt = (ImageView) convertView.findViewById(R.id.i_img_ticket_cnt);
            
            holder.imgTicketBouns = (ImageView) convertView.findViewById(R.id.i_img_ticket_bouns);
            
            holder.imgBuy = (ImageView) convertView.findViewById(R.id.i_img_cost_bg);
            
            holder.txtPrice = (NumberDrawingView) convertView.findViewById(R.id.i_cost_number);

            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }

        // Price text is the item's disp_price prefixed with the yen sign.
        holder.txtPrice.setDrawText("\u00a5" + item.disp_price);
        
        // Both ticket images are set only when an ImageCacheManager was supplied; the bonus badge
        // below does not check it.
        if ( imageManager != null ) {  
			// tickettype must be a key of GachaTicketSetType, or get returns null and intValue
			// throws. Example: tickettype 3 maps to 11, which selects both the set image and the
			// count image.
			String bgAsset = PC_ItemFolderPolicy.getImagePathTicketSetWithID(GachaTicketSetType.get(item.tickettype).intValue());
            setBackgroundAssetFilename(holder.imgTicketIco, bgAsset);
        }
        
        if ( imageManager != null )	{
			String bgNumber = PC_ItemFolderPolicy.getImagePathTicketCntWithID(GachaTicketSetType.get(item.tickettype).intValue());
            setBackgroundAssetFilename(holder.imgTicketCnt, bgNumber);
        }
        
        // Badge shown only for counts 1 to 99; zero, negative or larger counts remove it from
        // layout.
        if (bonusTicketCnt > 0 && bonusTicketCnt < 100) {
        	holder.imgTicketBouns.setVisibility(View.VISIBLE);
        	String bgNumber = PC_ItemFolderPolicy.getImagePathTicketBounsWithID(bonusTicketCnt);
            setBackgroundAssetFilename(holder.imgTicketBouns, bgNumber);
        } else {
        	holder.imgTicketBouns.setVisibility(View.GONE);
        }
        // Stores the row's item on the buy button, so code holding that view can recover it with
        // getTag.
        holder.imgBuy.setTag(item);
        return convertView;  
    }
    
    /**
     * Places each child from design-pixel margins and sizes multiplied by mFactorSW. Example at
     * 1080 px: the background gets left 32, top 8 and size 941 × 197.
     */
    private View fitLayout(View _v) {
    	View v = _v;
    	
    	int deviceWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
    	
    	//BG
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_img_bg), (int)(19*mFactorSW), (int)(5*mFactorSW), -100000, -100000, (int)(558*mFactorSW), (int)(117*mFactorSW));
    	
    	//TICKET_BG
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_lay_img_ticket), (int)(24*mFactorSW), (int)(5*mFactorSW), -100000, -100000, (int)(117*mFactorSW), (int)(115*mFactorSW));

    	//TICKET_TITLE
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_img_ticket_title), (int)(150*mFactorSW), (int)(50*mFactorSW), -100000, -100000, (int)(131*mFactorSW), (int)(38*mFactorSW));
    	
    	//BUY - COST
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_img_cost_bg), -100000, (int)(29*mFactorSW), (int)(38*mFactorSW), -100000, (int)(140*mFactorSW), (int)(74*mFactorSW));
    	
    	//BUY - NUMBER
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_lay_cost_number), -100000, (int)(29*mFactorSW), (int)(38*mFactorSW), -100000, (int)(140*mFactorSW), (int)(74*mFactorSW));
    	
    	//TICKET_CNT
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_img_ticket_cnt), -100000, (int)(43*mFactorSW), (int)(215*mFactorSW), -100000, (int)(140*mFactorSW), (int)(74*mFactorSW));
    	
    	//TICKET BONUS
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_img_ticket_bouns), (int)(337*mFactorSW), (int)(6*mFactorSW), -100000, -100000, (int)(76*mFactorSW), (int)(33*mFactorSW));

    	return v;
    }

    /**
     * Loads the image, sets it as the view background, then sizes the view to the bitmap scaled by
     * mFactorSW; a 100 × 40 bitmap on a 1080-pixel screen gives 168 × 67.
     */
    public void setBackgroundAssetFilename(View view, String assetFilename) {

    	// Memory caching is off, so each call decodes the image again.
    	DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder()
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
    	float bitmapWidth = 0;
    	float bitmapHeight = 0;
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	
    	// assetFilename is a relative path, resolved first under the download directory.
    	String fpath = FileUtil.getDownloadRscDir() + assetFilename;
		String dluri;
		File fdir = new File(fpath);
		DebugManager.printLog("--------- fpath = " + fpath + " -----------");

		// prefer the downloaded resource, fall back to the bundled asset
		if ( fdir.exists() ) {
			DebugManager.printLog("---------- download resource file found ---------");
			dluri = "file://" + fpath;
		} else {
			DebugManager.printLog("---------- sd file not found ---------");
			dluri = "assets://" + assetFilename;
		}
		
		// loadImageSync blocks the calling thread, here the one running getView, until the image
		// is decoded.
		Bitmap bitmap = imageLoader.loadImageSync(dluri, options);
        setBackgroundImageOnView(view, bitmap);
        
		// A null bitmap leaves the background unchanged and the view is sized 0 × 0.
		if ( bitmap != null ) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}
		
		LayoutUtil.setSize(LayoutType.FRAME, view, (int)(bitmapWidth*mFactorSW*1), (int)(bitmapHeight*mFactorSW*1));
    }

    @SuppressWarnings("deprecation")
	private void setBackgroundImageOnView(View view, Bitmap pImage) {
        if (pImage == null)
            return;
        Resources res = activity.getResources();
        // setBackground exists only from Jelly Bean on; older versions go through the deprecated
        // setBackgroundDrawable.
        if (Util.hasJellyBean()) {
            setBackgroundImageOnViewOverJellybean(res, view, pImage);
        } else {
            setBackgroundImageOnViewUnderHoneyComb(res, view, pImage);
        }
    }

    @SuppressWarnings("deprecation")
	private void setBackgroundImageOnViewUnderHoneyComb(Resources res, View view, Bitmap pImage) {
        BitmapDrawable bmpdrawable = new BitmapDrawable(res, pImage);
        view.setBackgroundDrawable(bmpdrawable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundImageOnViewOverJellybean(Resources res, View view, Bitmap pImage) {
        BitmapDrawable bmpdrawable = new BitmapDrawable(res, pImage);
        view.setBackground(bmpdrawable);
    }
}
