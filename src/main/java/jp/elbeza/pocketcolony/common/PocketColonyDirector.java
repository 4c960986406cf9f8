/*
 * A process-wide singleton holding the game session, created on first use by getInstance and read
 * and written by screens, worker threads and native callbacks. processCommonData takes the shared
 * parts of a response: amounts, stomach, level, clock and common messages. The messages join a
 * queue mirrored in CommonMessageStorage, which screens drain with startProcessingCommonMessage,
 * the getNext and find methods, and pullCommonMessage. Only the message queue, the move queue, the
 * room manager and getInstance use a lock. The JSON helpers at the end wrap and unwrap the
 * {"data": ...} envelope with one shared Jackson mapper.
 */
package jp.elbeza.pocketcolony.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.dialog.ProfileDialog;
import jp.elbeza.pocketcolony.activity.dialog.WebBrowserGameDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.block.BlockThread;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.common.MoveLinkM;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.common.UserLevelVo;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.service.room.CDMRoomManager;
import jp.elbeza.pocketcolony.service.room.RoomM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.service.startup.VersionInfoM;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.service.userinfo.UserInfoThread;
import jp.elbeza.pocketcolony.view.NativeWebView;

import org.json.JSONObject;

/**
 * App-wide state of the game: startup data, the player and the place shown, amounts, stomach,
 * level, the server clock, the common message queue, queued inner-link moves, and the JSON
 * strings exchanged with the native engine ({"data": ...}).
 */
public class PocketColonyDirector {

	/** The ordinal is the planet number of the server and the native engine (PC_Variables.PLANET_*). */
	public enum PLANET_TYPE {
		/**
		 * NONE comes first so its ordinal is 0; inserting a constant anywhere would shift the
		 * planet number of every later one.
		 */
		NONE,
		PLANET_TYPE_MAIN,
		PLANET_TYPE_NAGUSAME,
		PLANET_TYPE_DOG,
		PLANET_TYPE_CAT,
		PLANET_TYPE_FISHING
	}

	public enum PLACE_TYPE {
		PLACE_TYPE_PLANET,
		PLACE_TYPE_ROOM,
		PLACE_TYPE_HAPPYCOLO
	}

	public enum PLANET_SELECT_MODE {
		PLANET_SELECT_MODE_WARP
	}

	/** The 2017 quest changes: messages wait for the tutorial, raw responses go to native. */
	public static final boolean __QUEST_FIX_2017_ENABLED = true;

	// codes of the common messages
	public static final String QUEST_STATUS_NOTICE_POPUP_SHOWN = "QUEST_STATUS_NOTICE_POPUP_SHOWN";
	public static final String QUEST_STATUS_STAMINA_GAUGE_LIMIT_UP = "QUEST_STATUS_STAMINA_GAUGE_LIMIT_UP";
	public static final String QUEST_STATUS_TICKETEGG_GET = "QUEST_STATUS_TICKETEGG_GET";
	public static final String QUEST_STATUS_EMAILREGIST_POPUP = "QUEST_STATUS_EMAILREGIST_POPUP";
	public static final String QUEST_STATUS_FRIENDINVITE_POPUP = "QUEST_STATUS_FRIENDINVITE_POPUP";
	public static final String QUEST_STATUS_AI_FRIEND_RECOMMEND = "QUEST_STATUS_AI_FRIEND_RECOMMEND";
	public static final String QUEST_STATUS_CONCIERGE_BYE = "QUEST_STATUS_CONCIERGE_BYE";
	/**
	 * Both VIP codes are matched together by the no-argument getDonaStageInfoFromCommonMessage.
	 */
	public static final String VIP_STAGE_RESULT_INFO = "VIP_STAGE_RESULT_INFO";
	public static final String VIP_STAGE_MONTHLY_INFO = "VIP_STAGE_MONTHLY_INFO";
	/**
	 * These three codes are read only inside this class: by getNextCommonMessage,
	 * getWelcomBackMessage and getLoginBonusMessage.
	 */
	private static final String QUEST_STATUS_START = "QUEST_STATUS_START";
	private static final String WELCOME_BACK = "WELCOME_BACK";
	private static final String LOGIN_BONUS = "LOGIN_BONUS";

	/** member ids of the staff accounts; none are known to this build */
	private static final Set<Long> STAFF_IDS = new HashSet<Long>();

	/**
	 * 30 seconds, handed out by getNetworkTimeoutMS.
	 */
	private static final long NETWORK_TIMEOUT_MS = 30000L;

	private static PocketColonyDirector instance;

	/**
	 * synchronized so two threads arriving first cannot create two instances.
	 */
	public static synchronized PocketColonyDirector getInstance() {
		if (instance == null) {
			instance = new PocketColonyDirector();
		}
		return instance;
	}

	public static boolean isStaffID(long mid) {
		// The set holds Long values, and the long argument boxes to Long, so contains compares
		// like with like.
		return STAFF_IDS.contains(mid);
	}

	public static boolean isStrictStaffID(int mid) {
		// The cast is needed because a boxed Integer never equals a Long key, so contains would
		// always be false without it.
		return STAFF_IDS.contains((long) mid);
	}

	/**
	 * Properties the model classes lack are skipped instead of failing the read, so extra server
	 * fields do not break parsing.
	 */
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	// ---- fields that callers read and write directly
	public StartUpAuthM startUpAuth;
	public RoomM savedRoomInfo;
	public PlantM savedPlantInfo;
	public InnerLinkM innerLinkMove;
	public Dialog profileDialog;
	public int lastShownPopupCount;
	public boolean isNowInnerLink;
	public boolean isNowNoCheckCommonMessage;
	/** seconds spent in a web page, taken off the reading time of the next notice */
	public int processTime;

	// ---- startup and login
	private StartUpNoAuthM startUpNoAuth;
	/**
	 * Set by setDeveloperServer and read only by modifyConnectUrl.
	 */
	private boolean developerServer;
	/**
	 * 0 before bindLoginInfo and after clearLoginInfo.
	 */
	private int myMid;
	private String loginid;
	private String loginToken;

	// ---- player, place and planet
	private ProfileM myUserProfile;
	/**
	 * Starts as an empty ProfileM, and setRoomUserProfile dereferences its argument, so
	 * getRoomUserProfile never returns null.
	 */
	private ProfileM roomUserProfile = new ProfileM();
	private ProfileM profileModel;
	private ProfileDialog.UserColonianIdSet colonianSet;
	private AvatarM myColonianInfo;
	private int roomMid;
	/**
	 * NONE until a planet is set, so callers can tell "no planet yet" apart from the main planet.
	 */
	private PLANET_TYPE planetType = PLANET_TYPE.NONE;
	private PLACE_TYPE placeType;
	private PLANET_SELECT_MODE planetSelectMode;
	private PlanetM planetInfo;
	private PlantM plantInfo;
	private RoomM roomInfo;
	/**
	 * Keyed by planet number; filled by setPetPlanetInfo and mergePetBasicInfo.
	 */
	private final Map<Integer, PetPlanetM> petPlanetInfo = new HashMap<Integer, PetPlanetM>();
	private CDMRoomManager roomManager;
	private JNIInterface.ALI_SUB_LAYER_ID currentSubLayer = JNIInterface.ALI_SUB_LAYER_ID.SUB_LAYER_NONE;
	private BadgeM badge;
	private boolean canHarvest;
	private boolean goodSleepMode;

	// ---- amounts
	private AmountVo amount;
	private StomachVo stomach;
	private UserLevelVo userLevel;
	private DonaPremiumM donaPremium;
	private int totalDona;
	private int totalCollaboTicket;
	private int gachaCount;
	private int recipePoint;

	// ---- clock: server time of the last response and the client second it arrived
	private long systemTime;
	/**
	 * Whole client seconds, unlike systemTime, which is in milliseconds; getSysTime multiplies
	 * this by 1000 before mixing the two.
	 */
	private long bindedClientTime;
	private long serverTime;
	private long serverTimeStamp;

	// ---- common messages and moves
	private final List<CommonMessageM> commonMessages = new ArrayList<CommonMessageM>();
	/**
	 * The message last handed out by getNextCommonMessage or findMessage; pullCommonMessage
	 * removes exactly this one.
	 */
	private CommonMessageM currentMessage;
	/**
	 * Keeps CommonMessageStorage from being read more than once per process.
	 */
	private boolean storedMessagesLoaded;
	/**
	 * First in, first out: addMoveLink appends and popMoveLink takes from the front.
	 */
	private final List<MoveLinkM> moveLinks = new ArrayList<MoveLinkM>();

	// ---- screens
	private boolean openActivityMode;
	private boolean nowShopMode;
	private boolean isPopScene;
	private boolean isMoving;
	private boolean onLoadComplete;
	private boolean flagGachaShop;
	private boolean pleaseFinishAbstractActivity;
	private boolean pleaseActivateMonthlyStage;
	private String monthlyStageJson;
	/**
	 * Intents in the order pushCachedActivity kept them; restartCachedActivity empties the list.
	 */
	private final List<Intent> cachedActivities = new ArrayList<Intent>();
	private WebBrowserGameDialog webGameDialog;
	private NativeWebView nativeWebView;
	private int currentTab;
	private int currentFriendTab;

	// ---- misc state
	private boolean nagusameCittaOff;
	private boolean updatedProfile;
	private boolean myBbsNeedRefresh;
	private boolean gachaRateShowYn;
	private String gachaRateUrl;
	private String otonaData;
	@SuppressWarnings("rawtypes")
	private List arrayListObject;
	private Map<String, String> inviteInfo;
	/**
	 * Keyed by board catid; values are client times in milliseconds and 0 stands for none.
	 */
	private final Map<Integer, Long> bbsPostTime = new HashMap<Integer, Long>();
	private final Map<Integer, Long> bbsCommentPostTime = new HashMap<Integer, Long>();
	private final Map<Integer, Long> otherbbsPostTime = new HashMap<Integer, Long>();
	private final Map<Integer, Long> otherbbsCommentPostTime = new HashMap<Integer, Long>();

	private PocketColonyDirector() {
		// Done here so getMyColonianInfo has an avatar with empty lists from the start.
		initMyColonian();
	}

	// =====================================================================
	// startup and login
	// =====================================================================

	public StartUpAuthM getStartUpAuth() {
		return startUpAuth;
	}

	public void setStartUpAuth(StartUpAuthM startUpAuth) {
		this.startUpAuth = startUpAuth;
	}

	public StartUpNoAuthM getStartUpNoAuth() {
		return startUpNoAuth;
	}

	public void setStartUpNoAuth(StartUpNoAuthM startUpNoAuth) {
		this.startUpNoAuth = startUpNoAuth;
	}

	/** True when the startup data the screens rely on is loaded. */
	public boolean checkInfoExists() {
		// Both startup models must be present; either missing gives false.
		return startUpNoAuth != null && startUpAuth != null;
	}

	/**
	 * Outside the release phase the game talks to the developer server: the host of
	 * {@link Variables}.
	 */
	public void setDeveloperServer(StartUpNoAuthM m) {
		// A null m turns developer mode off whatever the phase is; otherwise only the "R" phase
		// keeps it off.
		developerServer = m != null && !"R".equals(Variables.PHASE);
	}

	/** With the developer server on, the connect URLs of vim point at the host of {@link Variables}. */
	public VersionInfoM modifyConnectUrl(VersionInfoM vim) {
		if (developerServer && vim != null) {
			// vim is changed in place, and the same object is returned, so the caller's reference
			// sees the new URLs too.
			vim.rpcUrl = "http://" + Variables.RPC_HOST;
			vim.rpcSslUrl = "https://" + Variables.RPC_SSLHOST;
			vim.billUrl = "http://" + Variables.RPC_HOST;
			vim.billSslUrl = "https://" + Variables.RPC_SSLHOST;
			vim.websocketUrl = Variables.WEBSOCKET_URL;
		}
		return vim;
	}

	/** "" in the release phase, else "&phase=" and the phase (without the "&" when amp is false). */
	public String getDebugPhaseString(boolean amp) {
		if ("R".equals(Variables.PHASE)) {
			return "";
		}
		// With phase P, true gives "&phase=P" and false gives "phase=P".
		return (amp ? "&" : "") + "phase=" + Variables.PHASE;
	}

	public boolean isModifiedDevice() {
		return CommonServiceLocator.getInstance().isModifiedDevice();
	}

	public void bindLoginInfo(String token, int mid, String loginid) {
		this.loginToken = token;
		this.myMid = mid;
		this.loginid = loginid;
	}

	public void clearLoginInfo() {
		loginToken = null;
		loginid = null;
		myMid = 0;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public int getMyMid() {
		return myMid;
	}

	/** Java holds one mid, so the persistent and the current one are the same. */
	public int getMyMid(boolean isPersistent) {
		return myMid;
	}

	public void setMyMid(int mid) {
		this.myMid = mid;
	}

	public boolean isMyId(int mid) {
		return mid == myMid;
	}

	/** Tapjoy gets no user info in this build (the ads SDK is a stand-in). */
	public void tapjoySetUserInfo() {
	}

	public void restartApplication() {
		Application app = ServiceLocator.getInstance().getApplication();
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// then nothing starts.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent != null) {
			// NEW_TASK is required to start an activity from the Application context; CLEAR_TASK
			// finishes the activities of the existing task so the app starts over from its
			// launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			app.startActivity(intent);
		}
	}

	// =====================================================================
	// player, place and planet
	// =====================================================================

	public ProfileM getMyUserProfile() {
		return myUserProfile;
	}

	/** Loads the player's profile and keeps it; listener may be null. */
	public void fetchMyUserProfileData(final PocketColonyCompleteListener listener) {
		// The request uses myMid as it is at call time.
		UserInfoThread.profile(myMid, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				// A failure or a different result type keeps the old profile, and the listener
				// still gets the result either way.
				if (result.isSuccess() && result.getResultData() instanceof ProfileM) {
					myUserProfile = (ProfileM) result.getResultData();
				}
				if (listener != null) {
					listener.onCompleteAction(result);
				}
			}
		});
	}

	public void fetchRoomUserProfileData(int mid, PocketColonyCompleteListener listener) {
		UserInfoThread.profile(mid, listener);
	}

	public ProfileM getRoomUserProfile() {
		return roomUserProfile;
	}

	/** The profile of the place owner mid, kept apart from the player's own: the layer actions change it in place. */
	public void setRoomUserProfile(int mid, ProfileM profile) {
		// The argument itself is kept, not a copy, and has mid written into it.
		profile.mid = mid;
		this.roomUserProfile = profile;
	}

	public ProfileM getProfileModel() {
		return profileModel;
	}

	public void setProfileModel(ProfileM profileModel) {
		this.profileModel = profileModel;
	}

	public ProfileDialog.UserColonianIdSet getColonianSet() {
		return colonianSet;
	}

	public void setColonianSet(ProfileDialog.UserColonianIdSet colonianSet) {
		this.colonianSet = colonianSet;
	}

	/** Opens the profile dialog (58768) again with the profile kept here, as a button of activity asks. */
	public void makeParamsForProfile(int nBtn, Activity activity) {
		// For example, with colonianSet null and roomMid 123 the dialog opens for user 123.
		int userId = colonianSet != null ? colonianSet.userId : roomMid;
		Bundle b = new Bundle();
		b.putSerializable("profile", profileModel);
		b.putInt("userdata", 58768);
		b.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(userId));
		b.putBoolean("toRoom", true);
		// Cleared so the next call without a new set falls back to roomMid.
		colonianSet = null;
		// A null or finishing activity gets no dialog, but colonianSet is cleared anyway.
		if (activity != null && !activity.isFinishing()) {
			activity.showDialog(58768, b);
		}
	}

	public AvatarM getMyColonianInfo() {
		return myColonianInfo;
	}

	public void initMyColonian() {
		myColonianInfo = new AvatarM();
		// The lists start empty rather than null, so readers can iterate them at once.
		myColonianInfo.facepartslist = new ArrayList<AvatarM.Face>();
		myColonianInfo.useritemlist = new ArrayList<AvatarM.Item>();
	}

	public void changeColonianFace(ArrayList<AvatarM.Face> faceParts) {
		// Copied, so later changes to faceParts do not reach the kept avatar.
		myColonianInfo.facepartslist = new ArrayList<AvatarM.Face>(faceParts);
	}

	public int getRoomMid() {
		return roomMid;
	}

	public void setRoomMid(int roomMid) {
		this.roomMid = roomMid;
	}

	public boolean isMyRoom() {
		// Compares with myMid, so before login both are 0 and this is true.
		return roomMid == myMid;
	}

	public PLANET_TYPE getPlanetType() {
		return planetType;
	}

	public void setPlanetType(PLANET_TYPE planetType) {
		this.planetType = planetType;
	}

	public PLACE_TYPE getPlaceType() {
		return placeType;
	}

	public void setPlaceType(PLACE_TYPE placeType) {
		this.placeType = placeType;
	}

	public PLANET_SELECT_MODE getPlanetSelectMode() {
		return planetSelectMode;
	}

	public PlanetM getPlanetInfo() {
		return planetInfo;
	}

	public void setPlanetInfo(PlanetM planetInfo) {
		this.planetInfo = planetInfo;
	}

	public void setPlantInfo(PlantM plantInfo) {
		this.plantInfo = plantInfo;
	}

	public void setRoomInfo(RoomM roomInfo) {
		this.roomInfo = roomInfo;
	}

	public PetPlanetM getPetPlanetInfo(int planetNo) {
		return petPlanetInfo.get(planetNo);
	}

	public void setPetPlanetInfo(int planetNo, PetPlanetM info) {
		// Replaces any model already kept for planetNo.
		petPlanetInfo.put(planetNo, info);
	}

	/** Puts the pet of info into the kept pet planet of planetNo. */
	public void mergePetBasicInfo(int planetNo, PetPlanetM.PetBasicInfo info) {
		PetPlanetM m = petPlanetInfo.get(planetNo);
		// Creates an empty entry when none exists, so the pet is kept even before the planet's own
		// info arrives.
		if (m == null) {
			m = new PetPlanetM();
			petPlanetInfo.put(planetNo, m);
		}
		// Only petinfo is replaced; the other fields of a kept PetPlanetM stay as they were.
		m.petinfo = info.petinfo;
	}

	public synchronized CDMRoomManager getCDMRoomManager() {
		// Created lazily; synchronized so every caller gets the same manager.
		if (roomManager == null) {
			roomManager = new CDMRoomManager();
		}
		return roomManager;
	}

	public JNIInterface.ALI_SUB_LAYER_ID getCurrentSubLayer() {
		return currentSubLayer;
	}

	public void setOpendSubLayer(JNIInterface.ALI_SUB_LAYER_ID subLayer) {
		this.currentSubLayer = subLayer;
	}

	public BadgeM getBadge() {
		return badge;
	}

	public void setBadge(BadgeM badge) {
		this.badge = badge;
	}

	public boolean getCanHarvest() {
		return canHarvest;
	}

	public void setCanHarvest(boolean canHarvest) {
		this.canHarvest = canHarvest;
	}

	public boolean getGoodSleepMode() {
		return goodSleepMode;
	}

	public void setGoodSleepMode(boolean goodSleepMode) {
		this.goodSleepMode = goodSleepMode;
	}

	/** Blocks (or unblocks) mid in the game after the messenger did; no message goes back to it. */
	public void blockFromCmsg(boolean block, int mid) {
		if (block) {
			// A null listener means the result of the block or unblock is not looked at.
			BlockThread.doBlockOnly(mid, null);
		} else {
			BlockThread.unBlockOnly(mid, null);
		}
	}

	// =====================================================================
	// amounts
	// =====================================================================

	public AmountVo getAmount() {
		return amount;
	}

	/** The total dona follows the amount: paid plus free. */
	public void setAmount(AmountVo amount) {
		this.amount = amount;
		if (amount != null) {
			// For example, paid 100 and free 50 give totalDona 150. A null amount leaves totalDona
			// as it was, and setTotalDona can change it until the next setAmount.
			this.totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
		}
	}

	public int getTotalDona() {
		return totalDona;
	}

	public void setTotalDona(int totalDona) {
		this.totalDona = totalDona;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public void setStomach(StomachVo stomach) {
		this.stomach = stomach;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevelVo userLevel) {
		this.userLevel = userLevel;
	}

	public DonaPremiumM getDonaPremium() {
		return donaPremium;
	}

	public void setDonaPremium(DonaPremiumM donaPremium) {
		this.donaPremium = donaPremium;
	}

	public int getTotalCollaboTicket() {
		return totalCollaboTicket;
	}

	public void setTotalCollaboTicket(int totalCollaboTicket) {
		this.totalCollaboTicket = totalCollaboTicket;
	}

	public int getGachaCount() {
		return gachaCount;
	}

	public void setGachaCount(int gachaCount) {
		this.gachaCount = gachaCount;
	}

	public int getRecipePoint() {
		return recipePoint;
	}

	public void setRecipePoint(int recipePoint) {
		this.recipePoint = recipePoint;
	}

	/** Takes the common parts of a response: amount, stomach, level, server time and messages. */
	public void processCommonData(JsonResultModel rm) {
		// A null response changes nothing.
		if (rm == null) {
			return;
		}
		// Each part is taken only when present, so a response without a stomach keeps the previous
		// one.
		if (rm.getAmount() != null) {
			setAmount(rm.getAmount());
		}
		if (rm.getStomach() != null) {
			setStomach(rm.getStomach());
		}
		if (rm.getUserLevel() != null) {
			setUserLevel(rm.getUserLevel());
		}
		// A time of 0 or less counts as absent. The client second is recorded at the same moment
		// so getSysTime can run the server clock forward from here.
		if (rm.getTime() > 0) {
			setSystemTime(rm.getTime());
			setBindedClientTime(System.currentTimeMillis() / 1000);
		}
		if (rm.getCommonMessageList() != null) {
			// The list goes to NotificationPopupStorage first and then joins the queue here, which
			// also saves it to CommonMessageStorage.
			NotificationPopupStorage.getInstance().moveAndSave(rm.getCommonMessageList());
			setCommonMessageList(rm.getCommonMessageList());
		}
	}

	/** Same as processCommonData, for a response of a request the native engine made. */
	public void processCommonDataFromNative(JsonResultModel rm) {
		processCommonData(rm);
	}

	// =====================================================================
	// clock
	// =====================================================================

	/** Server time in milliseconds, as the responses carry it. */
	public void setSystemTime(long time) {
		// Milliseconds, while getSystemTime returns seconds.
		this.systemTime = time;
	}

	/** Server time of the last response, in seconds. */
	public long getSystemTime() {
		// Integer division drops the remainder; 5,250 ms reads as 5.
		return systemTime / 1000L;
	}

	/** Client time, in seconds, when the last server time arrived. */
	public void setBindedClientTime(long bindedClientTime) {
		this.bindedClientTime = bindedClientTime;
	}

	public long getBindedClientTime() {
		return bindedClientTime;
	}

	/** The server time now, in milliseconds: the last server time plus the client time since. */
	public long getSysTime() {
		// For example, systemTime 1,000,000 ms bound at client second 900, read when the client
		// clock is at 905,500 ms, gives 1,000,000 + 5,500 = 1,005,500. The elapsed part counts
		// from the start of the bound second.
		return systemTime + (System.currentTimeMillis() - bindedClientTime * 1000L);
	}

	/** The server time now, in seconds. */
	public long getCurrentServerTime() {
		// Built on getSysTime, so it moves forward between responses.
		return getSysTime() / 1000L;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	/** Client time in milliseconds when the last response arrived. */
	public void setServerTimeStamp(long serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	public long getNetworkTimeoutMS() {
		return NETWORK_TIMEOUT_MS;
	}

	// =====================================================================
	// server paths (the game server of Variables)
	// =====================================================================

	public String getServerResourcePath() {
		return "http://" + Variables.RPC_HOST;
	}

	public String getServerImgPath() {
		return "http://" + Variables.RPC_HOST;
	}

	public String getServerUploadDomain() {
		return "http://" + Variables.RPC_HOST;
	}

	/** Base URL that uploaded images go to; they are read back under getServerImgPath() + "/upload". */
	public String getServerUploadPath() {
		return "http://" + Variables.RPC_HOST + "/upload";
	}

	// =====================================================================
	// common messages
	// =====================================================================

	/** Queues the messages of a response and keeps the queue in the message storage. */
	public synchronized void setCommonMessageList(List<CommonMessageM> list) {
		// A null list is ignored. Messages already queued are not checked, so a repeated message
		// is queued twice.
		if (list == null) {
			return;
		}
		commonMessages.addAll(list);
		// Saving reads the stored messages first on a first call, so they end up ahead of the new
		// ones.
		saveCommonMessages();
	}

	/** Takes back the messages the last process stored and did not show. */
	public synchronized void checkCommonMessageAll() {
		// Only the first call reads storage; later calls do nothing.
		loadStoredMessages();
	}

	/** True when there are messages to process. */
	public synchronized boolean startProcessingCommonMessage() {
		// Clearing currentMessage means a pullCommonMessage with no fresh get removes the head of
		// the queue.
		currentMessage = null;
		return !commonMessages.isEmpty();
	}

	public boolean getIsCheckCommonMessage() {
		// Messages wait while an activity screen or the shop is open.
		return !openActivityMode && !nowShopMode;
	}

	/** The next message; quest start messages only when onMyPlanet. */
	public synchronized CommonMessageM getNextCommonMessage(boolean onMyPlanet) {
		for (CommonMessageM m : commonMessages) {
			// For example, with the queue [QUEST_STATUS_START, WELCOME_BACK], false returns
			// WELCOME_BACK and true returns QUEST_STATUS_START.
			if (onMyPlanet || !QUEST_STATUS_START.equals(m.code)) {
				// Remembered so the next pullCommonMessage removes this message rather than the
				// head.
				currentMessage = m;
				return m;
			}
		}
		// With no match, currentMessage is cleared, so a later pull removes the head.
		currentMessage = null;
		return null;
	}

	public synchronized CommonMessageM getNextCommonMessageWithoutQuestStart() {
		return getNextCommonMessage(false);
	}

	public synchronized CommonMessageM getWelcomBackMessage() {
		// findMessage also sets currentMessage; the message stays queued until it is pulled.
		return findMessage(WELCOME_BACK);
	}

	/**
	 * The login bonus is handed out once: it leaves the queue here, except in good sleep mode
	 * outside a room, where the game does not show it yet.
	 */
	public synchronized CommonMessageM getLoginBonusMessage() {
		CommonMessageM m = findMessage(LOGIN_BONUS);
		// For example, in good sleep mode on a planet the message is returned but stays queued; in
		// a room, or with good sleep mode off, it is returned and removed.
		if (m != null && !(goodSleepMode && placeType != PLACE_TYPE.PLACE_TYPE_ROOM)) {
			commonMessages.remove(m);
			currentMessage = null;
			saveCommonMessages();
		}
		return m;
	}

	/** The VIP stage message of code. */
	public synchronized CommonMessageM getDonaStageInfoFromCommonMessage(String code) {
		// The message stays in the queue and becomes currentMessage through findMessage.
		return findMessage(code);
	}

	/** The first VIP stage message, result or monthly. */
	public synchronized CommonMessageM getDonaStageInfoFromCommonMessage() {
		// Unlike findMessage, this leaves currentMessage unchanged.
		for (CommonMessageM m : commonMessages) {
			if (VIP_STAGE_RESULT_INFO.equals(m.code) || VIP_STAGE_MONTHLY_INFO.equals(m.code)) {
				return m;
			}
		}
		return null;
	}

	public synchronized void removeDonaStage(CommonMessageM.CommonMessageData data, String code) {
		Iterator<CommonMessageM> iter = commonMessages.iterator();
		while (iter.hasNext()) {
			CommonMessageM m = iter.next();
			// data is compared by identity, so the caller must pass the very object it was handed,
			// not an equal copy. Only the first match goes, and the queue is saved even when
			// nothing matched.
			if (m.data == data && code != null && code.equals(m.code)) {
				iter.remove();
				break;
			}
		}
		saveCommonMessages();
	}

	/** Removes the message last handed out (the head when none was). */
	public synchronized void pullCommonMessage() {
		// Removes by equality, so it is the handed-out message that goes even if others were
		// queued ahead of it.
		if (currentMessage != null) {
			commonMessages.remove(currentMessage);
			currentMessage = null;
		} else if (!commonMessages.isEmpty()) {
			// With no message handed out, the head goes.
			commonMessages.remove(0);
		}
		saveCommonMessages();
	}

	private CommonMessageM findMessage(String code) {
		for (CommonMessageM m : commonMessages) {
			if (code != null && code.equals(m.code)) {
				currentMessage = m;
				return m;
			}
		}
		return null;
	}

	private void loadStoredMessages() {
		// The flag is set before reading, so a failing read is not retried on later calls.
		if (storedMessagesLoaded) {
			return;
		}
		storedMessagesLoaded = true;
		try {
			ArrayList<CommonMessageM> saved = CommonMessageStorage.getInstance().getCommonMessageList();
			if (saved != null) {
				// Inserted at index 0, so messages stored earlier come before those queued in this
				// process.
				commonMessages.addAll(0, saved);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCommonMessages() {
		// Loading first merges the unshown stored messages into the queue, so the write below does
		// not overwrite them with a list that lacks them.
		loadStoredMessages();
		try {
			// A copy is saved, so later changes to the queue do not alter what was handed to
			// storage.
			CommonMessageStorage.getInstance().saveCommonMessageList(new ArrayList<CommonMessageM>(commonMessages));
		} catch (Exception e) {
			// A failed save is only printed; the queue in memory stays as it is.
			e.printStackTrace();
		}
	}

	// =====================================================================
	// inner-link moves
	// =====================================================================

	public synchronized void addMoveLink(String moveType, int p) {
		// Appended at the tail; popMoveLink returns the oldest first.
		MoveLinkM m = new MoveLinkM();
		m.moveType = moveType;
		m.p = p;
		moveLinks.add(m);
	}

	/** The oldest queued move, or null. */
	public synchronized MoveLinkM popMoveLink() {
		// Returns null on an empty queue, so callers can loop until null.
		return moveLinks.isEmpty() ? null : moveLinks.remove(0);
	}

	public Map<String, String> loadInviteInfo() {
		return inviteInfo;
	}

	public void removeInviteInfo() {
		inviteInfo = null;
	}

	// =====================================================================
	// screens
	// =====================================================================

	public void setOpenActivityMode(boolean openActivityMode) {
		this.openActivityMode = openActivityMode;
	}

	public void setNowShopMode(boolean nowShopMode) {
		this.nowShopMode = nowShopMode;
	}

	public void setIsPopScene(boolean isPopScene) {
		this.isPopScene = isPopScene;
	}

	public void setIsMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}

	public void setOnLoadComplete(boolean onLoadComplete) {
		this.onLoadComplete = onLoadComplete;
	}

	public void setFlagGachaShop(boolean flagGachaShop) {
		this.flagGachaShop = flagGachaShop;
	}

	public boolean getPleaseFinishAbstractActivity() {
		return pleaseFinishAbstractActivity;
	}

	public void setPleaseFinishAbstractActivity(boolean b) {
		this.pleaseFinishAbstractActivity = b;
	}

	public void setPleaseActivateMonthlyStage(boolean b) {
		this.pleaseActivateMonthlyStage = b;
	}

	public void setMonthlyStageJson(String json) {
		this.monthlyStageJson = json;
	}

	/**
	 * Keeps a screen that closes so the game can show the monthly stage; the first one kept
	 * starts the stage on the game screen below.
	 */
	public void pushCachedActivity(Activity activity) {
		// The intent is copied with its extras and pointed at the activity's class, so restarting
		// reopens the same screen with the same extras.
		cachedActivities.add(new Intent(activity.getIntent()).setClass(activity, activity.getClass()));
		// The flag is used up here: only the first screen kept after
		// setPleaseActivateMonthlyStage(true) sends monthlyStageJson to the native engine.
		if (pleaseActivateMonthlyStage) {
			pleaseActivateMonthlyStage = false;
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MONTHLY_STAGE.value(), monthlyStageJson);
		}
	}

	/**
	 * Opens the kept screens again, lowest first. While the screens above the game are still
	 * closing, a screen's own call does nothing.
	 */
	public void restartCachedActivity(Activity activity) {
		// While the flag is set, a call from an AbstractActivity returns without reopening
		// anything and leaves the list intact.
		if (pleaseFinishAbstractActivity && activity instanceof AbstractActivity) {
			return;
		}
		// A call that gets this far clears the flag.
		pleaseFinishAbstractActivity = false;
		// Walks from the last kept to the first. For example, kept [A, B] starts B and then A, so
		// A ends on top.
		for (int i = cachedActivities.size() - 1; i >= 0; i--) {
			activity.startActivity(cachedActivities.get(i));
		}
		// Cleared, so a second call reopens nothing.
		cachedActivities.clear();
	}

	public WebBrowserGameDialog getWebGameDialog() {
		return webGameDialog;
	}

	public void setWebGameDialog(WebBrowserGameDialog webGameDialog) {
		this.webGameDialog = webGameDialog;
	}

	public boolean hasWebBrowserGameDialog() {
		return webGameDialog != null;
	}

	public NativeWebView getNativeWebView() {
		return nativeWebView;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public int getCurrentFriendTab() {
		return currentFriendTab;
	}

	public void setCurrentFriendTab(int currentFriendTab) {
		this.currentFriendTab = currentFriendTab;
	}

	// =====================================================================
	// settings of the startup data
	// =====================================================================

	public boolean isBbsReactionEnable() {
		// False when the startup data or its menusetting is missing; the other two menu checks
		// below behave the same way.
		return startUpNoAuth != null && startUpNoAuth.menusetting != null && startUpNoAuth.menusetting.bbsreaction;
	}

	public boolean getPokeshowStatus() {
		return startUpNoAuth != null && startUpNoAuth.menusetting != null && startUpNoAuth.menusetting.pokeshow;
	}

	public boolean getPickupStatus() {
		return startUpNoAuth != null && startUpNoAuth.menusetting != null && startUpNoAuth.menusetting.pickup;
	}

	public boolean isNagusameCittaOff() {
		return nagusameCittaOff;
	}

	public void setNagusameCittaOff(boolean nagusameCittaOff) {
		this.nagusameCittaOff = nagusameCittaOff;
	}

	public boolean isUpdatedProfile() {
		return updatedProfile;
	}

	public void setUpdatedProfile(boolean updatedProfile) {
		this.updatedProfile = updatedProfile;
	}

	public boolean isMyBbsNeedRefresh() {
		return myBbsNeedRefresh;
	}

	public void setMyBbsNeedRefresh(boolean myBbsNeedRefresh) {
		this.myBbsNeedRefresh = myBbsNeedRefresh;
	}

	// =====================================================================
	// misc values
	// =====================================================================

	public boolean getGachaRateShowYn() {
		return gachaRateShowYn;
	}

	public void setGachaRateShowYn(boolean gachaRateShowYn) {
		this.gachaRateShowYn = gachaRateShowYn;
	}

	public String getGachaRateUrl() {
		return gachaRateUrl;
	}

	public void setGachaRateUrl(String gachaRateUrl) {
		this.gachaRateUrl = gachaRateUrl;
	}

	public String getOtonaData() {
		return otonaData;
	}

	public void setOtonaData(String otonaData) {
		this.otonaData = otonaData;
	}

	@SuppressWarnings("rawtypes")
	public List getArrayListObject() {
		return arrayListObject;
	}

	public void setArrayListObject(List<?> list) {
		this.arrayListObject = list;
	}

	/** Client time in milliseconds of the last post to board catid; 0 when none. */
	public long getBbsPostTime(int catid) {
		Long t = bbsPostTime.get(catid);
		// 0 when this board has never been posted to, so "no earlier post" compares as the oldest
		// possible time.
		return t == null ? 0 : t;
	}

	public void setBbsPostTime(int catid, long time) {
		bbsPostTime.put(catid, time);
	}

	public long getBbsCommentPostTime(int catid) {
		Long t = bbsCommentPostTime.get(catid);
		return t == null ? 0 : t;
	}

	public void setBbsCommentPostTime(int catid, long time) {
		bbsCommentPostTime.put(catid, time);
	}

	public long getOtherbbsPostTime(int omid) {
		Long t = otherbbsPostTime.get(omid);
		return t == null ? 0 : t;
	}

	public void setOtherbbsPostTime(int omid, long time) {
		otherbbsPostTime.put(omid, time);
	}

	public long getOtherbbsCommentPostTime(int omid) {
		Long t = otherbbsCommentPostTime.get(omid);
		return t == null ? 0 : t;
	}

	public void setOtherbbsCommentPostTime(int omid, long time) {
		otherbbsCommentPostTime.put(omid, time);
	}

	// =====================================================================
	// JSON exchanged with the native engine: {"data": value}
	// =====================================================================

	/** {"data": obj as JSON}; "" when obj cannot be written. */
	public String makeStringWithObjValue(Object obj) {
		// For example, 5 gives {"data":5} and the string a gives {"data":"a"}.
		return "{\"data\":" + makeStringWithObjValueWithoutData(obj) + "}";
	}

	/** obj as JSON; "" when it cannot be written. */
	public String makeStringWithObjValueWithoutData(Object obj) {
		try {
			// All calls share the one configured mapper.
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** {"data": {key: list}} */
	public String makeStringWithArrayValue(List<?> list, String key) {
		return makeStringWithObjValues(new String[] { key }, new Object[] { list });
	}

	/** {"data": {keys[i]: values[i], ...}} */
	public String makeStringWithObjValues(String[] keys, Object[] values) {
		// LinkedHashMap keeps the order of keys in the output; values needs at least keys.length
		// entries, and a repeated key keeps its last value. For example, keys [a, b] with values
		// [1, true] give {"data":{"a":1,"b":true}}.
		Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return makeStringWithObjValue(map);
	}

	public String makeStringWithIntValue(int value) {
		return makeStringWithObjValue(value);
	}

	public String makeStringWithBoolValue(boolean value) {
		return makeStringWithObjValue(value);
	}

	public String makeStringWithStringValue(String value) {
		return makeStringWithObjValue(value);
	}

	/** The "data" object of json; null when there is none. */
	public JSONObject getJSONObjectFromDataJson(String json) {
		try {
			// When json has no object under "data", or is not JSON at all, the exception is
			// printed and null is returned.
			return new JSONObject(json).getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The "data" of json read as cls; null when it cannot be read. */
	public Object getObjectFromDataJson(String json, Class<?> cls) {
		try {
			// The tree is read, "data" is taken and written back to text, and that text is bound
			// to cls. A missing "data" makes get return null, and the resulting exception is
			// caught, giving null.
			return mapper.readValue(mapper.readTree(json).get("data").toString(), cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The value under key in the "data" of json, read as cls; null when it cannot be read. */
	public Object getTargetKeyObjectFromDataJson(String json, String key, Class<?> cls) {
		try {
			// For example, {"data":{"k":3}} with key k and cls Integer gives 3. A missing key also
			// ends in null.
			return mapper.readValue(mapper.readTree(json).get("data").get(key).toString(), cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
