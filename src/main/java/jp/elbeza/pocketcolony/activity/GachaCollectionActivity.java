/*
 * Builds a scrollable collection screen for gacha items. onCreate stacks a header from getHeader
 * above a scroll view that it fills by calling getView once per row, and each row holds three item
 * cards. getHeader must run before the rows are built, because it loads mData and the rate-page
 * settings from the PocketColonyDirector singleton, and getCount and getView both read mData.
 * getView walks the list through the shared cursor mTotalCount, so cards appear in list order
 * across successive rows. Most sizes are scaled from a 640-pixel-wide base by the screen width.
 * onClick closes the screen or opens a dialog for the rate page.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.service.gacha.GachaM.CollectionResultData.Item;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.OutlineTextView;

// ガチャコレクション一覧
public class GachaCollectionActivity extends AbstractActivity implements View.OnClickListener{
	private static final String TAG = GachaCollectionActivity.class.getSimpleName();
	// 画像のベースサイズ(ここから各要素の拡大率を計算する)
    private static final int BASE_IMAGE_WIDTH = 640;
    /**
     * Card frame height in base pixels; getView multiplies it by the width factor, so a
     * 1080-pixel-wide screen (factor 1.6875) gives 479.
     */
    private static final int BASE_EC_H			= 284;
    /**
     * Card frame width in base pixels; 192 * 1.6875 = 324 on a 1080-pixel-wide screen.
     */
    private static final int BASE_EC_W			= 192;
    
    /**
     * Multiplied by the screen width in pixels, not the factor. Header counts use twice this value
     * (1080 * 0.039 * 2 = 84) and card labels use 0.85 times it (35 px on a 1080-pixel-wide
     * screen).
     */
    public static final double FONT_RATE	= 0.039;	// フォントのベースの大きさ
    /**
     * Text outline width in base pixels, scaled by mFactorSW: 5 * 1.6875 = 8.4375 on a
     * 1080-pixel-wide screen.
     */
    private static final double SHADOW_SIZE = 5;	//各項目の影のサイズ
    /**
     * Right margin of the total-kinds count in base pixels: (int)(21 * 1.6875) = 35 on a
     * 1080-pixel-wide screen.
     */
    private static final double LBLSPPOS	= 21;	//種類数位置
    /**
     * Right margin of the owned count in base pixels: (int)(69 * 1.6875) = 116 on a
     * 1080-pixel-wide screen.
     */
    private static final double NOWGETPOS	= 69;	//アイテム数位置
    

    /**
     * Shared image loader; getView pulls thumbnails, card frames and rarity icons through it from
     * local storage.
     */
    private ImageCacheManager 	mCacheManager;
    private LinearLayout 		mListContainer;
    private ScrollView  		mScrollView;

	/**
	 * Item list read from the director in getHeader; when it is null, getCount returns 0 and no
	 * rows are built.
	 */
	private List<Item> 			mData;
	private LayoutInflater		mInflater;
	
    private LinearLayout 		mMainLayout;

	/**
	 * Number of items with collectcnt above zero. It starts at 0 and getHeader adds to it, so it
	 * is only valid after getHeader has run once.
	 */
	private int 				mCompNum = 0;
	/**
	 * Index of the next item for getView to place. It goes up once per card slot, including empty
	 * slots at the end of the last row.
	 */
	private int 				mTotalCount = 0;
    /**
     * Screen width divided by the 640 base with float division, so 1080 gives 1.6875; it is
     * computed when the instance is constructed.
     */
    private double				mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / (float) BASE_IMAGE_WIDTH;
    /**
     * True only for the main planet type. It is set in onCreate before getHeader reads it to
     * choose the header artwork.
     */
    private boolean				mainplanet=false;

    /**
     * Starts as the director's current planet ordinal; onCreate replaces it with the
     * "ba_pet_planet_no" extra when an intent is present.
     */
    private int 				planetTypeIndex = PocketColonyDirector.getInstance().getPlanetType().ordinal();

    /**
     * 直接呼び出されたか?
     */
    private boolean 			mIsCalledDirect;

    @SuppressWarnings("unused")
	private boolean 			isFromPetShop = false;

    /** ガチャ出現割合を表示する・しない */
    private boolean mShowRateYn = false;
    /** ガチャ出現割合ページのURL */
    private String mRateUrl = "";
    /**
     * Created in onCreate and used by getHeader to apply background bitmaps, so it must exist
     * before the header is built.
     */
    private RmpManager rmpManager;
    
    
    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if(intent!=null){
            // Using the director's current planet as the default keeps the starting value when the
            // extra is missing.
            planetTypeIndex = intent.getIntExtra("ba_pet_planet_no", PocketColonyDirector.getInstance().getPlanetType().ordinal());
        }

        // The inflater is kept for getView, which inflates one card layout per slot.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCacheManager = ImageCacheManager.getInstance(this);
        mMainLayout = new LinearLayout(getBaseContext());
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        // The root layout becomes the content view while still empty; the header and scroll frame
        // are added to it afterwards.
        setContentView(mMainLayout);
        // This must come before getHeader at the header step, because getHeader calls
        // addBackgroundBitmap on this manager.
        this.rmpManager = new RmpManager(getBaseContext(),getWindow());
        
        // The main-planet flag has to be set here, before getHeader branches on it.
        mainplanet =
                (PocketColonyDirector.getInstance().getPlanetType()
                        == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) ? true
                        : false;

        if(getIntent().getExtras() != null) {
            // Without extras the flag stays false, so the screen is treated as opened from another
            // screen.
            mIsCalledDirect = getIntent().getBooleanExtra("ba_direct", false);
        }
    	
        if(!mIsCalledDirect) {
            // The slide-in animation is used only for indirect opening; onBackPressed plays the
            // matching reverse slide in that case.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // getHeader also loads mData and the rate settings, so it must run before getCount is
        // called below.
        final View headerView = getHeader();
        if ( headerView != null ) {
            mMainLayout.addView(headerView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        
        mScrollView = new ScrollView(this);
        mScrollView.setBackgroundResource(R.drawable.bgi_gachacolle_bottom);
    
        mListContainer = new LinearLayout(this);
        mListContainer.setOrientation(LinearLayout.VERTICAL);
        // 1行に3件ずつ並べる
        final int count = getCount();
        // Row count is the item count divided by three, rounded up: 7 items give 2 + 1 = 3 rows, 6
        // give 2 and 0 give none.
        final int roop = (count/3) + (count%3 != 0 ? 1 : 0);
        for(int i=0; i<roop; ++i){
            // Each getView call uses three slots through mTotalCount, so calling it in a loop lays
            // out the items in list order.
            mListContainer.addView(getView());
        }
        mScrollView.addView(mListContainer);

        // The frame lets the cloud strip be drawn on top of the scroll view's upper edge.
        FrameLayout fl = new FrameLayout(this);
        fl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
		fl.addView(mScrollView);
		ImageView iv = new ImageView(this);
		if(mainplanet)
			iv.setImageResource(R.drawable.bgi_gachacolle_cloud);
		else
			iv.setImageResource(R.drawable.bgi_gachacolle_cloud2);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			        LayoutParams.WRAP_CONTENT));
		// The cloud is added after the scroll view, so it is drawn above it. It is sized to 640 x
		// 30 base pixels.
		fl.addView(iv);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(640*mFactorSW), (int)(30*mFactorSW));
		mScrollView.setFadingEdgeLength(0);
		// Fading edges are turned off so the list does not fade under the cloud strip.
		mScrollView.setVerticalFadingEdgeEnabled(false);
        final LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // A height of 0 with weight 1 makes the frame take all the height left under the header.
        scrollViewLayoutParams.weight = 1.0f;
        mMainLayout.addView(fl, scrollViewLayoutParams);
    }

    /** ヘッダー部分 */
    public View getHeader() {
    	
		// These reads are side effects that other members rely on: getCount, getView and onClick
		// use the values stored here.
		mData = PocketColonyDirector.getInstance().getArrayListObject();
		mShowRateYn = PocketColonyDirector.getInstance().getGachaRateShowYn();
		mRateUrl = PocketColonyDirector.getInstance().getGachaRateUrl();
    	// Inflating against a temporary LinearLayout with attach set to false gives the root
    	// LinearLayout params, which match mMainLayout, without attaching it to anything.
    	FrameLayout convertView = (FrameLayout) LayoutInflater.from(getBaseContext()).
                inflate(R.layout.hdr_gacha_colle_list_header, new LinearLayout(this), false);
        // Raw screen width in pixels; the close button and label images below use direct fractions
        // of it rather than mFactorSW.
        final int width = PC_Variables.getDisplayMetrics(null).screenWidth;
        
        // Each planet type gets its own title, background and header height. A planet type that
        // matches no branch keeps the sizes from the layout file.
        if(mainplanet) {
        	rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_bgi_gachacolle_top),
                    R.drawable.bgi_gachacolle_itemlist);
			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_img_title),
                    R.drawable.title_itemlist);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_title),
					-100000, (int)(15*mFactorSW),(int)(450*mFactorSW),(int)(68*mFactorSW) );
			
			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_gacha_list_header),
                    R.drawable.bgi_list_header_quest);
			// 122 base pixels gives (int)(122 * 1.6875) = 205 on a 1080-pixel-wide screen.
			final int height = (int)(122*mFactorSW);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_gacha_list_header),
				-100000, height);
        }else if(PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_NAGUSAME){
        		
    			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_img_title),
                        R.drawable.title_itemlist2);
    			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_bgi_gachacolle_top),
                        R.drawable.bgi_gachacolle_itemlist2);
    			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_title),
    					-100000, (int)(20*mFactorSW),(int)(284*mFactorSW),(int)(54*mFactorSW) );
    			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_gacha_list_header),
                        R.drawable.bgi_list_nagusame_header);
    			final int height2 = (int)(116*mFactorSW);
    			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_gacha_list_header),
    				-100000, height2);
			
        }else if (PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_DOG) {
	    		
			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_bgi_gachacolle_top)
                    ,R.drawable.bgi_gachacolle_itemlist2);
	    			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_img_title), R.drawable.title_pet_gacha_collection);
	    			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_title),
	    					-100000, (int)(17*mFactorSW),(int)(406*mFactorSW), (int)(53*mFactorSW) );
	    				
    					rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_gacha_list_header),
                                R.drawable.bgi_list_header_pet);
    					final int height3 = (int)(108*mFactorSW);
    					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_gacha_list_header),
    							-100000, height3);
			
        }else if (PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_CAT) {
		
		rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_bgi_gachacolle_top)
                    ,R.drawable.bgi_gachacolle_itemlist2);
			rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_img_title), R.drawable.title_cat_gacha_collection);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_img_title),
					-100000, (int)(17*mFactorSW),(int)(328*mFactorSW), (int)(82*mFactorSW) );
				
					rmpManager.addBackgroundBitmap(convertView.findViewById(R.id.i_lay_gacha_list_header),
                            R.drawable.bgi_list_header_pet_cat);
					final int height3 = (int)(108*mFactorSW);
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_gacha_list_header),
							-100000, height3);
			
        }

		// The top background height of 224 base pixels applies to every planet type.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_bgi_gachacolle_top),
				-100000, (int)(224*mFactorSW));
		
		Button ibtnGachaRate = (Button) convertView.findViewById(R.id.i_btn_gacha_rate);
		ibtnGachaRate.setOnClickListener(this);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ibtnGachaRate, 0, (int)(100*mFactorSW), (int)(10*mFactorSW), 0, (int)(152*mFactorSW), (int)(47*mFactorSW));
		// The rate button is shown only when the director allows it; onClick checks the same flag
		// again.
		ibtnGachaRate.setVisibility((mShowRateYn) ? View.VISIBLE : View.GONE);
		
		Button mBtnCloseAll = (Button) convertView.findViewById(R.id.i_btn_close_all);
        mBtnCloseAll.setOnClickListener(this);
        final FrameLayout.LayoutParams flayoutparam2 = (FrameLayout.LayoutParams)mBtnCloseAll.getLayoutParams();
        // On a 1080-pixel-wide screen: 0.1125 gives a width of 121 and 0.1219 gives a height of
        // 131.
        flayoutparam2.width = (int)(0.1125 * (double)width);
        flayoutparam2.height = (int)(0.1219 * (double)width);
        // On a 1080-pixel-wide screen the top margin is 16 and the right margin is 30.
        flayoutparam2.setMargins(0, (int)((double)width * 0.0156), (int)((double)width * 0.0281), 0);
        mBtnCloseAll.setLayoutParams(flayoutparam2);

		if(mainplanet){
			// The main planet's count block sits 50 base pixels from the bottom; the other planets
			// use 60.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_totalnum), -100000, -100000, -100000, (int)(50*mFactorSW));
		} else {
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_totalnum), -100000, -100000, -100000, (int)(60*mFactorSW));
		}

        ImageView imgtt =   (ImageView) convertView.findViewById(R.id.i_img_totalnum);
        final FrameLayout.LayoutParams layoutparam3 = (FrameLayout.LayoutParams) imgtt.getLayoutParams();
        // On a 1080-pixel-wide screen: 381 x 84.
        layoutparam3.width = (int)(0.3531 * (double)width);
        layoutparam3.height = (int)(0.0781 * (double)width);
        imgtt.setLayoutParams(layoutparam3);
        
        ImageView imgnn =   (ImageView) convertView.findViewById(R.id.i_img_nowgetnum);
        final FrameLayout.LayoutParams layoutparam4 = (FrameLayout.LayoutParams) imgnn.getLayoutParams();
        // On a 1080-pixel-wide screen: 671 x 84.
        layoutparam4.width = (int)(0.6219 * (double)width);
        layoutparam4.height = (int)(0.0781 * (double)width);
        imgnn.setLayoutParams(layoutparam4);

        ImageView imgcp =   (ImageView) convertView.findViewById(R.id.i_img_lbl_gacha_complete);
        final FrameLayout.LayoutParams layoutparam7 = (FrameLayout.LayoutParams) imgcp.getLayoutParams();
        // On a 1080-pixel-wide screen: 948 x 97.
        layoutparam7.width = (int)(0.8781 * (double)width);
        layoutparam7.height = (int)(0.0906 * (double)width);
        imgcp.setLayoutParams(layoutparam7);

        
        int total = 0;
        if(mData!=null) {
            int cnt = 0;
            // total ends up equal to the list size, and mCompNum counts every item collected at
            // least once.
            for (Item item : mData) {

               if(item.collectcnt>0) {
                    mCompNum++;
                }
                cnt++;
            }
           total = cnt;
        }
        OutlineTextView mColleNumTxt =(OutlineTextView) convertView.findViewById(R.id.i_txt_gacha_colle_kind);
        mColleNumTxt.setText(String.valueOf(total));

        // The value is truncated to a whole number: 1080 * 0.039 * 2.0 = 84.24 becomes 84.
        final float fontsize = (int)(width * FONT_RATE * 2.0);

        mColleNumTxt.setTextSize((int)fontsize);
        mColleNumTxt.setOutlineWidth ( (float)(mFactorSW * SHADOW_SIZE ) );

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, mColleNumTxt, 0, 0, (int) (mFactorSW * LBLSPPOS ), 0);

        // すべて持っている場合
        if ( mCompNum == total ) {
            // The "all owned" case is tested first, so a null or empty list (0 equals 0) shows the
            // complete label rather than the none-owned layout.
            convertView.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
            convertView.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.VISIBLE);
           
        }
        // 1つも所持してない場合
        else if( mCompNum == 0 ) {
        	convertView.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
        	convertView.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
        	FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.i_lay_totalnum);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // With nothing owned, the owned-count row is hidden and the total block moves to a
            // bottom margin of 0.035 * width, which is 37 on a 1080-pixel-wide screen.
            param.setMargins(0, 0, 0, (int)(0.035*(double)width));
            layout.setLayoutParams(param);
        } else{
            // 所持数表示
            // テキスト設定
            OutlineTextView mRestHaveTxt =(OutlineTextView) convertView.findViewById(R.id.i_txt_gacha_colle_rest);
            // Partial ownership: the owned count is shown beside the total, with the same font
            // size and outline as the total.
            mRestHaveTxt.setText(String.valueOf(mCompNum));
            mRestHaveTxt.setTextSize((int)fontsize);
            mRestHaveTxt.setOutlineWidth ((float)(mFactorSW * SHADOW_SIZE ) );
            
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, mRestHaveTxt, 0, 0, (int) (mFactorSW * NOWGETPOS ), 0);
            
            // フラグ設定
            convertView.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
            convertView.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.VISIBLE);
   
        }

        return convertView;
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View v) {
        // The close button finishes the screen without the custom transition that onBackPressed
        // sets.
        if (v.getId() == R.id.i_btn_close_all) {
            finish();
        }
        else if (v.getId() == R.id.i_btn_gacha_rate) {
            // The dialog opens only when the rate display is enabled and a relative URL was
            // provided.
            if (mShowRateYn && mRateUrl.length() > 0) {
                final Bundle args = new Bundle();
                // The relative rate path is appended to the web base URL from the director's
                // startup data.
                final String url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl
                        + mRateUrl;
                args.putString("url", url);
                args.putBoolean("mutebgm", false);
                args.putBoolean("from_donashop", false);
                // The bundle passes the URL and two false flags to the dialog that the activity
                // builds for this ID.
                showDialog(58825, args);
            }
        }
    }

    @Override
    public void onBackPressed() {
        
        finish();
        
        // A screen opened directly exits with ani_exit and no enter animation. Otherwise the slide
        // from onCreate is reversed.
        if(mIsCalledDirect == true) {
            overridePendingTransition(0,R.anim.ani_exit);
        }
        else {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        
    }

    /** 1行分(3件)のビューを生成する */
    public View getView() {
        final LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // mTotalCount at the start of the row; num == 0 marks the first row for extra top padding.
        final int num = mTotalCount;
        ColorMatrix mColorMatrix = new ColorMatrix();
        mColorMatrix.setSaturation(0);
        Item mItem;
        final int width = PC_Variables.getDisplayMetrics(null).screenWidth;
        // Same ratio as mFactorSW, recomputed here from the current screen width.
        double factor = width / (float) BASE_IMAGE_WIDTH;
        // Three slots per row; each slot inflates its own card.
        for (int i = num; i < num + 3; i++) {
            final FrameLayout convertView = (FrameLayout) mInflater.inflate(R.layout.itm_gacha_colle_thumb, new LinearLayout(getBaseContext()), false);
            ImageView imgf   = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle_frame);
            // The frame is scaled from 192 x 284 base pixels.
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgf, (int)(BASE_EC_W*factor), (int)(BASE_EC_H*factor));
            ImageView iconView        = (ImageView)convertView.findViewById(R.id.i_img_gacha_colle);

            final LayoutParams layoutparam2 = iconView.getLayoutParams();
            // On a 1080-pixel-wide screen the icon is 259 x 229, with a top margin of 70.
            layoutparam2.width = (int)(0.2406 * (double)width);
            layoutparam2.height = (int)(0.2125 * (double)width);
            ((FrameLayout.LayoutParams)layoutparam2).setMargins(0, (int)(0.065 * (double)width), 0, 0);
            iconView.setLayoutParams(layoutparam2);
            
            TextView mItemMarkTextView        = (TextView) convertView.findViewById(R.id.i_txt_gacha_colle);

            float fontsize = (int)(width * FONT_RATE * 0.85);

            
            // The size is in pixels: 1080 * 0.039 * 0.85 = 35.8, truncated to 35 px.
            mItemMarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)fontsize);

            // Slots past the end of the list take the else branch and become invisible, so the
            // last row keeps three equal columns.
            if (mTotalCount < getCount()) {
                mItem = mData.get(mTotalCount);
                final String thumbnailName = mItem.buildFileName();
                String thumbnailPath = "";
                // The thumbnail folder is chosen by item kind. The first matching check wins, so
                // kinds are tested in this order.
                if(mItem.isItemKindUserItem()) {
                	if(mItem.itemtype.equals("hair")) {
                        // Hair items use a thumbnail folder. replace changes every "hair" in the
                        // full path to "thair".
                        thumbnailPath = PC_ItemFolderPolicy.itemImagePathWithName(thumbnailName).
                                replace("hair", "thair"); //サムネイル用処理
					}else{
						thumbnailPath = PC_ItemFolderPolicy.itemImagePathWithName(thumbnailName);
					}
                } else if(mItem.isItemKindRoom() || mItem.isItemKindDishFood()) {
                    thumbnailPath =  PC_ItemFolderPolicy.objectImagePathWithName(thumbnailName);
                } else if(mItem.isItemKindPlanet()) {
                    thumbnailPath =  PC_ItemFolderPolicy.planetImagePathWithName(thumbnailName);
                } else if(mItem.isItemKindNagusamePlanet()) {
                    thumbnailPath =  PC_ItemFolderPolicy.planetNagusameImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindDogPlanet()){
                    thumbnailPath =  PC_ItemFolderPolicy.planetDogImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindCatPlanet()){
                    thumbnailPath =  PC_ItemFolderPolicy.planetCatImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindPetBody()){
                	thumbnailPath =  PC_ItemFolderPolicy.petBodyItemImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindPetItemDog() || mItem.isItemKindPetItemCat()){
                	thumbnailPath =  PC_ItemFolderPolicy.petFashionItemImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindPetToy() || mItem.isItemKindPetFood()){
                	thumbnailPath =  PC_ItemFolderPolicy.petGoodsItemImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindPetAction()){
                	thumbnailPath =  PC_ItemFolderPolicy.petActionItemImagePathWithName(thumbnailName);
                }else if(mItem.isItemKindFace()){
                    thumbnailPath =  PC_ItemFolderPolicy.bodyImagePathWithName(thumbnailName);
                }
 
                TextView mainLabel =  (TextView) convertView.findViewById(R.id.i_txt_gacha_colle);
                // The label is 0.26 of the screen width, which is 280 on a 1080-pixel-wide screen.
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, mainLabel, (int)((width * 0.26)), -100000);
                mainLabel.setText((mItem.itemname));

                LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.i_lay_label), 0, (int)(90*factor));



				DebugManager.printLog(thumbnailPath);
            	// The item thumbnail is loaded from local storage into the icon view.
            	mCacheManager.findFromLocal(thumbnailPath, iconView, false);
                
                if((mItem.collectcnt==0)){
                	String commonImagePath = PC_ItemFolderPolicy.gachaCollectionCommonImagePathWithFullName("bg_gcard_off@2x.png");
                	mCacheManager.findFromLocal(commonImagePath, (ImageView) convertView.findViewById(R.id.i_img_gacha_colle_frame), false);
                }else{
                	String commonImagePath = PC_ItemFolderPolicy.gachaCollectionCommonImagePathWithFullName("bg_gcard_get_rare" + mItem.rarity + "@2x.png");
                	mCacheManager.findFromLocal(commonImagePath, (ImageView) convertView.findViewById(R.id.i_img_gacha_colle_frame), false);
                	
                }
                
                ImageView imgVw   = (ImageView) convertView.findViewById(R.id.i_img_gacha_rarity);
                // Rarity 0 or below hides the icon. Only rarities 1 and 2 get explicit sizes;
                // other positive values keep the layout's size.
                if(mItem.rarity>0){
                	final String commonImagePath = PC_ItemFolderPolicy.gachaCollectionCommonImagePathWithFullName("icn_gacha_rarity" + mItem.rarity + "@2x.png");
                	mCacheManager.findFromLocal(commonImagePath, imgVw, false);
                	if(mItem.rarity == 1){
                		// Rarity 1 icon: 104 x 34 base pixels, which is 175 x 57 on a
                		// 1080-pixel-wide screen.
                		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, imgVw, 0, 0, 0, (int)(1*factor),(int)(104*factor),(int)(34*factor));
                	} else if(mItem.rarity == 2){
                		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, imgVw, 0, 0, 0, (int)(1*factor),(int)(167*factor),(int)(38*factor));
                	}
                }
                else{
                	imgVw.setVisibility(View.GONE);
                }
                


            } else {
            	// INVISIBLE rather than GONE keeps the empty slot's space, so the row's weights
            	// stay equal.
            	convertView.setVisibility(View.INVISIBLE);
            }
            ll.addView(convertView);
            LinearLayout.LayoutParams FrameLayoutParam = (LinearLayout.LayoutParams) convertView
                    .getLayoutParams();
            // Weight 1 on each of the three cards splits the row width equally. The top margin is
            // 0.05 * width, which is 54 on a 1080-pixel-wide screen.
            FrameLayoutParam.weight = 1;
            FrameLayoutParam.setMargins(0, (int)(0.05 * (double)width), 0, 0);
            convertView.setLayoutParams(FrameLayoutParam);
            // 先頭行のみ上部に余白を追加する
            if(num==0) {
                // The extra top padding applies only to the first row's cards.
                convertView.setPadding(0, (int)(0.05 * (double)width), 0, 0);
            }
            // The cursor moves on for every slot, including empty ones, so the next row starts
            // three items later.
            mTotalCount++;
        }
        return ll;
    }

    /**
     * リストの全要素数を取得する。
     * 
     */
    public int getCount() {
        // A null list counts as empty, so onCreate builds no rows.
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }
    
    
}
