package jp.elbeza.pocketcolony.activity.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;

/**
 * Base for per-screen handlers of AvatarActivity. The protected helpers forward to mActivity, so
 * it must be set before any of them is called.
 */
public abstract class AbstractBaseUIHandler {
	
	protected AvatarActivity mActivity;
	
	protected PC_Variables.ScreenId mMyScreenId;
	protected View mMyScreen = null;
	
	
	
	/**
	 * Opens the planet pet shop list for one item parsed from aJsonStr; nothing opens if parsing
	 * fails.
	 */
	public void openPlanetShoppingList(final String aJsonStr){
		CommonItemM.CommonItemList aDatalist = new CommonItemM.CommonItemList(); 
		CommonItemM aData = null;

		try{
			aData = (CommonItemM)JsonUtil.parseJson(aJsonStr, CommonItemM.class);
		}catch(final Exception e){
			e.printStackTrace();
		}
		
		if(aData != null){
			aDatalist.add(aData);
		}
		
		// The list holds at most the one parsed item, so this returns exactly when parsing gave
		// null; aData is non-null below.
		if(aDatalist.size() <= 0){
			return;
		}
		
		// btype is "P" plus the planet type ordinal, e.g. ordinal 2 gives "P2". The value depends
		// on enum declaration order, so reordering PLANET_TYPE changes it.
		aData.btype = "P"+PocketColonyDirector.getInstance().getPlanetType().ordinal();
		
		final Intent aIntent = new Intent(getBaseContext(), CommonListActivity.class);
		aIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PET_SHOPPING_PLANET_LIST);
		aIntent.putExtra("ba_shopping_list", aDatalist);
		aIntent.putExtra("ba_check_list", true);
		aIntent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PET_ITEM_PLANET_FOR_GEI);
		aIntent.putExtra("ba_shop_mode", true);
		startActivityForResult(aIntent, 37675);
	}
	
	/**
	 * Opens the one-item shopping list with a callback, a payment type, and an item count that can
	 * be changed as aData.changablecount says.
	 */
	public void openPlanetShoppingPaymentOne(final String aJsonStr)
	{
		CommonItemM.CommonItemList aDatalist = new CommonItemM.CommonItemList(); 
		CommonItemM aData = null;
		try{
			aData = (CommonItemM)JsonUtil.parseJson(aJsonStr, CommonItemM.class);
			
		}catch(final Exception e){
			e.printStackTrace();
		}
		
		if(aData != null){
			aDatalist.add(aData);
		}
		
		// The list holds at most the one parsed item; past this check aData is non-null for the
		// extras read from it.
		if(aDatalist.size() <= 0){
			return;
		}
		
		final Intent aIntent = new Intent(getBaseContext(), CommonListActivity.class);
		aIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
		aIntent.putExtra("ba_shopping_list", aDatalist);
		aIntent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
		
		aIntent.putExtra("ba_shop_is_food", aData.isfood);
		aIntent.putExtra("ba_shop_mode", true);
		aIntent.putExtra("ba_need_callback", true);
		
		aIntent.putExtra("ba_shop_use_item_count", true);
		aIntent.putExtra("ba_shop_changeable_item_count", aData.changablecount);
		
		aIntent.putExtra("ba_payment_type", aData.paymentType);
		startActivityForResult(aIntent, 37675);

	}
	
	/**
	 * Builds a dialog from JSON with title, body, buttonTitles and cancelButtonIndex. Each button
	 * is tagged with its index as a string, e.g. the third is "2". Only the button at
	 * cancelButtonIndex gets the negative style, so an index out of range makes every button
	 * positive.
	 */
	private void openUISelect(final String aJsonStr)
	{
		HashMap<String, Object> aData = null;

		try
		{
			aData = (HashMap<String, Object>)JsonUtil.parseJson(aJsonStr);
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		
		final String aTitle  = (String)aData.get("title");
		final String aBody   = (String)aData.get("body");
		final ArrayList<String> aButtonTitles = (ArrayList<String>)aData.get("buttonTitles");
		final int			    nButtonCount  = aButtonTitles.size();
		final String			aButtonNames[] = new String[nButtonCount];
		final String			aButtonTags[]  = new String[nButtonCount];
		final int				aButtonColors[] = new int[nButtonCount];
		final int				nCancelButtonIndex = (Integer)aData.get("cancelButtonIndex");
		
		final Bundle			aNotificationVariable = NotificationVariableDialog.makeBundle(aTitle, aBody);
		
		for(int i = 0; i < nButtonCount; i++)
		{
			aButtonNames[i] = aButtonTitles.get(i);
			aButtonTags[i]  = "" + i;
			
			if(i != nCancelButtonIndex)
			{
				aButtonColors[i] = R.drawable.btn_pop_positive_378_x;
			}
			else
			{
				aButtonColors[i] = R.drawable.btn_pop_negative_378_x;
			}
		}
		aNotificationVariable.putStringArray("buttonNames", aButtonNames);
		aNotificationVariable.putStringArray("buttonTags",  aButtonTags);
		aNotificationVariable.putIntArray("buttonColors",  aButtonColors);
		
		aNotificationVariable.putInt("userdata", 58817);
		aNotificationVariable.putSerializable("userdata2", aData);
		showDialog(58783, aNotificationVariable);
	}

	/**
	 * The native side is notified only when the network check reports a connection.
	 */
	public void checkMaintenance()
	{
		if(Util.checkNetworkStatus(getBaseContext(), true) == true)
		{
			JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
		}
	}
	
	public void openDiskNotEnoughPopup()
	{
		final String aStr = getString(R.string.l_disk_space_not_enough2);
		showDialog(58764, NotificationDialog.makeBundle(getString(R.string.m_rsc_download), aStr, 1, 37718));
	}
	
	protected void showHowToBeVipPopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.VIP_INFO_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	
	protected void showAboutVipPointPopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.DONASTAGE_POINT_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	
	protected void showDonaStagePopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.DONASTAGE_INFO_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	
	boolean nowCheckingMessage = false;
	public boolean nowShowingPopup    = false;
	private CommonMessageM donaStageDataMessage = null;

	/**
	 * Returns null until mMyScreen is set, so callers must handle a missing view.
	 */
	protected View findViewById(final int aId) {
		if (mMyScreen==null)
			return null;
		return mMyScreen.findViewById(aId);
	}

	
	/**
	 * Skipped while the activity is finishing, so a call may show nothing.
	 */
	protected void showDialog(final int id, final Bundle args) {
		if (!mActivity.isFinishing()) {
			mActivity.showDialog(id, args);
		}
	}
	
	protected void startActivity(final Intent intent) {
		mActivity.startActivity(intent);
	}


	protected void startActivityForResult(final Intent intent, final int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
	}

	protected void finish() {
		mActivity.finish();
	}
	
	protected String getString(final int resId) {
		return mActivity.getString(resId);
	}
	
	
	protected String getString(final int resId, final Object... formatArgs) {
		return mActivity.getString(resId, formatArgs);
	}

	
	protected Drawable getDrawable(final int id) {
		return mActivity.getResources().getDrawable(id);
	}
	
	protected void pushUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
		mActivity.pushUserInterface(id, args);
	}
	
	protected void pushUserInterface(final PC_Variables.ScreenId id) {
		mActivity.pushUserInterface(id, null);
	}
	
	protected void replaceUserInterface(final PC_Variables.ScreenId id) {
		mActivity.replaceUserInterface(id, null);
	}
	
	protected void setUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
		mActivity.setUserInterface(id, args);
	}
	
	protected void goBackScreen() {
		// The no-argument form always passes true for the common message check.
		goBackScreen(true);
	}
	
	protected void goBackScreen(final boolean checkCommonMessage) {
		DebugManager.printLog("----######---- goBackScreen ------------");
		mActivity.goBackScreen(checkCommonMessage);
	}
	
	protected void showLoading(final boolean aStart, final String aMessage, final int aType){
		mActivity.showLoading(aStart, aMessage, aType);
	}
	
	protected void showLoading(final boolean aStart, final String aMessage){
		// Uses loading type 1 by default.
		mActivity.showLoading(aStart, aMessage, 1);
	}
	
	protected Context getBaseContext(){
		return mActivity.getBaseContext();
	}
	protected void runOnUiThread(Runnable r){
		mActivity.runOnUiThread(r);
	}
	protected void setBackgroundAssetFilename(View v, String name)
	{
		mActivity.setBackgroundAssetFilename(v, name);
	}
	
	/**
	 * Starts at most one popup or native screen per call, in this order: welcome back (main
	 * planet), VIP stage result, login bonus (main planet), monthly VIP stage, then queued common
	 * messages. While a popup is marked as showing, every call returns at the guard below.
	 */
	public void checkCommonMessage() throws Exception {
		
		// With this flag on, nothing is shown until the tutorial is finished.
		if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED && !PocketColonyDirector.getInstance().startUpAuth.istutorialfinish)
		{
			DebugManager.printLog("NOTE: \u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u4e2d\u306f\u5168\u3066\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u8868\u793a\u3092\u6b62\u3081\u308b");
			return;
		}
		
		
		
		PocketColonyDirector.PLANET_TYPE aPlanetType = PocketColonyDirector.getInstance().getPlanetType();

		DebugManager.printLog("---------- checkCommonMessage ---------");
		
		final PocketColonyDirector director = PocketColonyDirector.getInstance();
		
		final boolean enableCheckMessage = director.getIsCheckCommonMessage();

		// Reset before the early returns, so a call that shows nothing leaves the count at 0.
		director.lastShownPopupCount = 0;
		
		if (nowCheckingMessage || nowShowingPopup || director.isNowNoCheckCommonMessage || !enableCheckMessage) {
			return;
		}
		
		if(PocketColonyDirector.getInstance().innerLinkMove != null)
		{
			return;
		}
		
		// Off the planet and room screens, messages are checked only when no sub layer is open.
		if (mMyScreenId != PC_Variables.ScreenId.PLANET && mMyScreenId != PC_Variables.ScreenId.ROOM &&
				director.getCurrentSubLayer() != JNIInterface.ALI_SUB_LAYER_ID.SUB_LAYER_NONE) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK SCREEN ---------");
			return;
		}
		
		
		
		// Only the main, fishing, cat and dog planets show messages.
		if (director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_FISHING &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK PLANET TYPE ---------");
			return;
		}
		
		if (director.getPlanetSelectMode() == PocketColonyDirector.PLANET_SELECT_MODE.PLANET_SELECT_MODE_WARP) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK WARP ---------");
			return;
		}

		// Set before the director's queue work so that calls made meanwhile return at the guard
		// above.
		nowCheckingMessage = true;

		director.checkCommonMessageAll();

		CommonMessageM message = null;
		if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
			if (director.getWelcomBackMessage() != null) {
				showDialog(58813, null);
				nowShowingPopup = true;
				nowCheckingMessage = false;
				// Welcome back counts as one shown popup and comes before every later message.
				director.lastShownPopupCount++;
				
				return;
			}
		}
		
		donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage(PocketColonyDirector.VIP_STAGE_RESULT_INFO);
		if (donaStageDataMessage != null && donaStageDataMessage.data != null) {
			String str = "";
			
			DownloadM dm = new DownloadM();
			ArrayList<DownloadM> downloadList = new ArrayList<DownloadM>();
		
			
			// A previous stage number of 7 removes the message without showing the stage screen.
			if (donaStageDataMessage.data.bef_stage.stage_no == 7) {
				PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
				showLoading(false, "");
				return;
			}
			
			try
			{
				// If serialization fails, str stays "" and is still passed to the native side.
				str = JsonUtil.makeJson(donaStageDataMessage.data);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MONTHLY_STAGE.value(), str);
			PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
			
			donaStageDataMessage = null;
			return;
		}
		
		if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
			final CommonMessageM loginBonuseMessage = director.getLoginBonusMessage();
			if (loginBonuseMessage != null) {
				// This is true only when good sleep mode is on and the place is not a room; the
				// bonus is then not shown in this call.
				if (PocketColonyDirector.getInstance().getGoodSleepMode() == true && !(PocketColonyDirector.getInstance().getGoodSleepMode() == true && PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)) {
					nowCheckingMessage = false;
					return;
				}

				if (loginBonuseMessage.data != null) {
					if (loginBonuseMessage.data.bonuses != null && loginBonuseMessage.data.bonuses.length > 0) {
						final String aBonusMessage = PocketColonyDirector.getInstance().makeStringWithObjValueWithoutData(loginBonuseMessage.data);
						JNIInterface.startLoginBonus(aBonusMessage);
						nowShowingPopup = true;
						director.lastShownPopupCount++;
						// Only the first bonus unit is checked. When its stepno equals its cell
						// count, e.g. step 7 of 7 cells, the done preference is saved.
						CommonMessageM.CommonMessageData.LoginBonusUnit unit = loginBonuseMessage.data.bonuses[0];
						if (unit.cells != null && unit.cells.length > 0) {
							if (unit.stepno == unit.cells.length) {
								ResourcesUtil.saveBoolPreference("pk_key_loginbonus_done", true);
							}
						}
					}
				}

				nowCheckingMessage = false;
				return;
			}
		}

		donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage(PocketColonyDirector.VIP_STAGE_MONTHLY_INFO);
		if (donaStageDataMessage != null && donaStageDataMessage.data != null) {
			String str = "";
			
			try
			{
				str = JsonUtil.makeJson(donaStageDataMessage.data);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MONTHLY_STAGE.value(), str);
			PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
			
			donaStageDataMessage = null;
			return;
		}

		// When the director does not start processing, the check ends without showing anything.
		if (!director.startProcessingCommonMessage()) {
			nowCheckingMessage = false;
			return;
		}

		// Until the first common message pass is done, quest start messages are skipped
		if (ResourcesUtil.isContainPreference("pk_first_common_message")
				&& ResourcesUtil.loadBoolPreference("pk_first_common_message") == false)
		{
			DebugManager.printLog("DEBUG: checkCommonMessage > getNextCommonMessage");
			// On the player's own room, the planet screen passes true to getNextCommonMessage.
			message = (director.isMyRoom() == true && mMyScreenId == PC_Variables.ScreenId.PLANET) ? director.getNextCommonMessage(true) : director.getNextCommonMessage(false);
		}
		else
		{
			DebugManager.printLog("DEBUG: checkCommonMessage > !PREF_KEY_FIRST_COMMON_MESSAGE / getNextCommonMessageWithoutQuestStart");
			message = director.getNextCommonMessageWithoutQuestStart();
			
			// Once nothing is left outside quest starts, both preferences become false, so the
			// next pass takes the first branch and includes quest starts.
			if (message == null)
			{
				ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
				
				ResourcesUtil.saveBoolPreference("pk_after_tutorial", false);
			}
		}

		// Each pass either handles the message and breaks, or pulls it and fetches the next, so at
		// most one popup is started per call.
		while (message != null) {
			DebugManager.printObject(message, new String[]{"------------ message ------------"});

			// This case always ends the loop; when appEventUrl is null or empty, the message is
			// not pulled and stays queued.
			if (PocketColonyDirector.QUEST_STATUS_STAMINA_GAUGE_LIMIT_UP.equals(message.code)) {
				if (PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl != null
						&& PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl.length() > 0) {
					final Bundle bundle = new Bundle();
					final String urlStr = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl;
					final String title = getString(R.string.m_energy_up_title);
					String content;
					// The max text is used when the new stomach max equals the limit; otherwise
					// the text also names nextFriendCnt.
					if (message.data.afterStomachMax == message.data.stomachMaxLimit)
					{
						content = getString(R.string.m_energy_up_msg_max, message.data.friendCnt, PocketColonyDirector.getInstance().getMyUserProfile().nickname, message.data.afterStomachMax);
					}
					else
					{
						content = getString(R.string.m_energy_up_msg, message.data.friendCnt, PocketColonyDirector.getInstance().getMyUserProfile().nickname, message.data.afterStomachMax, message.data.nextFriendCnt);
					}
					String titleEnc   = "";
					String contentEnc = "";
					
					try {
						titleEnc = URLEncoder.encode(title, "UTF-8");
						// URLEncoder encodes spaces as "+", which are turned into "%20" for the
						// URL, e.g. "Energy Up" becomes "Energy%20Up".
						titleEnc = titleEnc.replaceAll("\\+", "%20");
						contentEnc = URLEncoder.encode(content, "UTF-8");
						contentEnc = contentEnc.replaceAll("\\+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// The #TITLE# and #CONTENT# markers are replaced by the encoded texts; if
					// encoding fails, they become empty strings.
					bundle.putString("url", urlStr.replace("#TITLE#", titleEnc).replace("#CONTENT#", contentEnc));
					bundle.putString("title", title);
					bundle.putString("pathfrom", "noticepopup");
					bundle.putLong("noticeid", message.data.infoseq);
					showDialog(58816, bundle);
					
					nowShowingPopup = true;
					
					director.pullCommonMessage();
				}
				break;
			}
			else if (message.code.equals("P_REVIEWPOPUP") == true) {
				// Review and general popups are shown only on the main planet. Elsewhere they fall
				// through and are pulled without being shown.
				if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
					JNIInterface.showReviewPopup(message.data.popkind);
					nowShowingPopup = true;
					
					director.pullCommonMessage();
					break;
				}
			}
			else if (message.code.equals("P_GENERALPOPUP") == true) {
				if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERALPOPUP_INFO.value(), message.data.filename);
					nowShowingPopup = true;
					
					director.pullCommonMessage();
					break;
				}
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_TICKETEGG_GET) == true) {
				String str = "";
				// JSON is built by concatenation, e.g. eggid 42 gives {"eggid":42}.
				str = "{\"eggid\":"+message.data.eggid+"}";
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_TICKETEGG_GET.value(), str);
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_EMAILREGIST_POPUP) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_EMAILREGIST_POPUP.value(), "{}");
				nowShowingPopup = true;

				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_FRIENDINVITE_POPUP) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_FRIENDINVITE_POPUP.value(), "{}");
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_AI_FRIEND_RECOMMEND) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_FRIENDRECOMMEND.value(), "{}");
				nowShowingPopup = true;

				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_CONCIERGE_BYE) == true) {
				
				final StartUpAuthM um = director.getStartUpAuth();
				// While unconfirmed and in a room, the loop stops and the message stays queued.
				// When auth data is null or already confirmed, the message is dropped without
				// showing.
				if ((um!=null) && um.conciergeExpireConfirmed==false)
				{
					if (director.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)
					{
						break;
					}
				}
				else
				{
					director.pullCommonMessage();
					break;
				}
				
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_CONCIERGE_BYE.value(), "");
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}

			// Messages with no matching case, or skipped on this planet, are dropped here.
			director.pullCommonMessage();

			if (ResourcesUtil.isContainPreference("pk_first_common_message")
					&& ResourcesUtil.loadBoolPreference("pk_first_common_message") == false)
			{
				message = (director.isMyRoom() == true && mMyScreenId == PC_Variables.ScreenId.PLANET) ? director.getNextCommonMessage(true) : director.getNextCommonMessage(false);
			}
			else
			{
				message = director.getNextCommonMessageWithoutQuestStart();
				
				if (message == null)
				{
					ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
					
					ResourcesUtil.saveBoolPreference("pk_after_tutorial", false);
				}
			}
		}

		// The guard at the start ensures nowShowingPopup was false on entry, so this counts only a
		// popup started by the loop.
		if (nowShowingPopup) {
			director.lastShownPopupCount++;
		}

		nowCheckingMessage = false;
	}
}
