/*
 * Runs the screen where the user sends the items checked in a list, passed in the launching
 * intent's extras, to a friend as a gift. initList reads the extras once. It sums the checked
 * items into cost and giftList and shows current, total and remaining dona. Picking a receiver
 * starts a friend list for result, and onActivityResult stores that friend and enables the message
 * box. The send button checks funds, receiver and item count before a confirmation dialog, whose
 * positive answer sends through sendRewardPresent or sendPresent. The reply opens a success or
 * failure dialog, and dismissing it sets the activity result and finishes.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.fashionrewarditem.FashionRewardItemThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/**
 * The intent extras fill most fields once in initList. The receiver fields are set when a friend
 * is picked, and treeData is set after a successful tree send.
 */
public class GiftWriteHandler extends AbstractBaseListUIHandler {
	/**
	 * The LengthFilter installed in initList enforces this limit, so typed or pasted text past 150
	 * characters is cut off.
	 */
	private static final int MAX_MAIN_CHARACTERS = 150;
	
	/**
	 * Dialog id for the offer to reuse the last saved present message; handlePopupButtons matches
	 * it and fills the message box on a positive answer.
	 */
	public static final int REQ_LAST_PRESENT_MSG = 10;
	
	/**
	 * Chooses the PresentThread call in getThread. REWARD_ITEM routes sending to
	 * sendRewardPresent, and ROOM_ITEM_OTHER changes the result code.
	 */
	private PC_Variables.ITEM_TYPE buyItemType;
	/**
	 * getThread uses the combined buy-and-present request only when this is set and neither saved
	 * cooking nor after-cook applies.
	 */
	private boolean inShop;
	/**
	 * Stays zero until a friend is picked; the send button refuses to go on while it or
	 * receiverColonianId is zero.
	 */
	private int receiverUserId;
	private String receiverName;
	/**
	 * Filled from the same friend field as receiverUserId and read only by the zero check.
	 */
	private int receiverColonianId;
	private EditText edt_message;
	/**
	 * Item numbers of the checked entries, in list order. Its size is the count sent for
	 * after-cook and tree harvest gifts, and the send button caps it at 10.
	 */
	private List<Integer> giftList;
	/**
	 * Sum of the checked prices, computed once in initList and compared against current dona on
	 * every button press.
	 */
	private int cost;
	/**
	 * Never null after initList. It is passed whole to face and reward sends and into each result
	 * dialog as "userdata2".
	 */
	private ArrayList<CommonItemM> mShoppingItems;
	private boolean isFree;
	private boolean isSavedCooking;
	private boolean isSavedIngredient;
	private boolean isAfterCook;
	private boolean isFromItemlist;
	
	private boolean isHelper;
	/**
	 * Copied into the director's recipe point only after a successful after-cook send.
	 */
	private int cookPoint = 0;
	
	private boolean isTreePresent;
	/**
	 * Result data of a successful tree send, returned to the caller as "ba_tree_present".
	 */
	private PresentM.DoPresentResultData treeData;
	/**
	 * Defaults to 1. A value of 2 switches the background and the success result code, and 3 and 4
	 * select pet fashion kinds in getThread.
	 */
	private int planetno;
	/**
	 * Refreshed from the director in initList and again at the start of every handleButtons call.
	 */
	private int curDona;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
	}

	@Override
	public View getTop() {
		return null;
	}

	/**
	 * Inflates the body and picks the send button image by planet type. It shows the close button,
	 * hides the back button and scales the result with fitBodyLayout.
	 */
	@Override
	public View getBody(View attachParent) {
		
		findViewById(R.id.i_btn_close_header).setVisibility(View.VISIBLE);
		
        // Inflating against a throwaway LinearLayout with attach set to false keeps the XML layout
        // params without attaching the view anywhere.
        FrameLayout bodyLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_gift_write, 
        		new LinearLayout(getBaseContext()), false);
        
        if (PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
        	bodyLayout.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_present_send_nagu_x);
        }
        else {
        	bodyLayout.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_present_send_x);
        }
		
		findViewById(R.id.i_btn_back_header).setVisibility(View.GONE);
        
        return fitBodyLayout(bodyLayout);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	/**
	 * A custom header is built only for the NAGUSAME planet type; other types get null. Sizes
	 * scale with mFactorSW, so with a factor of 1.5 the title becomes 297 by 81 pixels and the
	 * close button 108 by 117.
	 */
	@Override
	public View getHeader() {
		if (PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			
			LinearLayout headerLayout = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common, 
	        		new LinearLayout(getBaseContext()), false);
			
			mRmpManager.addBackgroundBitmap(headerLayout.findViewById(R.id.i_common_title), R.drawable.title_nagu_present);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, headerLayout.findViewById(R.id.i_common_title), -100000, (int)(mFactorSW * 20), (int)(mFactorSW * 198), (int)(mFactorSW * 54));
			
			mRmpManager.addBackgroundBitmap(headerLayout.findViewById(R.id.i_lay_title), R.drawable.bgi_list_nagusame_header);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, headerLayout.findViewById(R.id.i_lay_title), -100000, (int)(mFactorSW * 116));
			
			Button b_close = (Button)headerLayout.findViewById(R.id.i_btn_close_header);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, b_close, -100000, (int)(mFactorSW * 10), (int)(mFactorSW * 18), -100000, (int)(mFactorSW * 72),  (int)(mFactorSW * 78));
			
			return headerLayout;
		}
		
		return null;
	}

	/**
	 * Must run before any button handling, because it fills cost, giftList and mShoppingItems,
	 * which every later step reads.
	 */
	@Override
	public void initList(ListView list, Bundle bundle) {
		isFree = false;
        Bundle extras = getActivity().getIntent().getExtras();
        
        // With no extras there is nothing to gift, so the screen finishes at once and returns
        // before any field is set.
        if (extras == null) {
            finish();
            return;
        }
        
        planetno = extras.getInt("ba_planetno", 1);
        
        // Planet 2 uses an asset background; every other planet clears it and uses a flat color.
        if( planetno == 2){
        	setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_main_ip5"));
        }else{
        	setBackgroundAssetFilename(getBackground(), null);
        	setBackgroundColor(0xffa8efff);
        	
        }
        
        
        
        buyItemType = (PC_Variables.ITEM_TYPE)extras.get("ba_item_type");
        isFree = extras.getBoolean("ba_free", false);
        inShop = extras.getBoolean("ba_shop_mode", false);
        isSavedCooking = extras.getBoolean("ba_saved_cooking", false);
        isSavedIngredient = extras.getBoolean("ba_saved_ingredient", false);
        isAfterCook = extras.getBoolean("ba_after_cook", false);
        // cook point will get after cook
        cookPoint = extras.getInt("ba_food_cook_point_willget", 0);
        isHelper = extras.getBoolean("ba_helper", false);
        isTreePresent = extras.getBoolean("ba_tree_present", false);
        isFromItemlist = extras.getBoolean("ba_b_from_itemlist", false);
        
        // A missing list becomes an empty one, which leaves cost at 0 and giftList empty.
        mShoppingItems = (ArrayList<CommonItemM>)extras.get("ba_shopping_list");
        if (mShoppingItems == null) {
        	mShoppingItems = new ArrayList<CommonItemM>();
        }
        
        //set message filter
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_MAIN_CHARACTERS);
        
        // The box stays disabled until onActivityResult receives a picked friend.
        edt_message = (EditText)findViewById(R.id.i_edt_message);
        edt_message.setFilters(filters);
        //hide keyboard
        edt_message.setEnabled(false);
        
        // Lets the message box scroll inside a scrolling parent. Every event first stops the
        // parent from intercepting, and ACTION_UP releases it. Returning false leaves normal
        // editing to the EditText.
        edt_message.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.i_edt_message) {
					// Disallow the touch request for parent
					// scroll on touch of child view
					v.getParent().requestDisallowInterceptTouchEvent(true);
					int action = event.getAction();
					if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}

				return false;
			}
		});
        
        // For example, checked items priced 30 and 50 plus an unchecked item priced 20 give cost
        // 80 and two item numbers; with 100 dona the screen shows 100, 80 and 20. Remaining dona
        // can be negative.
        cost = 0;
        giftList = new ArrayList<Integer>();
        for(CommonItemM item : mShoppingItems) {
        	if (item.ui_checked) {
        		cost += item.price;
        		giftList.add(item.itemno);
        	}
        }
        
        if (isHelper) {
        	((TextView)findViewById(R.id.i_txt_receivers)).setText(R.string.m_heler_list);
        }
        
        curDona = PocketColonyDirector.getInstance().getTotalDona();
        ((TextView)findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(curDona));
        ((TextView)findViewById(R.id.i_txt_total)).setText(String.valueOf(cost));
        ((TextView)findViewById(R.id.i_txt_remaining_dona)).setText(String.valueOf(curDona - cost));
        
        EditText edtInput= (EditText)findViewById(R.id.i_edt_message);
        String lastPresentMsg = ResourcesUtil.loadStringPreference("KEY_LAST_PRESENT_MSG", "");
        
        // The reuse offer appears only when a non-empty message was saved by an earlier send.
        if(lastPresentMsg != "" && lastPresentMsg.length() > 0){
        	
        	Bundle b = NotificationDialog.makeBundle("", getString(R.string.use_last_friend_request_msg_confirm),
        			2, REQ_LAST_PRESENT_MSG);
        	
        	// Skipped while the activity is finishing, so no dialog is shown on a closing screen.
        	if(!getActivity().isFinishing())
        		showDialog(58764, b);
        }
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID what,
			Object... data) {
		
	}

	@Override
	public boolean handleButtons(View v) {
		// Re-reading dona here means a balance change since initList, for instance from the
		// purchase flow, is counted.
		curDona = PocketColonyDirector.getInstance().getTotalDona();
		// Funds are checked before opening the friend picker, so the user cannot pick a receiver
		// for a gift they cannot pay for.
		if (v.getId() == R.id.i_txt_receivers) {
			if (cost > curDona) {
				
				Bundle b = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona),
				        2, 37686);
				showDialog(58764, b);
				return true;
			}
			// Request 37677 is the code onActivityResult matches to read the chosen friend.
			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST);
			intent.putExtra("ba_result", true);
			intent.putExtra("screenid", AbstractBaseListUIHandler.ListId.PRESENT_MSG);
			intent.putExtra("ba_after_cook", isAfterCook);
			startActivityForResult(intent, 37677);
			
		} else if (v.getId() == R.id.i_btn_buy) {
			// Checks run in this order: enough dona, a chosen receiver, at most 10 items. Only
			// then does confirmation dialog 37675 appear; for example, 11 checked items show the
			// limit message.
			if (cost > curDona) {
				Bundle b = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona),
				        2, 37686);
				showDialog(58764, b);
				return true;
			}
			if (receiverUserId == 0 || receiverColonianId == 0) {
				showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_send_gift), getString(R.string.m_input_receiver)));
				return true;
			}
			
			if (giftList.size() > 10) {
				Bundle b = NotificationDialog.makeBundle(getString(R.string.l_do_gift), 
											getString(R.string.m_checking_gift_count_limit));
				showDialog(58764, b);
				return true;
			}
			
			Bundle b = NotificationDialog.makeBundle(getString(R.string.l_do_gift), getString(R.string.m_want_to_send_gift),
							2, 37675);
			showDialog(58764, b);
		}
		else if (v.getId() == R.id.i_btn_close_header){
			//hide keyboard
			InputMethodManager imm = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			if (imm != null) {
				imm.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
			}
		}
		// The receiver, confirm and close paths reach this false; only the validation failures
		// return true.
		return false;
	}
	
	/**
	 * Dispatches on the dialog id that each showDialog call put into its bundle, and hands unknown
	 * ids to the base class.
	 */
	@Override
	public boolean handlePopupButtons(View v, int id, Object data) {
		/**
		 * Send gift
		 */
		if (id == 37675) {
			// Only the positive button sends; any other button just closes the confirmation.
			if (v.getId() == R.id.i_btn_positive) {
				// Reward items use their own request instead of getThread.
				if (buyItemType == PC_Variables.ITEM_TYPE.REWARD_ITEM) {
					sendRewardPresent();
				} else {
					sendPresent();			
				}
			}
			
			return true;
			
		}else if(id == REQ_LAST_PRESENT_MSG){
			if (v.getId() == R.id.i_btn_positive) {
				
				EditText edtInput= (EditText)findViewById(R.id.i_edt_message);
				
				String lastPresentMsg = ResourcesUtil.loadStringPreference("KEY_LAST_PRESENT_MSG", "");
				
				// Overwrites whatever the user has already typed.
				edtInput.setText(lastPresentMsg);
				
			}
			return true;
		}
		/**
		 * Gift sent
		 */
		else if (id == 37676) {
			// Derives the result code. It starts null; after-cook sets 24, otherwise
			// ROOM_ITEM_OTHER sets 13. A tree present clears it to null, and coming from the item
			// list forces 13. If still null, planet 2 gives 13, else RESULT_OK. For example,
			// after-cook plus tree on planet 1 ends as RESULT_OK with the intent.
			Intent intent = null;
			Integer resultCode = null;
			if (data != null) {
				intent = new Intent();
				intent.putExtra("ba_gift_list", (ArrayList<?>) data);
				
				if (isAfterCook) {
					intent.putExtra("ba_get_recipe_point", PocketColonyDirector.getInstance().getRecipePoint());
					resultCode = 24;
				} else {
					// Outside after-cook, the recipe point returned is always the fixed value 5.
					intent.putExtra("ba_get_recipe_point", 5);
					if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
						resultCode = 13;
					}
				}
				
				if (isTreePresent) {
					intent.putExtra("ba_tree_present", treeData);
					resultCode = null;
				}
				
				if (isFromItemlist) {
					resultCode = 13;
				}
			}
			
			if (resultCode != null) {
				setResult(resultCode, intent);
			} else if (planetno == 2) {
				setResult(13, intent);
			} else {
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			
			return true;
			
		}
		
		/**
		 * Do gift fail
		 */
		else if (id == 37775) {
			// The failure path always returns recipe point 0. A tree present overrides the code to
			// 27, after its empty string replaces the result data; unlike success, there is no
			// item-list or planet override.
			Intent intent = null;
			Integer resultCode = null;
			if (data != null) {
				intent = new Intent();
				intent.putExtra("ba_gift_list", (ArrayList<?>) data);
				
				
				if (isAfterCook) {
					intent.putExtra("ba_get_recipe_point", 0);
					resultCode = 26;
					
				} 
				else {
					intent.putExtra("ba_get_recipe_point", 0);
					if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
						resultCode = 13;
					}
					
				}
				if (isTreePresent) {
					intent.putExtra("ba_tree_present", "");
					resultCode = 27;
				}
			}
			
			if (resultCode != null) {
				setResult(resultCode, intent);
				
			} else {
				// With no result code, RESULT_OK is set without the intent even when data was
				// present.
				setResult(Activity.RESULT_OK);
				
			}
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			
			return true;
			
			
		}
		//not enough dona, go to purchase
		else if (id == 37686 && v.getId() == R.id.i_btn_positive) {
			Intent intent = new Intent(getActivity(), AgeConfirmActivity.class);
			intent.putExtra("data_key_dona", true);
			intent.putExtra("ba_dona_not_enough", true);
			startActivity(intent);
			return true;
		}
		return super.handlePopupButtons(v, id, data);
	}
	
	/**
	 * Handles only a RESULT_OK reply to the friend picker; every result is still passed on to the
	 * base class.
	 */
	@Override
	public boolean onActivityResult(int reqcode, int resultcode, Intent retdata) {
       if (resultcode == Activity.RESULT_OK) {
    	   if(reqcode == 37677) {
        		// The picker must return a FriendItem under "friend"; its fields become the
        		// receiver, and the message box is enabled.
        		FriendM.FriendItem friend = (FriendM.FriendItem)retdata.getSerializableExtra("friend");
        		receiverUserId = friend.mid;
        		receiverColonianId = friend.mid;
        		receiverName = friend.nickname;
        		
        		((TextView)findViewById(R.id.i_txt_receivers)).setText(receiverName);
        		((EditText)findViewById(R.id.i_edt_message)).setEnabled(true);
    	   }
       }
		return super.onActivityResult(reqcode, resultcode, retdata);
	}
	
	
	/**
	 * Picks one PresentThread request, in priority order: saved cooking, then after-cook, then
	 * shop purchase, then owned items by buyItemType. An empty message is replaced by the default
	 * text before sending.
	 */
	private void getThread(PocketColonyCompleteListener listener){
		
		//get message
		String msg = ((EditText)findViewById(R.id.i_edt_message)).getText().toString();
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.m_present_default_message);
		}
		
		Bundle extras = getActivity().getIntent().getExtras();
		// Read again from the extras, with the same key and default as initList, so it matches the
		// field.
		int planetno = extras.getInt("ba_planetno", 1);
		
		//식사 결과 선물
		if (isSavedCooking) {
			PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.DISH_FOOD, giftList, listener);
		} 
		//요리만들기 성공후 선물
		else if (isAfterCook) {
			int count = giftList.size();
			PresentThread.doPresentCook(receiverUserId, msg, giftList, count, listener);
		}
		//상점에서 구입 및 선물
		else if (inShop) {
			PresentThread.ItemKind itemKind = null;
			// In the shop, a planet item on planet 2 sends a null kind along with the planet
			// number.
			if(buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM){
				if(planetno == 2){
					itemKind = null;
				}else{
					itemKind = PresentThread.ItemKind.PLANET;
				}
			}else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER ||buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) 
			{
				itemKind = PresentThread.ItemKind.ROOM;
			}else{
				itemKind = PresentThread.ItemKind.USER_ITEM;
			}
			PresentThread.doPresentBuyAndPresent(receiverUserId, msg, itemKind, giftList, listener, planetno);
		}
		//보유한 item 선물
		else
		{
			if(buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM){
				PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.PLANET, giftList, listener, planetno);
				
			}else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) 
			{
				// Interior or other room items marked as saved ingredients go out as
				// FOOD_INGREDIENT instead of ROOM.
				if (isSavedIngredient) {
					PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.FOOD_INGREDIENT, giftList, listener);
				} else {
					PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.ROOM, giftList, listener);	
				}
				
			} 
			
			else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
				
				// Plants are identified by itemseq, taken from the checked entries of mShoppingItems
				// rather than from giftList.
				List<Long> seqs = new ArrayList<Long>();
				for(CommonItemM item : mShoppingItems) {
					if (item.ui_checked) {
						seqs.add(Long.valueOf(item.itemseq));
					}
				}
				PresentThread.doPresentPlant(receiverUserId, msg, seqs, listener);	
				
			} else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
				// Tree harvest gifts send only the count of checked items, not their numbers.
				int count = giftList.size();
				PresentThread.doPresentTree(receiverUserId, msg, count, listener);
				
				
			} else if (buyItemType == PC_Variables.ITEM_TYPE.FACE_ITEM) {
				// Face items pass the whole shopping list rather than giftList.
				PresentThread.doPresentFace(receiverUserId, msg, PresentThread.ItemKind.FACE_ITEM, mShoppingItems, listener);
				
			} 
			else 
			{
				// 강아지 아이템일 때
				if (planetno==3){
					PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.PET_DOG_FASHION, giftList, listener, planetno);
					
				} 
				//고양이 아이템일 때
				else if( planetno==4){
					PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.PET_CAT_FASHION, giftList, listener, planetno);
				}
				else
				{
					// Only the pet kinds pass planetno; plain user items use the shorter overload.
					PresentThread.doPresentMyItem(receiverUserId, msg, PresentThread.ItemKind.USER_ITEM, giftList, listener);	
				}
			}
		}
		
	}

	
	/**
	 * Send present to friend
	 */
	private void sendPresent() {
		// The listener result is moved to the UI thread because it updates views and shows
		// dialogs.
		showLoading(true, getString(R.string.m_sending_present));
		
		getThread(new PocketColonyListener(getActivity(), false) {
			
			@Override
			protected void onComplete(final JsonResultModel r, final Object data) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, "");
						Bundle b;
						// Success opens dialog 37676 and failure opens 37775; both carry the list
						// as "userdata2" for handlePopupButtons.
						if (r.isSuccess()) {
							b = NotificationDialog.makeBundle(getString(R.string.l_do_gift), getString(R.string.m_gift_sent),
									1, 37676);
							b.putSerializable("userdata2", mShoppingItems);
							
							if (isAfterCook) {
								PocketColonyDirector.getInstance().setRecipePoint(cookPoint);
							}
							
							if (isSavedCooking) {
								b.putInt("ba_get_recipe_point", 5);
							}
							
							if (isTreePresent) {
								// Stored before the dialog is shown so the 37676 handler can
								// return it.
								treeData = (PresentM.DoPresentResultData)r.getResultData();
							}
							
						} else {
							b = NotificationDialog.makeBundle("", getString(R.string.m_present_send_fail),
									1, 37775);
							b.putSerializable("userdata2", mShoppingItems);
						}
						// The message is saved after success or failure. Default text is stored as
						// empty so that no reuse offer appears next time, and an empty box leaves
						// the saved value unchanged.
						String msg = ((EditText)findViewById(R.id.i_edt_message)).getText().toString();
						if (!TextUtils.isEmpty(msg)) {
							
							if(!msg.equals(getActivity().getString(R.string.m_present_default_message))){
								ResourcesUtil.saveStringPreference("KEY_LAST_PRESENT_MSG", msg);
							}else{
								ResourcesUtil.saveStringPreference("KEY_LAST_PRESENT_MSG", "");
							}
							
						}
						if (isFromItemlist) {
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_ITEMLIST_MSG.value(), "");
						}
						showDialog(58787, b);
						
					}
				});
			}
			
		});
	}
	
	/**
	 * Send reward item present to friend
	 */
	private void sendRewardPresent() {
		// Unlike sendPresent, this neither saves the last message nor updates recipe points.
		String msg = ((EditText)findViewById(R.id.i_edt_message)).getText().toString();
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.m_present_default_message);
		}
		
		showLoading(true, "");
		// The item kind comes from the first entry of mShoppingItems, and giftList supplies the
		// item numbers.
		FashionRewardItemThread.doPresent(giftList, mShoppingItems.get(0).itemkind, receiverUserId, msg, new PocketColonyListener(getActivity(), false) {
			
			@Override
			protected void onComplete(final JsonResultModel r, final Object data) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, "");
						if (r.success) {
							Bundle b = NotificationDialog.makeBundle(getString(R.string.l_do_gift), getString(R.string.m_gift_sent),
									1, 37676);
							b.putSerializable("userdata2", mShoppingItems);
							showDialog(58787, b);
							
						} else {
							// A failure shows the server error in an ordinary dialog, not the
							// 37775 dialog, so the screen stays open for another try.
							if (!getActivity().isFinishing()) {
								showDialog(58764, 
										NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(r)));
							}
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * Scales fixed pixel sizes by mFactorSW; with a factor of 2, the corner pieces become 44 by 44
	 * and the send button 512 by 252.
	 */
	private View fitBodyLayout(View bodyLayout) {
         
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
        		bodyLayout.findViewById(R.id.i_scroll_gift_write), 
        		(int)(mFactorSW * 15), 
        		(int)(mFactorSW * 0), 
        		(int)(mFactorSW * 15), 
        		(int)(mFactorSW * 15));
        
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_lt), 
        		(int)(mFactorSW * 22), (int)(mFactorSW * 22));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_mt), 
        		-100000, (int)(mFactorSW * 22));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_rt), 
        		(int)(mFactorSW * 22), (int)(mFactorSW * 22));
        
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_ml), 
        		(int)(mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_mr), 
        		(int)(mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_mr), 
        		(int)(mFactorSW * 22), -100000);
          
        ((TextView)bodyLayout.findViewById(R.id.i_txt_receiver_lbl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 28));
        ((TextView)bodyLayout.findViewById(R.id.i_txt_receivers)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 25));
        ((TextView)bodyLayout.findViewById(R.id.i_txt_message_to_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 28));
        ((TextView)bodyLayout.findViewById(R.id.i_edt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 25));
        
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_ml_btm), 
        		(int)(mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_mr_btm), 
        		(int)(mFactorSW * 22), -100000);
        
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_lb), 
        		(int)(mFactorSW * 22), (int)(mFactorSW * 46));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_mb), 
        		-100000, (int)(mFactorSW * 46));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.bg_popuplist_rb), 
        		(int)(mFactorSW * 22), (int)(mFactorSW * 46));
    	bodyLayout.findViewById(R.id.bg_popuplist_bottom).setPadding(0, 0, 0, (int)(mFactorSW * 10));
    	
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.i_txt_cur_dona),
    			(int)(mFactorSW * 286), (int)(mFactorSW * 38));
    	LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.i_txt_cur_dona), (int)(mFactorSW * 10), -100000);
    	bodyLayout.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int)(mFactorSW * 50), 0);
    	((TextView)bodyLayout.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 20));
    	
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.i_txt_total),
    			(int)(mFactorSW * 286), (int)(mFactorSW * 38));
    	LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.i_txt_total), (int)(mFactorSW * 10), -100000);
    	bodyLayout.findViewById(R.id.i_txt_total).setPadding(0, 0, (int)(mFactorSW * 50), 0);
    	((TextView)bodyLayout.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 20));
    	
    	LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bodyLayout.findViewById(R.id.i_txt_remaining_dona), 
    			(int)(mFactorSW * 286), (int)(mFactorSW * 38));
    	LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR,  bodyLayout.findViewById(R.id.i_txt_remaining_dona), (int)(mFactorSW * 10), -100000);
    	bodyLayout.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int)(mFactorSW * 50), 0);
    	((TextView)bodyLayout.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 20));
    	
    	//button
    	LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
        		bodyLayout.findViewById(R.id.i_btn_buy), (int)(mFactorSW * 256), (int)(mFactorSW * 126));
    	LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
    			bodyLayout.findViewById(R.id.i_btn_buy), 0, 0, (int)(mFactorSW * 10), 0);
    	
    	return bodyLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}

	@Override
	public void finalize() {
	    
	}

	/**
	 * Signals the native side for after-cook or item-list origins, hides the keyboard and finishes
	 * the screen.
	 */
	@Override
	public boolean onBackPressed() {
		if (isAfterCook) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
		}
		
		if (isFromItemlist) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_ITEMLIST_MSG.value(), "");
		}
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm != null) {
			imm.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
		}
		finish();
		return false;
		
	}
	
	/**
	 * Sends the same native signals as onBackPressed but neither hides the keyboard nor finishes;
	 * handleButtons hides the keyboard for the close button.
	 */
	@Override
	public boolean onClosePressed() {
		if (isAfterCook) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
		}
		if (isFromItemlist) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_ITEMLIST_MSG.value(), "");
		}
		return false;
	}
	
}
