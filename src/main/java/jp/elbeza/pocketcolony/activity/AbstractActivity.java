/*
 * Base activity for screens shown over the main avatar screen. Each instance registers a receiver
 * for a shared close broadcast, so one onClose call finishes every open instance. On create it
 * also turns on activity mode in the director singleton and closes itself if director info is
 * missing. The navigation methods start AvatarActivity with a screen id and extras, then close all
 * these screens. The fetch methods run a request thread, store the result in the director, then
 * either open AvatarActivity or show an error dialog whose button id 37688 handlePopupButtons
 * swallows. fetchRoom chains into fetchPlant, so room data is always stored before plant data.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.planet.PlanetThread;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.service.plant.PlantThread;
import jp.elbeza.pocketcolony.service.room.RoomM;
import jp.elbeza.pocketcolony.service.room.RoomThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.PermissionUtil;

public class AbstractActivity extends AbsoluteActivity
{
	/**
	 * Action of the app-wide close broadcast. Every instance registers closeAllReceiver for it in
	 * onCreate, so one broadcast finishes all of them at once.
	 */
	public static final String ACTIVITY_CLOSE = "activity_finish";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugManager.printLog("-------------- onCreate ------------------");
		overridePendingTransition(R.anim.ani_enter, 0);

        // Android 13 and later take an export flag here; RECEIVER_NOT_EXPORTED accepts this action
        // only from this app, while older versions only offer the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeAllReceiver, new IntentFilter(ACTIVITY_CLOSE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeAllReceiver, new IntentFilter(ACTIVITY_CLOSE));
        }

		// Stays true while these screens are open; onClose and onDestroy set it back to false.
		PocketColonyDirector.getInstance().setOpenActivityMode(true); //enter activity mode

		// Without director info the screen cannot work, so doRestart closes it and every sibling
		// at once.
		if(!PocketColonyDirector.getInstance().checkInfoExists())
		{
			doRestart();
		}
	}

    @Override
    protected void onDestroy() {

		// Mirrors the registration in onResume, which uses the same flag.
		if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mAbstractReceiver);
		// Balances the registerReceiver call made in every onCreate.
		unregisterReceiver(closeAllReceiver);

		PocketColonyDirector.getInstance().setOpenActivityMode(false);  //exit activity mode.

		super.onDestroy();
    }

	/**
	 * A non-null view means a button tap and plays the click sound; the code paths pass null and
	 * stay silent. The broadcast also reaches this instance, whose closeAllReceiver finishes it
	 * with the exit animation.
	 */
	public void onClose(View v)
	{
		if(v != null)
			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		PocketColonyDirector.getInstance().setOpenActivityMode(false);
		sendBroadcast(new Intent(ACTIVITY_CLOSE));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handlePopupButtons(View view, int buttonId, Object data)
	{
		// 37688 is the only button id given to the error dialogs in the fetch methods; it returns
		// here without reaching the superclass handling.
		if (buttonId == 37688)
			return;

		super.handlePopupButtons(view, buttonId, data);
	}	
		
	@Override
	public void loadToMoveToPlanet(int mid, String friendid)
	{
		// The planet visit is handed to ServiceHelper, then every open overlay screen closes;
		// friendid is not used.
		ServiceHelper.doVisitPlanet(mid);
		onClose(null);
	}

	@Override
	public void loadToMoveToPlanetRandom()
	{
		//Visit a random planet
		PocketColonyDirector.getInstance().setIsMoving(true);	// Mark that a move is in progress

		// The move is carried out by AvatarActivity, told by the extras to open the planet screen
		// in random mode.
		final Intent intent = new Intent(this, AvatarActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an AvatarActivity already on the back stack and drops
		// the activities above it, so the intent goes to that instance's onNewIntent instead of
		// creating a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
		intent.putExtra("ba_how_to_move_planet", "random");
		startActivity(intent);
		onClose(null);
	}

	@Override
	public void showStyleBook(int userid)
	{
		DebugManager.printLog("showStyleBook in Abstractactivity.java");
		// Follows the same pattern as the other show methods: build an AvatarActivity intent with
		// a screen id and the user id, start it, then close all overlay screens.
		final Intent intent = new Intent(this, AvatarActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.STYLE_BOOK);
		intent.putExtra("ba_userid", userid);
		startActivity(intent);
		onClose(null);
	}	
	
	@Override
	public void showCalendar(int userid)
	{
		DebugManager.printLog("showCalendar in Abstractactivity.java");
		final Intent intent = new Intent(this, AvatarActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CALENDAR);
		intent.putExtra("ba_userid",userid);
		startActivity(intent);
		onClose(null);
	}

	@Override
	public void showOfficialModelProfile(int mid){
		DebugManager.printLog("----- showOfficialModel in Abstractactivity.java mid = " +mid);
		final Intent intent = new Intent(this, AvatarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.OFFICIALMODELPROFILE);
		// The model's mid is sent under the same ba_userid key that the other screens use for user
		// ids.
		intent.putExtra("ba_userid", mid);
		startActivity(intent);
		onClose(null);
	}
	
	@Override
	public void showQuestProgressInfo(final int userid,final String mycode)
	{
		DebugManager.printLog("showQuestProgressInfo in Abstractactivity.java");
		final Intent intent = new Intent(this, AvatarActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.QUEST_R2_PROGRESS_INFO);
		intent.putExtra("ba_userid",userid);
		// Unlike most screens, the quest progress screen also gets the caller's mycode string.
		intent.putExtra("ba_mycode", mycode);	
		startActivity(intent);
		onClose(null);
	}	
	
	@Override
	public void showItemList(final int userid, final String nickname)
	{
		DebugManager.printLog("showItemList in Abstractactivity.java");
		final Intent intent = new Intent(this, AvatarActivity.class);
	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.ITEMLIST);
		intent.putExtra("ba_userid",userid);
		// The nickname travels with the user id, so the item list gets both.
		intent.putExtra("ba_nickname", nickname);	
		startActivity(intent);
		onClose(null);
	}

	@Override
	public void showFollowList(final int userid)
	{
		final Intent intent = new Intent(this, AvatarActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.FOLLOWLIST);
		intent.putExtra("ba_userid", userid);
		startActivity(intent);
		onClose(null);
	}

	@Override
	public void showFollowerList(final int userid)
	{
		final Intent intent = new Intent(this, AvatarActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ba_screen_id", PC_Variables.ScreenId.FOLLOWERLIST);
		intent.putExtra("ba_userid", userid);
		startActivity(intent);
		onClose(null);
	}
	
	/**
	 * Asks for the owner's room using the active room number. On success it stores the room and
	 * mid in the director and then calls fetchPlant. The loading view stays on until fetchPlant
	 * finishes or a failure hides it.
	 */
	private void fetchRoom(final int mid)
	{
		final RoomThread thread = new RoomThread("/rpc/room/setinfo");
		thread.addParam("ownermid", mid);
		thread.addParam("roomno", PocketColonyDirector.getInstance().getCDMRoomManager().getActive().getActiveRoomNo());

		thread.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, Object object)
			{
				if (result.success)
				{
					final RoomM room = (RoomM) result.getResultData();
					room.setupClientSeq();

					PocketColonyDirector.getInstance().setRoomInfo(room);
					PocketColonyDirector.getInstance().setRoomMid(mid);
					// Only the user's own room is also kept in savedRoomInfo; a visited room only
					// replaces the current room info.
					if(PocketColonyDirector.getInstance().isMyRoom())
						PocketColonyDirector.getInstance().savedRoomInfo	= room;

					fetchPlant(mid);
				}
				else
				{
					DebugManager.printError("DIDN'T RECEIVE ROOM");
					// Dialogs and the loading view belong to the UI thread, so the failure
					// handling is posted there with runOnUiThread.
					runOnUiThread(new Runnable()
					{				
						@Override
						public void run()
						{
							showLoading(false, "");
							// A dialog must not be shown on an activity that is finishing, so the
							// error is dropped in that case after the loading view is hidden.
							if (isFinishing() == false)
							{
								// Dialog id 58764 with one button whose id 37688
								// handlePopupButtons ignores.
								showDialog(58764,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 
										1, 
										37688));
							}
						}
					});
				}
			}
		});
		thread.start();
		showLoading(true, "");
	}

	/**
	 * Second step after fetchRoom: loads the same owner's plant data, stores it, and on success
	 * opens the room screen and closes the overlays.
	 */
	private void fetchPlant(final int mid)
	{
		final PlantThread thread = new PlantThread("/rpc/plant/setinfo");
		thread.addParam("ownermid", mid);
		thread.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, Object object)
			{
				if (result.success)
				{
					final PlantM plant = (PlantM) result.getResultData();
					PocketColonyDirector.getInstance().setPlantInfo(plant);
					
					// As with the room, only the user's own plant data is also kept in
					// savedPlantInfo.
					if(PocketColonyDirector.getInstance().isMyRoom())
						PocketColonyDirector.getInstance().savedPlantInfo = plant;

					runOnUiThread(new Runnable()
					{				
						@Override
						public void run()
						{
							showLoading(false, "");
							final Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							// Reuses the existing AvatarActivity the same way the show methods do.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.ROOM);
							startActivity(intent);
							onClose(null);
						}
					});
				}
				else
				{
					DebugManager.printError("DIDN'T RECEIVE PLANT");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showLoading(false, "");
							if (isFinishing() == false)
							{
								showDialog(58764,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 
										1, 
										37688));
							}
						}
					});
				}
			}
		});
		thread.start();
		showLoading(true, "");
	}
	
	/**
	 * Loads the home planet of the given owner from /rpc/planet/home; the success and failure
	 * paths mirror fetchRoom.
	 */
	private void fetchPlanet(final int mid)
	{
		final PlanetThread thread = new PlanetThread("/rpc/planet/home");
		thread.addParam("ownermid", mid);
		thread.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, Object object)
			{
				if (result.success)
				{
					final PlanetM planet = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(planet.targetMid);
					// The server time and the local clock are stored side by side, with the local
					// time in seconds; for example 12345678 ms becomes 12345 s, which puts both
					// values in the same unit.
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000l);

					PocketColonyDirector.getInstance().setPlanetInfo(planet);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showLoading(false, "");

							// This intent has no CLEAR_TOP or SINGLE_TOP flags, unlike the room
							// and show paths, so the activity's launch mode alone decides how it
							// opens.
							final Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
							startActivity(intent);
							onClose(null);
						}
					});
				}
				else
				{
					DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");
					runOnUiThread(new Runnable()
					{				
						@Override
						public void run()
						{
							showLoading(false, "");
							if (isFinishing() == false)
							{
								showDialog(58764,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 
										1, 
										37688));
							}
						}
					});
				}
			}
		});
		thread.start();
		showLoading(true, "");
	}
	
	/**
	 * Same flow as fetchPlanet, but asks the global random endpoint for a planet of the current
	 * planet type.
	 */
	private void fetchRandomPlanet()
	{
		final PlanetThread thread = new PlanetThread("/rpc/galaxy/planet/globalrandom");
		// The type is sent as its enum ordinal, so reordering the PlanetType constants would
		// change the number sent.
		thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		thread.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			protected void onComplete(final JsonResultModel result, Object object)
			{
				if (result.success)
				{
					final PlanetM planet = (PlanetM) result.getResultData();
					PocketColonyDirector.getInstance().setRoomMid(planet.targetMid);
					PocketColonyDirector.getInstance().setSystemTime(result.time);
					PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000l);

					PocketColonyDirector.getInstance().setPlanetInfo(planet);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showLoading(false, "");

							final Intent intent = new Intent(AbstractActivity.this, AvatarActivity.class);
							intent.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET);
							startActivity(intent);
							onClose(null);
						}
					});
				}
				else
				{
					DebugManager.printError("DIDN'T RECEIVE RANDOM PLANET");
					runOnUiThread(new Runnable()
					{				
						@Override
						public void run()
						{
							showLoading(false, "");
							if (isFinishing() == false)
							{
								showDialog(58764,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 
										1, 
										37688));
							}
						}
					});
				}
			}
		});
		thread.start();
		showLoading(true, "");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	/**
	 * Closes all sibling screens and then finishes this one directly, so it also ends if the
	 * broadcast has not arrived yet.
	 */
	protected void doRestart()
	{
		DebugManager.printLog("----------------- doRestart -----------------");
		onClose(null);
		finish();
	}
	
	/**
	 * Shows a permission explanation for the given code. The positive button calls
	 * PermissionUtil.showRationalDialog and leaves the dialog open; the negative and close buttons
	 * only dismiss it.
	 */
	public void showRationalDialog(final int permissionCode)
	{
		final NotificationDialog rationalDialog = new NotificationDialog(this);
		rationalDialog.prepare(PermissionUtil.getRationalMessage(getBaseContext(), permissionCode));
		rationalDialog.show();
		// The listeners are attached after show(), when the dialog's views have been created.
		rationalDialog.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PermissionUtil.showRationalDialog(getBaseContext());
			}
		});

		rationalDialog.findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				rationalDialog.dismiss();
			}
		});

		rationalDialog.findViewById(R.id.i_btn_dialog_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				rationalDialog.dismiss();
			}
		});
	}
	
	/**
	 * Sends the task to the back, finishes, then kills the process; nothing after this call runs.
	 */
	protected void closeApplication()
	{
		moveTaskToBack(true);										
		finish();
		android.os.Process.killProcess(android.os.Process.myPid()) ;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the director asks these screens to finish, the instance goes into the director's
		// cache before finish(); onStart hands it to restartCachedActivity.
		if(PocketColonyDirector.getInstance().getPleaseFinishAbstractActivity())
		{
			PocketColonyDirector.getInstance().pushCachedActivity(this);
			finish();
		}

        // This local receiver is on only while the screen is resumed and is removed in onPause, so
        // the close-if-needed action reaches only the screen in the foreground.
        if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED)
        {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("action_close_activity_if_you_need");
            LocalBroadcastManager.getInstance(this).registerReceiver(mAbstractReceiver, intentFilter);
        }
	}

	@Override
	protected void onPause() {

        if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAbstractReceiver);
        super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Called on every start, including a return from the back stack, not only on the first
		// launch.
		PocketColonyDirector.getInstance().restartCachedActivity(this);
	}

	/**
	 * Finishes on the shared close action and plays ani_exit, the counterpart of ani_enter in
	 * onCreate.
	 */
	private BroadcastReceiver closeAllReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
			overridePendingTransition(0, R.anim.ani_exit);
		}
	};

	/**
	 * Listens for the local close-if-needed action and answers it with onClose, which in turn
	 * broadcasts the shared close action to every instance.
	 */
	private BroadcastReceiver mAbstractReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action	= intent.getAction();

			DebugManager.printLog("onReceive ... action:" + action);

			if(TextUtils.equals(action, "action_close_activity_if_you_need"))
			{
				onClose(null);
			}
		}
	};
}
