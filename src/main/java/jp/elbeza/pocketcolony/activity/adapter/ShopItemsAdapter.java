/*
 * Builds the grid cells of a paging item list, one inflated itm_shop_items view per slot, sized
 * from a 640-pixel-wide design scaled by the screen width. getItemView fills a slot backed by a
 * ShopItemsListVo, getItemEmptyView fills a placeholder slot, and the two displayItem methods
 * toggle the gray filter and the selector frame on an existing cell. For a filled cell, an asset
 * name is loaded through the ImageCacheManager, with a loader icon shown until loading completes;
 * otherwise a URL is fetched directly. Both cell kinds share the same font size and side padding
 * rule, so filled and empty slots line up.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.view.PagingListView;

public class ShopItemsAdapter extends PagingListView.PagingListAdapter {
	private final static String TAG = ShopItemsAdapter.class.getSimpleName();
	
	public static enum ITEM_TYPE{
		NONE,
		COORDINATION
	};
	
	/**
	 * Scale from the 640-pixel design width to the device width, computed once when the class
	 * loads. Example: a 1080-pixel screen gives 1.6875, so ITEM_WIDTH becomes (int)(144 * 1.6875)
	 * = 243 and ITEM_HEIGHT becomes (int)(126 * 1.6875) = 212.
	 */
	protected final static double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	
	private final int ITEM_WIDTH = 144;
	private final int ITEM_HEIGHT = 126;
	private final int ARROW_WIDTH = 22;
	
    protected LayoutInflater inflater;
    protected List<ShopItemsListVo> list;
    protected ImageCacheManager cacheManager;
    protected boolean isShop;
    protected boolean isGacha;	
    protected boolean isFace;
    public  boolean isHideSubTitle;
    
    /**
     * Data for one cell: asset is tried first, then url. subtitle is shown under the image and, in
     * shop mode, a non-empty subtitle also shows the arrow icon.
     */
    public static class ShopItemsListVo extends PagingListView.PagingListItemVo{
    	public String  asset;
    	public String  url;
    	public	int	cbfchksum;
    	public	String new_yn;
        public  int    is_new;
        public int id;
    	
        public String subtitle;
        public boolean loaded;
        public boolean fixed;

        public ShopItemsListVo(){
        	
        	this.init(null, null);
        }
        
        public ShopItemsListVo(String asset, String url) {
        	this.init(asset, url);
        }

        public ShopItemsListVo(String asset, String url, Object userdata) {
        	this.init(asset, url);
        	this.userdata = userdata;
        }
        
        /**
         * Reuses the object for new content; loaded is recomputed, but subtitle and fixed keep
         * their previous values.
         */
        public void setData(String asset, String url, Object userdata){
   		 	this.init(asset, url);
   		 	this.userdata = userdata;
        }
        
        public void setData(String asset, String url, String subtitle, Object userdata){
  		 	this.init(asset, url);
  		 	this.subtitle = subtitle;
  		 	this.userdata = userdata;
        }
   
        public ShopItemsListVo(String asset, String url, String subtitle, Object userdata) {
        	this.init(asset, url);
        	this.subtitle = subtitle;
        	this.userdata = userdata;
        }
        
        /**
         * loaded becomes true when at least one image source is given, so the no-argument
         * constructor leaves it false.
         */
        protected void init(String asset, String url){
        	this.asset = asset;
        	this.url = url;
        	this.loaded = (asset != null || url != null);
        }
    }
    
    /**
     * Left null by the constructors that take no ITEM_TYPE; getItemView then treats the cell like
     * NONE and uses CENTER_CROP.
     */
    protected ITEM_TYPE type; 
    private int cols;
    private int rows;
    protected final static double FONT_RATE = 0.039;
    private int allItemWidth;
    /**
     * Keeps the list for getItemView and hands it, with the grid size, to the base class; shop
     * mode is off and type stays null.
     */
    public ShopItemsAdapter(Context $context, List $list, int vrows, int vcols, ImageCacheManager $cmgr) {
    	super($context, $list, vrows, vcols);
        inflater = LayoutInflater.from($context);
        list = $list;
        cacheManager = $cmgr;
        this.isShop = false;
        this.allItemWidth = (int)(mFactorSW * ITEM_WIDTH) * 4 + 44;
        this.isGacha = false;
        this.isFace = false;
        this.isHideSubTitle = false;
        
        this.cols	= vcols;
        this.rows	= vrows;
    }
 
    public ShopItemsAdapter(Context $context, List $list, int vrows, int vcols, boolean isShop, ImageCacheManager $cmgr) {
        super($context, $list, vrows, vcols);
        inflater = LayoutInflater.from($context);
        list = $list;
        cacheManager = $cmgr;
        this.isShop = isShop;
        // Width of a four-item row plus 44 px. Example at 1080 px: (int)(144 * 1.6875) = 243, 243
        // * 4 + 44 = 1016. Every constructor assigns this field.
        this.allItemWidth = (int)(mFactorSW * ITEM_WIDTH) * 4 + 44;
        
        this.isGacha = false;
        this.isFace = false;
        this.isHideSubTitle = false;        
        
        this.cols	= vcols;
        this.rows	= vrows;
    }    

    public ShopItemsAdapter(Context $context, List $list, int vrows, int vcols, boolean isShop, ImageCacheManager $cmgr, ITEM_TYPE type) {
        super($context, $list, vrows, vcols);
        inflater = LayoutInflater.from($context);
        list = $list;
        cacheManager = $cmgr;
        this.isShop = isShop;
        this.allItemWidth = (int)(mFactorSW * ITEM_WIDTH) * 4 + 44;
        
        this.isGacha = false;
        this.isFace = false;
        this.isHideSubTitle = false;
        
        this.cols	= vcols;
        this.rows	= vrows;
        this.type = type;
    }   
    
    /**
     * Only constructor that sets isGacha, isFace and isHideSubTitle from its arguments; type stays
     * null here too.
     */
    public ShopItemsAdapter(Context $context, List $list, int vrows, int vcols, boolean isShop, ImageCacheManager $cmgr, boolean _isGacha, boolean _isFace, boolean _isHideSubTitle) {
        super($context, $list, vrows, vcols);
        inflater = LayoutInflater.from($context);
        list = $list;
        cacheManager = $cmgr;
        this.isShop = isShop;
        this.allItemWidth = (int)(mFactorSW * ITEM_WIDTH) * 4 + 44;

        isGacha = _isGacha;        
        isFace = _isFace;
        isHideSubTitle = _isHideSubTitle;
        
        this.cols	= vcols;
        this.rows	= vrows;
    }
    
    /**
     * Replaces only this adapter's own reference, which getItemView reads from then on.
     */
    public void setList(List list){
    	this.list = list;
    }
    
    @Override
    public int getItemViewWidth(){
    	// One column's share of the screen width, using the cols value given to the constructor.
    	return PC_Variables.getDisplayMetrics(null).screenWidth / this.cols; 
    }

   
    @Override
    public View getItemView(int position, View _v) {
        final View v;
        // A recycled view is reused as it is; otherwise the layout is inflated against a throwaway
        // FrameLayout with attachToRoot false, so the root's layout parameters are resolved
        // without adding it to any parent.
        if (_v == null) {
            v = inflater.inflate(R.layout.itm_shop_items, new FrameLayout(getContext()), false);
        }
        else {
        	v = _v; 
        }
        
       // A position outside the list returns the view unchanged, still showing whatever it held
       // before.
       if (list != null && position >= 0 && position < list.size()) {
	        ShopItemsListVo vo = list.get(position);
	        final ImageView image_content = (ImageView) v.findViewById(R.id.i_img_content);
	        // Clears the recycled picture and shows the loader before any loading starts, so a
	        // reused cell never shows the previous item's image.
	        image_content.setImageBitmap(null);
	        image_content.setVisibility(ImageView.INVISIBLE);        
	        v.findViewById(R.id.i_img_loader).setVisibility(View.VISIBLE);
	        if(vo.asset != null){
	        	// Asset path: an empty URI and a failed load both show ico_empty_item, and EXACTLY
	        	// scales the decoded image to the target size.
	        	DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder()
	        			.resetViewBeforeLoading(true)
	        			.showImageForEmptyUri(R.drawable.ico_empty_item)
	        			.showImageOnFail(R.drawable.ico_empty_item)
	        			.imageScaleType(ImageScaleType.EXACTLY)
	        			.build();
	        	
	        	cacheManager.findFromLocal(vo.asset, image_content, options, 
	        			new ImageLoadingListener(){
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri,	View view, Bitmap loadedImage) {
								// Reveals the image and hides the loader sibling, reached through
								// the image view's parent.
								if(view == null) return;
								view.setVisibility(View.VISIBLE);
								((ImageView) (((View)view.getParent()).findViewById(R.id.i_img_loader))).setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri,	View view, FailReason failReason){
								// Only logs; the image stays invisible and the loader keeps
								// showing.
								DebugManager.printError(TAG, imageUri);
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
		    					((ImageView) ((View)view.getParent()).findViewById(R.id.i_img_loader)).setVisibility(View.VISIBLE);
							}
	        		
	        	});
	        }
	        else if(vo.url != null){
	        	// URL path shows the image and hides the loader before the fetch starts, with no
	        	// completion listener.
	        	image_content.setVisibility(ImageView.VISIBLE);
		        ((ImageView) v.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);	        	
	        	cacheManager.getFromUrl(vo.url, image_content);
	        }
	        
	        // With neither asset nor url, the cell keeps the loader visible and the image hidden.
	        // At 1080 px the loader is sized 65 × 64 and the image 243 × 212.
	        LayoutUtil.setSize(LayoutType.FRAME, (ImageView) v.findViewById(R.id.i_img_loader), (int)(39*mFactorSW), (int)(38*mFactorSW));
	        LayoutUtil.setSize(LayoutType.FRAME, image_content, (int)(ITEM_WIDTH*mFactorSW), (int)(ITEM_HEIGHT*mFactorSW));
	        TextView txt_subtitle = (TextView)(v.findViewById(R.id.i_txt_subtitle));
	        txt_subtitle.setText(vo.subtitle);
	        ImageView imgDona = ((ImageView) v.findViewById(R.id.i_img_shop_dona));
	        
	        LayoutUtil.setSize(LayoutType.LINEAR, imgDona, (int)(ARROW_WIDTH*mFactorSW), (int)(ARROW_WIDTH*mFactorSW));
	        // The arrow icon appears only in shop mode with a non-empty subtitle; in every other
	        // case it is removed from layout.
	        if (isShop) {
	        	if(vo.subtitle != null && vo.subtitle.length() > 0) {
	        		imgDona.setVisibility(ImageView.VISIBLE);
	        	}
	        	else {
	        		imgDona.setVisibility(ImageView.GONE);
	        	}
	        }
	        else {
	        	imgDona.setVisibility(ImageView.GONE);
	        }
		        
		    // Despite its name this holds the screen width, which drives both the font size and
		    // the padding. Example at 1080 px: text size (int)(1080 * 0.039) = 42 px.
		    int deviceHeight = PC_Variables.getDisplayMetrics(null).screenWidth;
	        txt_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (deviceHeight*FONT_RATE * 1));
	       
	        LayoutUtil.setSize(LayoutType.FRAME, v.findViewById(R.id.i_img_selector), (int)(ITEM_WIDTH*mFactorSW), (int)(ITEM_HEIGHT*mFactorSW));
	        
	        int margin = 0;
	        // Spreads the width left over after four cells as left and right padding on each of
	        // them: at 1080 px, (1080 - 1016) / 8 = 8 px per side. Narrower screens add no
	        // padding, and a recycled view keeps whatever padding it had.
	        if (deviceHeight > this.allItemWidth) {
	        	margin = (deviceHeight - this.allItemWidth)/8;
	        } 
	        if (margin > 0) {
	            v.findViewById(R.id.i_lay_content).setPadding(margin,  0, margin, 0);            
	        }
	        
	        // Coordination items are fitted whole inside the frame; all others are cropped to fill
	        // it.
	        if (type != null && type == ITEM_TYPE.COORDINATION) {
	        	image_content.setScaleType(ScaleType.FIT_CENTER);
	        }
	        else {
	        	image_content.setScaleType(ScaleType.CENTER_CROP);
	        }
       }
       
        return v;
    }
    
    @Override
    public View getItemEmptyView(int position, View _v) {
        View v;
        if (_v == null) {
            v = inflater.inflate(R.layout.itm_shop_items, new FrameLayout(getContext()), false);
        }
        else {
        	v = _v; 
        }
       
        final ImageView image_content = (ImageView) v.findViewById(R.id.i_img_content);
        // Placeholder slot: the empty-item icon replaces any picture left in a reused view, while
        // the loader and selector are hidden.
        image_content.setImageResource(R.drawable.ico_empty_item);
        LayoutUtil.setSize(LayoutType.FRAME, (ImageView) v.findViewById(R.id.i_img_content), (int)(ITEM_WIDTH*mFactorSW), (int)(ITEM_HEIGHT*mFactorSW));
        ((ImageView) v.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
        v.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
        TextView txt_subtitle = (TextView)(v.findViewById(R.id.i_txt_subtitle));
        // Subtitle becomes a single space and its compound drawables are cleared.
        txt_subtitle.setText(" ");
        txt_subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        int deviceHeight = PC_Variables.getDisplayMetrics(null).screenWidth;
        txt_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (deviceHeight*FONT_RATE * 1));
        
        // Same padding rule as getItemView, so empty and filled cells line up.
        int margin = 0;
        if (deviceHeight > this.allItemWidth) {
        	margin = (deviceHeight - this.allItemWidth)/8;
        } 
        
        if (margin > 0) {
            v.findViewById(R.id.i_lay_content).setPadding(margin,  0, margin, 0);            
        }
        return v;
    }
    
    @Override
    public void displayItemDisabled(View v, boolean isSelected, int position) {
	    	// A true flag grays the image with the shared filter and false removes any filter; the
	    	// selector frame is hidden either way.
	    	if(isSelected) {    
	            ((ImageView) v.findViewById(R.id.i_img_content)).setColorFilter(PC_Variables.getGrayFilter());
	    	}
	    	else {
	    		((ImageView) v.findViewById(R.id.i_img_content)).clearColorFilter();
	    	}
        v.findViewById(R.id.i_img_selector).setVisibility(View.GONE); 
    }

    @Override
    public void displayItemSelected(View v, boolean isSelected, int position) {
        // The selector frame is shown for a selected cell and removed from layout otherwise.
        if (isSelected) {
            v.findViewById(R.id.i_img_selector).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
        }
    }

}
