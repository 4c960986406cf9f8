/*
 * Builds a friend list screen: a scaled header with title, search box and sort button, a body that
 * wraps the list with a result-count line, and an empty-state view. It also fetches the rows from
 * the server. initList reads the launch bundle to choose between a mode that only shows search
 * results and a selection mode, where tapping a friend returns it as the activity result.
 * searchFriendsList and fetchHelperList start request threads whose completion callbacks move to
 * the UI thread and install a new FriendsOnlyListAdapter. State is shared through fields: the sort
 * index, the last search word and the last result. getHeader and getBody must run before initList,
 * because initList uses views they create.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.FriendsOnlyListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.social.HelperListThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * List UI handler plugged into the shared list framework through AbstractBaseListUIHandler; the
 * framework supplies mFactorSW, mRmpManager and the list hooks used below.
 */
public class FriendsOnlyListHandler extends AbstractBaseListUIHandler {
	/**
	 * Scratch references reused by each layout step in getHeader, getBody, setLayout and the fit
	 * methods; each step overwrites them, so no value carries meaning between calls.
	 */
	private LinearLayout.LayoutParams lllp;
	private ImageView iv;
	private FrameLayout.LayoutParams fllp; 
	private FrameLayout fl ;
	private LinearLayout ll;
	private TextView tv;
	private Button btn;
	private EditText etsearch;

	public static final String BUNDLE_KEY_O_FRIEND_DATA = "friend";
	public static final String BUNDLE_KEY_TREEHELPER = "bundlekeytreehelper";
	public static final String BUNDLE_KEY_I_SCREEN_ID = "screenid";
	
	/**
	 * Page size sent as "rowcnt" on every friend and helper request.
	 */
	public static final int ROWCNT = 20;
	/**
	 * friendList holds the latest search result and is indexed by onItemClick; helpAdaList holds
	 * the latest helper-list result, with its helper rows copied into friendList.
	 */
	private FriendM friendList, helpAdaList;

	/**
	 * selectionMode starts as true and is replaced by the "ba_result" bundle flag in initList; it
	 * decides whether row taps return a friend and whether back finishes the activity. isAfterCook
	 * makes onClose notify the native layer.
	 */
	private boolean selectionMode, isAfterCook = false;
	@SuppressWarnings("unused")
	private RadioGroup.LayoutParams rglp;
	@SuppressWarnings("unused")
	private RadioButton radioBtn;
	@SuppressWarnings("unused")
	private RadioGroup rg;
    private ImageView listEmptyViewLogo = null;
    private TextView listEmptyViewMessage = null;
	private TextView titleText;
	private TextView i_txt_count;
	private FrameLayout.LayoutParams listFllp;

    private Button btnOption;
    private RadioGroup orderOptionList = null;
    private FrameLayout orderOptionLayer = null;
    /**
     * One index drives three things: FriendThread.ORDER_CRITERIA for the request,
     * shortConditionNames for the button label, and the radio button offset from R.id.i_rdo_01.
     * All three must stay aligned.
     */
    private int orderCriteriaIndex = 0;
    /**
     * Last word submitted from the search box; a sort change re-sends it so the new order applies
     * to the same filter.
     */
    private String searchWord = "";
	private AbstractBaseListUIHandler.ListId fromScreenId;
    private ImageCacheManager cacheManager = null;
    /**
     * Sort labels loaded once from R.array.a_friend_order in initList and indexed by
     * orderCriteriaIndex.
     */
    private String[] shortConditionNames;
	
    public FriendsOnlyListHandler() {
		
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getHeader() {
		// Every size below is a design-pixel value multiplied by mFactorSW and truncated to int.
		// For example, with mFactorSW 1.5 the 120 header height becomes 180 px, and with 0.75 the
		// 22 corner pieces become 16 px, because 16.5 truncates.
		View headerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list, new LinearLayout(getBaseContext()), false);
		
		fl = (FrameLayout)headerView.findViewById(R.id.i_lay_title);
		mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(120 * mFactorSW);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView)headerView.findViewById(R.id.title_friends);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.title_poketomo);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(380 * mFactorSW);
		fllp.height = (int)(68 * mFactorSW);
		fllp.leftMargin = (int)(130 * mFactorSW);
		fllp.topMargin = (int)(7 * mFactorSW);
		iv.setLayoutParams(fllp);
		
		btn = (Button)headerView.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(70 * mFactorSW);
		fllp.height = (int)(74 * mFactorSW);
		fllp.leftMargin = (int)(18 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams(fllp);
		
		btn = (Button)headerView.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(72 * mFactorSW);
		fllp.height = (int)(78 * mFactorSW);
		fllp.leftMargin = (int)(552 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams(fllp);
		
		ll = (LinearLayout)headerView.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(22 * mFactorSW);
		lllp.setMargins((int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), 0);
		ll.setLayoutParams(lllp);
		iv = (ImageView)headerView.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)headerView.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)headerView.findViewById(R.id.bg_popuplist_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		ll = (LinearLayout)headerView.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.setMargins((int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), 0);
		ll.setLayoutParams(lllp);
		iv = (ImageView)headerView.findViewById(R.id.bg_popuplist_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)headerView.findViewById(R.id.bg_popuplist_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		tv = (TextView)headerView.findViewById(R.id.i_txt_title);
		mRmpManager.addBackgroundBitmap(tv, R.drawable.bg_popuplit_category);	
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(560 * mFactorSW);
		lllp.height = (int)(68 * mFactorSW);
		lllp.setMargins((int)(3 * mFactorSW), 0, (int)(3 * mFactorSW), 0);
		tv.setLayoutParams(lllp);
		// Text size is given in raw pixels (COMPLEX_UNIT_PX) so it scales with mFactorSW like the
		// layout, instead of with the system font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));

		fl = (FrameLayout)headerView.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(68 * mFactorSW);
		lllp.setMargins((int)(3 * mFactorSW), 0, (int)(3 * mFactorSW), 0);
		fl.setLayoutParams(lllp);
		
		// The search box shares the i_lay_search_plus_count frame with the sort button; the
		// button's 370 left margin places it just right of this 357-wide field.
		etsearch = (EditText)headerView.findViewById(R.id.i_edt_search);
		mRmpManager.addBackgroundBitmap(etsearch, R.drawable.bg_kensaku_waku_short);
		fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
		fllp.width = (int)(357 * mFactorSW);
		fllp.height = (int)(50 * mFactorSW);
		fllp.leftMargin = (int) (1 * mFactorSW);
		etsearch.setLayoutParams(fllp);
		etsearch.setPadding((int)(11 * mFactorSW), 0, (int)(10 * mFactorSW), 0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		// sort condition
		btnOption = (Button)headerView.findViewById(R.id.i_btn_option);
        mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
        fllp.width = (int) (188 * mFactorSW);
        fllp.height = (int) (64 * mFactorSW);
        fllp.leftMargin = (int) (370 * mFactorSW);
        btnOption.setLayoutParams(fllp);
        btnOption.setPadding((int) (20 * mFactorSW), (int) (10 * mFactorSW), (int) (18 * mFactorSW), 0);
        btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));	

        // Hidden by default; only the PRESENT_MSG branch of initList makes it visible and gives it
        // a label.
        btnOption.setVisibility(View.GONE);
		
		return headerView;
	}

	@Override
	public View getBody(View headerView) {
		
		// The headerView parameter is cast to ListView below, so the caller passes the list itself
		// here, not the view built by getHeader.
		CommonListBodyView v = new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST, mRmpManager);
		v.setBgTopVisibility(View.GONE);

		ll = (LinearLayout)v.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.bottomMargin = (int) (60 * mFactorSW);
		ll.setLayoutParams(fllp);
        // With no list passed, the body holds only the background container and no list or count
        // line is created. initList would then fail when it touches i_txt_count.
        if (headerView != null) {
            ((ListView)headerView).setSelector(new ColorDrawable(Color.TRANSPARENT));
            ((ListView)headerView).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            ((ListView)headerView).setDividerHeight((int) (4 * mFactorSW));
            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams tempParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempParam.width = (int) (558 * mFactorSW);
            tempParam.height = (int) (42 * mFactorSW);

            i_txt_count = new TextView(getActivity());
				
        	mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
        	
        	i_txt_count.setTextColor(Color.parseColor("#ffffff"));
        	i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
        	i_txt_count.setGravity(Gravity.CENTER);
        	
            ll.addView(i_txt_count, tempParam);

            LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listViewParam.weight = 1;
            listViewParam.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW));
            // Weight 1 with MATCH_PARENT lets the list take all the height left under the fixed
            // 42-unit count line.
            ll.addView(headerView, listViewParam);
            
            // The count line starts hidden; initList shows it only in the non-selection mode.
            i_txt_count.setVisibility(View.GONE);

            listFllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.START); 
            // The margins inset the list inside the body frame; the 62 bottom margin sits slightly
            // above the 60 bottom margin given to bg_content.
            listFllp.setMargins((int)(41 * mFactorSW),(int)(10 * mFactorSW),(int)(41 * mFactorSW),(int)(62 * mFactorSW));
            v.addView(ll, listFllp);
        }
		return v;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void finalize() {
		
	}

	@Override
	public void initList(final ListView listView, Bundle data) {
		// Without a bundle the screen stays in selection mode with fromScreenId null, and neither
		// branch below issues a request.
		this.selectionMode = true;
		if (data != null) {
			this.selectionMode = data.getBoolean("ba_result");
			// A missing key yields null here, which matches neither PRESENT_MSG check in this
			// class.
			fromScreenId = (AbstractBaseListUIHandler.ListId)data.get(BUNDLE_KEY_I_SCREEN_ID);
			isAfterCook = data.getBoolean("ba_after_cook", false);
		}
        cacheManager = ImageCacheManager.getInstance(getActivity());
		// setLayout looks up header views by id, so the header must already be attached to the
		// activity.
		setLayout();
        
        // restore the saved sort order
        this.orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndexFriendsOnly();
		
        //1. add empty view to list view.
        RelativeLayout emptyLoadingLayout = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, new LinearLayout(getBaseContext()), false);
        // The empty-state layout is added next to the list inside the list's parent and registered
        // as its empty view, so ListView toggles it whenever the adapter has no rows.
        emptyLoadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLoadingLayout.setVisibility(View.GONE);
        
        fitLayoutEmptyView(emptyLoadingLayout);
        
        ((ViewGroup)listView.getParent()).addView(emptyLoadingLayout);
        // fitLayoutEmptyView, called just above, has filled listEmptyViewLogo and
        // listEmptyViewMessage; every later visibility change relies on those fields.
        listView.setEmptyView(emptyLoadingLayout);
        
        //2. load list data for display.
		if (shortConditionNames == null) {
            // Loaded only when still null, so a repeated initList keeps the array already read.
            shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
        }
        // Non-selection mode: the search row is removed and the count line is shown with zero,
        // then an unfiltered first page is requested. The empty-state pieces stay invisible until
        // the success callback reveals them.
        if (!this.selectionMode) { //friend search
			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
			i_txt_count.setVisibility(View.VISIBLE);
			i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
			
			listEmptyViewLogo.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);

			searchFriendsList(0, "", null, true);
		} else {
			 // Selection from the present screen: this enables search, the sort button and the
			 // present-specific empty message. With any other source, selection mode loads nothing
			 // here.
			 if (fromScreenId == AbstractBaseListUIHandler.ListId.PRESENT_MSG) { //send present with friends
				 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
				 
			 		listEmptyViewLogo.setVisibility(View.INVISIBLE);
			 		listEmptyViewMessage.setVisibility(View.INVISIBLE);
			 		listEmptyViewMessage.setGravity(Gravity.START);
					listEmptyViewMessage.setText(R.string.i_list_emp_present_friend);
	
					findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.i_edt_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			            @Override
			            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
							// A search fires for soft-keyboard actions SEARCH, NEXT or DONE (no
							// key event), or for a hardware ENTER or SOFT_LEFT key event. Any
							// other action returns false, so the default editor handling runs.
							if (((event == null) && ((actionId == EditorInfo.IME_ACTION_SEARCH)
										|| (actionId == EditorInfo.IME_ACTION_NEXT)
										|| (actionId == EditorInfo.IME_ACTION_DONE)))
										|| ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) 
												|| (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						    		) {
								searchWord = textView.getText().toString();
								// An empty entry still consumes the action (returns true) but
								// starts no request, so clearing the box does not reload the
								// unfiltered list.
								if (searchWord != null && searchWord.isEmpty() != true) {
					            	searchFriendsList(0, searchWord, null, true);
								}

						    	return true;
					        }
						    
						    return false;
			            }
					});
				i_txt_count.setVisibility(View.GONE);
				i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));

				btnOption.setVisibility(View.VISIBLE);
				// Labels the sort button with the restored index; an index beyond the string
				// array's length would throw here.
				btnOption.setText(shortConditionNames[orderCriteriaIndex]);
				
				searchFriendsList(0, "", null, true);
			 }
		}
		
	}
	
	private void setLayout() {
		titleText = (TextView) findViewById(R.id.i_txt_title);
		// Only the present-screen source changes the header: the title text, and either the
		// nagusame planet theme (asset background, taller header, smaller title image, themed back
		// button) or a flat pink background with the default title geometry.
		if (fromScreenId == AbstractBaseListUIHandler.ListId.PRESENT_MSG) {
			titleText.setText(R.string.l_friends_list);

			if (PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
                setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_main_ip5"));

				fl = (FrameLayout) findViewById(R.id.i_lay_title);
				mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_nagusame_header);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, fl, -100000, (int) (116 * mFactorSW));
				
				iv = (ImageView) findViewById(R.id.title_friends);
	            iv.setBackgroundResource(R.drawable.title_nagu_present);
                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (221 * mFactorSW), (int) (20 * mFactorSW), (int) (198 * mFactorSW), (int) (54 * mFactorSW));

				((RecyclableButton) findViewById(R.id.i_btn_backe)).setBackground(0, R.drawable.btn_back_nagu_on,
						R.drawable.btn_back_nagu_off, 0);
					
			} else {
				setBackgroundColor(0xffffceda);
				iv = (ImageView)findViewById(R.id.title_friends);
				iv.setBackgroundResource(R.drawable.bgi_title_present);
				fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
				fllp.width = (int)(380 * mFactorSW);
				fllp.height = (int)(68 * mFactorSW);
				fllp.leftMargin = (int)(130 * mFactorSW);
				fllp.topMargin = (int)(7 * mFactorSW);
				iv.setLayoutParams(fllp);
			}
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// In selection mode, back finishes the activity with a slide-out and reports the event as
		// handled. Otherwise it returns false and leaves handling to the caller.
		if (selectionMode) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean handleButtons(View v) {
        // Returns true only for the back and sort buttons, so the framework keeps handling every
        // other button.
        if (v.getId() == R.id.i_btn_backe) {
			onBackPressed();
		} else if (v.getId() == R.id.i_btn_option) {
            toggleOrderOption();
		} else {
			return false;
		}
		return true;
	}
	//-- sort option
	private void toggleOrderOption() {
        // A background child count above one is taken to mean the sort overlay is attached; the
        // first tap adds it and the next removes it and re-enables close.
        FrameLayout bgLayout = getBackground();
        if (bgLayout.getChildCount() > 1) {
            bgLayout.removeView(orderOptionLayer);
            findViewById(R.id.i_btn_close).setEnabled(true);
        } else {
            showOrderOption();
        }
    }

    private void showOrderOption() {
        // background layer
        if (orderOptionLayer == null) {
            // The dim overlay is created once and reused; a tap on it outside the list closes it
            // through hideOrderOption.
            orderOptionLayer = new FrameLayout(getBaseContext());
            orderOptionLayer.setBackgroundColor(0x77000000);
            orderOptionLayer.setOnClickListener(new View.OnClickListener() {

            @Override
                public void onClick(View view) {
                    hideOrderOption();
                }
            });
        }
        // Clears the previous option list so reopening the overlay holds one freshly inflated
        // list, not a stack of them.
        orderOptionLayer.removeAllViews();
        
        // option list
        FrameLayout orderOptionListView = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, new LinearLayout(getBaseContext()), false);
        fitLayoutOptionList(orderOptionListView);
        orderOptionList = (RadioGroup)orderOptionListView.findViewById(R.id.rdo_group);
        // Preselects the current order by offsetting from the first radio id, the inverse of the
        // mapping in the change listener.
        orderOptionList.check(orderCriteriaIndex + R.id.i_rdo_01);

        orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideOrderOption();
                
                // Assumes the radio ids are numbered consecutively from i_rdo_01. For example,
                // checking the third button gives i_rdo_01 + 2 - i_rdo_01 = 2, which selects
                // ORDER_CRITERIA[2] and shortConditionNames[2]. i_rdo_10 maps to 9.
                orderCriteriaIndex = checkedId - R.id.i_rdo_01;
                ((Button)findViewById(R.id.i_btn_option)).setText(shortConditionNames[orderCriteriaIndex]);
                
                // Persists the choice so the next initList restores it from CommonServiceLocator.
                CommonServiceLocator.getInstance().setOrderCriteriaIndexFriendsOnly(orderCriteriaIndex);

				// Any order change restarts from row 0 with the last submitted word and shows the
				// loading state.
				searchFriendsList(0, searchWord, null, true);
            }
        });

        orderOptionLayer.addView(orderOptionListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The padding places the option list inside the full-screen overlay at about 328 by 291
        // design units, under the sort button.
        orderOptionLayer.setPadding((int)(328 * mFactorSW), (int)(291 * mFactorSW), 0, 0);
        
        FrameLayout bgLayout = getBackground();
        bgLayout.addView(orderOptionLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Close stays disabled while the overlay is up; every path that removes the overlay
        // re-enables it.
        findViewById(R.id.i_btn_close).setEnabled(false);
    }

    private void hideOrderOption() {
        // Checks the child count first, so calling this when the overlay is not attached only
        // re-enables close.
        if (getBackground().getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
        findViewById(R.id.i_btn_close).setEnabled(true);
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Taps do nothing outside selection mode, and inside it only the present-screen source
		// returns a result.
		if (!selectionMode) {
			return;
		}

		DebugManager.printLog("friend only list.. on item click.. "+position);
		Intent retData = new Intent();
		if (fromScreenId == AbstractBaseListUIHandler.ListId.PRESENT_MSG) {
			// The chosen FriendItem is returned under the "friend" key with RESULT_OK; the
			// position indexes friendList.friendList, which the current adapter was built from.
			retData.putExtra(BUNDLE_KEY_O_FRIEND_DATA, friendList.friendList.get(position));
			setResult(Activity.RESULT_OK, retData);
			finish();
			
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... data) {
		
	}

	
	public void searchFriendsList(long rowNo, String searchWord, PocketColonyCompleteListener l, boolean bShowLoading) {
		// Sends one page request: rowno is the starting row, rowcnt is ROWCNT, orderby and order
		// come from the current sort index, and search_word is the filter. With a caller-supplied
		// listener, that listener gets the raw result, and this method neither clears the loading
		// state nor replaces the adapter.
		FriendThread friendThread = new FriendThread("/rpc/friend/searchfriend");
		friendThread.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
        friendThread.addParam("rowcnt", ROWCNT);
		friendThread.addParam("rowno", rowNo);
		friendThread.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);	//orderDirection
        friendThread.addParam("search_word", searchWord);	//searchword

		if (l != null) {
			friendThread.setCompleteListener(l);
		} else {
			friendThread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DebugManager.printLog("result.isSuccess()? "+result.isSuccess());
							// On success the result is stored in friendList and the adapter is
							// replaced in a second runOnUiThread pass, after compileFriendList has
							// appended any loader row.
							if (result.success) {
								showLoading(false, "");
								friendList = (FriendM)result.getResultData();
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										compileFriendList();
										listEmptyViewLogo.setVisibility(View.VISIBLE);
										// searchWord here is the method parameter, which shadows
										// the field. A non-empty word hides the logo and switches
										// the empty message to the no-result text; an empty word
										// keeps the message already set in initList.
										if (searchWord != null && searchWord.length() > 0) {
											listEmptyViewLogo.setVisibility(View.GONE);
											listEmptyViewMessage.setText(R.string.i_list_search_no_result);
										}
										listEmptyViewMessage.setVisibility(View.VISIBLE);
	
							            // Each reply replaces the adapter wholesale with this
							            // page, including the selection mode and the word used for
							            // the query.
							            setNewListData(new FriendsOnlyListAdapter(getActivity(), friendList, selectionMode, searchWord, cacheManager, FriendsOnlyListHandler.this));
									}
								});
							} else {
								// On failure the loading state is cleared and the error dialog is
								// shown only when this call showed loading; a call with
								// bShowLoading false fails silently.
								if (bShowLoading) {
									showLoading(false, "");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(58764, NotificationDialog.makeBundle("",
                                                    ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
									
								}
							}
						}
					});
				}
			});
		}

		friendThread.start();
		
		// The loading placeholder is requested after the thread starts; the success callback
		// clears it with showLoading(false, "").
		if (bShowLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}
	
	public void fetchHelperList(long rowNo, PocketColonyCompleteListener l, boolean bShowLoading) {
		
		// Same paging pattern as searchFriendsList, but against the helper list with a fixed
		// descending order and no sort or search parameters. Without a caller listener it installs
		// its own adapter, or always shows an error dialog on failure.
		HelperListThread helperListThread = new HelperListThread("/rpc/social/helperlist");
		helperListThread.addParam("rowcnt", ROWCNT);
		helperListThread.addParam("rowno", rowNo);
		helperListThread.addParam("order", "desc");	//orderDirection
		
		if (l != null) {
			helperListThread.setCompleteListener(l);
		} else {
			helperListThread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					if (result.isSuccess()) {
						showLoading(false, "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, "");
								
								helpAdaList = (FriendM)result.getResultData();
								if(helpAdaList != null && helpAdaList.helperList != null) {
									// The helper rows are exposed as friendList so the same
									// adapter type can render them. A null helperList skips the
									// update, leaving the previous list on screen.
									helpAdaList.friendList = helpAdaList.helperList;
									if (helpAdaList.friendList == null) helpAdaList.friendList = new ArrayList<FriendM.FriendItem>();
									// As in compileFriendList, a positive rowno from the server
									// appends one extra item flagged ui_loader after the real
									// rows.
									if (helpAdaList.rowno > 0) {
										FriendM.FriendItem loader = new FriendM.FriendItem();
										loader.ui_loader = true;
										helpAdaList.friendList.add(loader);
									}
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											listEmptyViewLogo.setVisibility(View.VISIBLE);
											listEmptyViewMessage.setVisibility(View.VISIBLE);
											
											// BUNDLE_KEY_TREEHELPER is passed in the adapter's
											// search-word slot; the adapter receives this marker
											// string instead of a user query.
											setNewListData(new FriendsOnlyListAdapter(getActivity(), helpAdaList, selectionMode, FriendsOnlyListHandler.BUNDLE_KEY_TREEHELPER, cacheManager, FriendsOnlyListHandler.this));
										}
									});
								}
							}
						});	
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(58764, NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
				}
			});
		}
		
		helperListThread.start();
		
		if (bShowLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
		
	}
	
	/**
	 * Turns a null result into an empty FriendM so the adapter always gets a model. When the
	 * reply's rowno is above zero, it appends one ui_loader item at the end, so a page with 20
	 * friends and rowno 20 yields 21 rows.
	 */
	private void compileFriendList() {
		if (friendList == null) {
			friendList = new FriendM();
		}
		
		if (friendList.rowno > 0 ) {
			FriendM.FriendItem loader = new FriendM.FriendItem();
			loader.ui_loader = true;
			friendList.friendList.add(loader);
		}
	}
	
	
	//=============================//
	
	public void onClose() {
		// hide the soft keyboard of the search field
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the search box's window token, but only when the input
        // method reports it is accepting text.
        if(imm.isAcceptingText()) imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0); 
        
        // Only screens opened with "ba_after_cook" send SET_DISP_EAT_MENU to the native side, with
        // an empty string value, when the screen closes.
        if (isAfterCook) {
        	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
		}
	}
	
	void fitLayoutOptionList(View dialog) {
		
		// Sizes the nine-patch-like frame of the sort popup and its radio buttons; the corner,
		// edge and arrow images share the 34 and 46 design sizes so the pieces meet without gaps.
		ll = (LinearLayout)dialog.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width = (int) (272 * mFactorSW);
		fllp.height = (int) (597 * mFactorSW);
		ll.setLayoutParams(fllp);
		
		iv = (ImageView)dialog.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));
		iv = (ImageView)dialog.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)dialog.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (46 * mFactorSW);
        lllp.height = (int) (59 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)dialog.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)dialog.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));
		
		iv = (ImageView)dialog.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)dialog.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)dialog.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));
		iv = (ImageView)dialog.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.height = (int) (46 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)dialog.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));
		
	    rg = (RadioGroup)dialog.findViewById(R.id.rdo_group);
        fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        fllp.leftMargin = (int) (19 * mFactorSW);
        fllp.topMargin = (int) (48 * mFactorSW);
        rg.setLayoutParams(fllp);
	    
        radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_01);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
	    setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_02);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_03);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_04);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_05);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_06);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_07);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_08);
	    // Options 08 and 09 are removed from the popup, so the visible choices are 01 to 07 plus
	    // 10, matching indexes 0 to 6 and 9.
	    radioBtn.setVisibility(View.GONE);
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_09);
	    radioBtn.setVisibility(View.GONE);
	    
	    radioBtn = (RadioButton)dialog.findViewById(R.id.i_rdo_10);
	    rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
	    rglp.width = (int) (230 * mFactorSW);
	    rglp.height = (int) (64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	}
	
	/**
	 * Replaces only the left padding and keeps the top, right and bottom values the button already
	 * has.
	 */
	void setRadioBtnPanding(View rb, int left) {
		rb.getPaddingLeft();
		rb.setPadding(left, rb.getPaddingTop(), rb.getPaddingRight(), rb.getPaddingBottom());
	}
	
	void fitLayoutEmptyView(View parent)
	{
		// Fills the empty-state fields used by initList and the request callbacks; it must run
		// before either of them touches listEmptyViewLogo or listEmptyViewMessage.
		listEmptyViewLogo = (ImageView)parent.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)listEmptyViewLogo.getLayoutParams();
		lllp.width = (int)(215 * mFactorSW);
		lllp.height = (int)(216 * mFactorSW);
		listEmptyViewLogo.setLayoutParams(lllp);
		
		listEmptyViewMessage = (TextView)parent.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40 * mFactorSW), (int)(40 * mFactorSW), (int)(40 * mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(26*mFactorSW));
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}
}
