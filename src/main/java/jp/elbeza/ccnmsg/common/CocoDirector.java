/*
 * Central hub for the messaging features: a single shared instance holds the application Context,
 * lazily opened friend, talk-list and group database managers, and short-lived in-memory caches.
 * Most public methods start a background request object (CmsgFriendThread, TalkThread,
 * GroupThread, SettingThread or RegistrationThread) and pass a completion listener. On success
 * that listener writes the reply into the local databases or the default SharedPreferences, then
 * sends a named broadcast such as friends_updated or thread_updated so screens reload. Message and
 * thread syncing are incremental: each keeps a server timestamp in preferences ("msg_get" plus a
 * thread id, and "threads_get") and sends it back as the starting point of the next request.
 * setApplication must run before anything that touches the context.
 */
package jp.elbeza.ccnmsg.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.elbeza.ccnmsg.activity.CmsgForceLogoutActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;
import jp.elbeza.ccnmsg.common.security.CmsgAesCryptUtil;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.CmsgUnuseFriendModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.friends.FriendsDbManager;
import jp.elbeza.ccnmsg.service.friends.UpdateFriendModel;
import jp.elbeza.ccnmsg.service.group.GroupDbManager;
import jp.elbeza.ccnmsg.service.group.GroupModel;
import jp.elbeza.ccnmsg.service.group.GroupThread;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.registration.ProfileImageData;
import jp.elbeza.ccnmsg.service.registration.RegistrationThread;
import jp.elbeza.ccnmsg.service.setting.NewsData;
import jp.elbeza.ccnmsg.service.setting.NoticeModel;
import jp.elbeza.ccnmsg.service.setting.SettingThread;
import jp.elbeza.ccnmsg.service.setting.VersionInfoModel;
import jp.elbeza.ccnmsg.service.stamp.FriendStampListModel;
import jp.elbeza.ccnmsg.service.stamp.StampDbManager;
import jp.elbeza.ccnmsg.service.stamp.StampModel;
import jp.elbeza.ccnmsg.service.stamp.TaggedStampListModel;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgResult;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkTidInfo;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.utility.CocoUtil;
import jp.elbeza.pocketcolony.PocketColonyApplication;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. All state is per instance except onLoadingFriendlist, which is static
 * because the static message-fetch methods below read and write it without an instance.
 */
public class CocoDirector {
	/**
	 * Built when the class loads; the private constructor leaves every field at its default until
	 * setApplication and the setters fill them in.
	 */
	private static final CocoDirector instance = new CocoDirector();
	/**
	 * The three database managers are opened by their getters on first use and set back to null by
	 * closeAllDb, so the next getter call opens a fresh one.
	 */
	private FriendsDbManager mFriendsDbManager = null;
	private TalkListDbManager mTalkListDbManager = null;
	private GroupDbManager mGroupDbManager = null;
	
	private PocketColonyApplication application = null;
	/**
	 * The application's base context, not an Activity. Every activity launch from here therefore
	 * adds FLAG_ACTIVITY_NEW_TASK. It stays null until setApplication runs.
	 */
	private Context context = null;
	/**
	 * Cached copy of CmsgVariables.CMSG_USERKEY. clearDirector resets it to null so the value is
	 * re-read after a logout.
	 */
	private String myUserkey = null;
	private int screen_width; 
	private int screen_height;
	/**
	 * Lets only one single-thread message fetch run at a time. checkUnreadMessageFromServer sets
	 * it before starting a request and clears it in that request's listener; a call made while it
	 * is set is dropped, not queued.
	 */
	private static boolean onLoadingFriendlist = false;
	private VersionInfoModel versionInfo = null;
	/**
	 * In-memory copy of the ids of read news items, loaded lazily from newsreadlist.dat by
	 * getNewsReadList and replaced by saveNewsReadList.
	 */
	private ArrayList<Integer> readList = null;
	private ArrayList<NewsData> news_list = null;
	/**
	 * Zero means "not yet computed". getNewsCountsPerPage fills it once and then keeps the value
	 * for the life of the process.
	 */
	private int news_counts_per_page = 0;
	private String inviteUrl = null;
	
	/**
	 * Each public stamp list is paired with the time it was stored. A time of 0 marks the list as
	 * unusable, and the getters drop a list once it is older than 300000 ms.
	 */
	private ArrayList<TaggedStampListModel> public_featured_list = null;
	private long public_featured_getTime = 0;
	private ArrayList<StampModel> public_new_list = null;
	private long public_new_getTime = 0;
	private ArrayList<StampModel> public_popular_list = null;
	private long public_popular_getTime = 0;
	
	/**
	 * Carries its own time field, which getFriendStampsList uses for the same five-minute expiry
	 * as the public lists.
	 */
	private FriendStampListModel friendStamps = null;
	
	/**
	 * Untyped slot that callers can set and read back through the accessors below; nothing else in
	 * this class reads it.
	 */
	private Object all_purpose_global_object = null;
	
	/**
	 * Lets only one CmsgCheckFriendVersion request run at a time. It is set when the request
	 * starts and cleared in its listener, and setApplication also resets it to false.
	 */
	public boolean isCheckingFrendVersion = false;
	
	private CocoDirector() {
	}
	
	public static CocoDirector getInstance() {
		return instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeAllDb();
	}
	
	/**
	 * Must be the first call. It stores the application and its base context, and clears
	 * isCheckingFrendVersion so a check left unfinished earlier cannot block new ones.
	 */
	public void setApplication(PocketColonyApplication application) {
		this.application = application;
		this.context = application.getBaseContext();
		isCheckingFrendVersion = false;
	}
	
	public PocketColonyApplication getApplication() {
		return application;
	}
	
	public void setScreenSize(int width, int height) {
		screen_width = width;
		screen_height = height;
	}
	
	public int getScreenWidth() {
		return screen_width;
	}
	
	public int getScreenHeight() {
		return screen_height;
	}
	
	/**
	 * Wipes all local messaging state. The databases are closed first so their files are not held
	 * open while deleteAllDbFiles removes them. Clearing the default preferences also drops the
	 * stored profile, passcode and every sync timestamp, so the next sync starts from 0. Later
	 * getter calls open new, empty databases.
	 */
	public void clearDirector() {
		closeAllDb();
		myUserkey = null;
		(PreferenceManager.getDefaultSharedPreferences(context)).edit().clear().commit();
		CocoUtil.deleteAllFiles(context.getFilesDir());
		CocoUtil.deleteAllDbFiles(context);
	}
	
	/**
	 * Safe to call at any time: each manager is closed only if open, and every reference ends up
	 * null either way.
	 */
	private void closeAllDb() {
		if (mFriendsDbManager != null) {
			mFriendsDbManager.close();
		}
		mFriendsDbManager = null;
		if (mTalkListDbManager != null) {
			mTalkListDbManager.close();
		}
		mTalkListDbManager = null;
		if (mGroupDbManager != null) {
			mGroupDbManager.close();
		}
		mGroupDbManager = null;
	}
	
	
	/**
	 * Opens the friends database on first use and returns the same manager until closeAllDb or
	 * clearDirector runs; the other two getters follow the same pattern.
	 */
	public FriendsDbManager getFriendsDbManager() {
		if (mFriendsDbManager == null) {
			mFriendsDbManager = new FriendsDbManager(context);
		}
		return mFriendsDbManager;
	}
	
	public TalkListDbManager getTalkListDbManager() {
		if (mTalkListDbManager == null) {
			mTalkListDbManager = new TalkListDbManager(context);
		}
		return mTalkListDbManager;
	}
	
	
	public GroupDbManager getGroupDbManager() {
		if (mGroupDbManager == null) {
			mGroupDbManager = new GroupDbManager(context);
		}
		return mGroupDbManager;
	}
	
	
	/**
	 * The value is cached only once it is non-null; while CMSG_USERKEY is still null, each call
	 * reads it again.
	 */
	public String getMyUserkey() {
		if (myUserkey == null) {
			myUserkey = CmsgVariables.CMSG_USERKEY;
		}
		return myUserkey;
	}
	
	/**
	 * The profile is stored as Gson JSON under a single preference key. Returns null when the key
	 * is absent or the JSON cannot be parsed, so callers must be ready for null.
	 */
	public ProfileData getProfileData() {
		String json = (PreferenceManager.getDefaultSharedPreferences(context)).getString("jp.elbeza.ccnmsg.pref.profile", null);
		
		if (json != null) {
			try {
				return new Gson().fromJson(json, ProfileData.class);
			}
			catch (JsonSyntaxException e) {
				StringBuilder sb = new StringBuilder(e.getMessage() + "\n");
				for (StackTraceElement element : e.getStackTrace()) {
					sb.append(element.toString()).append("\n");
				}
			}
		}
		else {
			StringBuilder sb = new StringBuilder("profile data is null\n");
			for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
				sb.append(element.toString()).append("\n");
			}
		}
		
		return null;
	}
	
	/**
	 * A null profile is ignored. Otherwise the whole profile is re-serialized and committed
	 * synchronously, replacing the stored copy.
	 */
	public void saveProfileData(ProfileData profile) {
		if (profile == null) {
			return;
		}
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String json = new Gson().toJson(profile).toString();
		editor.putString("jp.elbeza.ccnmsg.pref.profile", json);
		editor.commit();
	}
	
	/**
	 * Removes both the large and the normal profile image from the app's private files; deleteFile
	 * just returns false for a file that is not there.
	 */
	public void removeProfilePhotos() {
		context.deleteFile("profile_large.jpg");
		context.deleteFile("profile.jpg");
	}
	
	/**
	 * Returns null when the requested file does not exist or cannot be opened. The caller owns the
	 * returned stream and must close it.
	 */
	public FileInputStream getProfilePhotoFileInput(boolean large) {
		FileInputStream fis = null;
		
		try {
			fis = large ?
				context.openFileInput("profile_large.jpg") :
				context.openFileInput("profile.jpg");
		} 
		catch (Exception e) {}
		
		return fis;
	}
	
	/**
	 * MODE_PRIVATE truncates any existing file of the same name. Returns null if the file cannot
	 * be opened, and the caller must close the returned stream.
	 */
	public FileOutputStream getProfilePhotoFileOutput(boolean large) {
		FileOutputStream fos = null;
		
		try {
			fos = large ?
				context.openFileOutput("profile_large.jpg", Context.MODE_PRIVATE) :
				context.openFileOutput("profile.jpg", Context.MODE_PRIVATE);
		} 
		catch (Exception e) {}
		
		return fos;
	}
	
	public void setVersionInfo(VersionInfoModel versionInfo) {
		this.versionInfo = versionInfo;
	}
	
	/**
	 * If version info is already cached, it is returned at once and the listener is never called.
	 * Otherwise the method returns null, and the reply is cached and handed to the listener later.
	 * If the server's minVersion is above the installed versionCode (say 12 against 10), the
	 * force-update screen opens with the market URL and the listener is skipped.
	 */
	public VersionInfoModel getVersionInfo(final CmsgCompleteListener listener) {
		if (versionInfo == null) {
			SettingThread thread = new SettingThread("/rpc/app/version/versioninfo");
			thread.setCompleteListener(new CmsgCompleteListener() {
				@Override
				public void onComplete(CocoResultModel result, Object model) {
					VersionInfoModel vi = (VersionInfoModel)model;
					if (result.isSuccess() && vi != null) {
						setVersionInfo(vi);
						CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
						// The reply has already been cached by this point, so a later
						// showForceUpdateDialog can reuse its marketUrl without another request.
						if (vi.minVersion > version.versionCode) {
							Intent intent = new Intent(context, CmsgForceLogoutActivity.class);
							intent.putExtra("title", context.getString(R.string.m_popup_forceupdate_title));
							intent.putExtra("message", context.getString(R.string.m_popup_forceupdate_defaultmessage));
							intent.putExtra("uri", vi.marketUrl);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return;
						}
					}
					if (listener != null) {
						listener.onComplete(result, model);
					}
				}
			});
			thread.start();
		}
		
		return versionInfo;
	}
	
	
	/**
	 * Passes the caller's listener straight to the request. addNewFriend treats the model it
	 * receives as an ArrayList of FriendModel.
	 */
	public void getRecommendedList(CmsgCompleteListener listener) {
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/recommendlist");
		thread.setCompleteListener(listener);
		thread.start();
	}
	
	/**
	 * A null friend returns without calling the listener. Otherwise the recommended list is
	 * fetched first, and the add goes down one of two paths depending on whether any entry equals
	 * newFriend under FriendModel.equals. A null list from that request leads to the
	 * non-recommended path.
	 */
	public void addNewFriend(final FriendModel newFriend, final CmsgCompleteListener listener) {
		if (newFriend == null) {
			return;
		}
		
		getRecommendedList(new CmsgCompleteListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				ArrayList<FriendModel> recommendedList = (ArrayList<FriendModel>)model;
				
				boolean isFromRecommend = false;
				if (recommendedList != null) {
					for (FriendModel f : recommendedList) {
						if (f.equals(newFriend)) {
							isFromRecommend = true;
							break;
						}
					}
				}
				
				if (isFromRecommend) {
					doActualAddNewFriendRecommend(newFriend, listener);
				}
				else {
					doActualAddNewFriendNoRecommend(newFriend, listener);
				}
			}
		});
	}
	
	
	/**
	 * Path for a friend found in the recommended list. It asks the server to move that userkey to
	 * recommend state "F". On success it marks the model as RELATION_FRIEND, stores it, sets the
	 * new-contact flag in preferences and broadcasts friends_updated. The caller's listener is
	 * called in both outcomes.
	 */
	private void doActualAddNewFriendRecommend(final FriendModel newFriend, final CmsgCompleteListener listener) {
		String[] userkeyarr = { newFriend.userkey };
		JSONArray userkeyArr = null;
		try {
			userkeyArr = new JSONArray(new Gson().toJson(userkeyarr));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/changerecommendstate");
		thread.addParam("friendstate", "F");
		thread.addParam("userkeyarr", userkeyArr);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				// The model is the reply's friendlist (changefriendstate), no Boolean to test.
				if (result.isSuccess()) {
					newFriend.relation = FriendDataConstants.RELATION_FRIEND;
					addNewFriendToDb(newFriend);
					(PreferenceManager.getDefaultSharedPreferences(context))
						.edit()
						.putBoolean("jp.elbeza.ccnmsg.pref.flag_new_contact", true)
						.commit();
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
					context.sendBroadcast(intent);
				}
				else {
					result.setSuccess(false);
				}
				
				if (listener != null) {
					listener.onComplete(result, model);
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Path for a friend not in the recommended list. It sends a single UpdateFriendModel carrying
	 * only the userkey, with lastcheck 0L. The friends in the reply are stored as new friends, and
	 * the friend last-check time moves to the reply's server time.
	 */
	private void doActualAddNewFriendNoRecommend(final FriendModel newFriend, final CmsgCompleteListener listener) {
		UpdateFriendModel[] friendList = { new UpdateFriendModel() };
		friendList[0].userkey = newFriend.userkey;
		JSONArray friendArr = null;
		try {
			friendArr = new JSONArray(new Gson().toJson(friendList));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/updatefriendinfo");
		thread.addParam("friendList", friendArr);
		thread.addParam("lastcheck", 0L);
		thread.setCompleteListener(new CmsgCompleteListener() {
			
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				@SuppressWarnings("unchecked")
				ArrayList<FriendModel> targetFriends = (ArrayList<FriendModel>)model;
				if (!result.isSuccess()) {
					result.setSuccess(false);
				}
				else {
					addNewFriendsToDb(targetFriends);
					// CmsgCheckFriendVersion sends this value as lastcheck, so its next request
					// starts from this reply's server time.
					CmsgServiceLocator.getInstance().setCheckFriendLastCheck(result.getServertime());
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
					context.sendBroadcast(intent);
				}
				
				if (listener != null) {
					listener.onComplete(result, model);
				} 
			}
		});
		thread.start();
	}
	
	/**
	 * Sets is_new_friend on each passed model, changing the caller's objects, before a single bulk
	 * insert. A null list does nothing.
	 */
	public void addNewFriendsToDb(ArrayList<FriendModel> newFriends) {
		if (newFriends != null) {
			for (FriendModel f : newFriends) {
				f.is_new_friend = true;
			}
			
			getFriendsDbManager().addFriendsListData(newFriends);
		}
	}
	
	public void addNewFriendToDb(FriendModel newFriend) {
		if (newFriend != null) {
			getFriendsDbManager().addFriendsData(newFriend);
		}
	}
	
	/**
	 * Reads straight from the friends database on every call; nothing is cached here.
	 */
	public ArrayList<FriendModel> getFriendsList() {
		return getFriendsDbManager().getFriendsList();
	}
	
	/**
	 * Changes no stored data. When sendBroadcast is true it only sends friends_updated so
	 * listeners reload from the database.
	 */
	public void clearFriendsList(boolean sendBroadcast) {
		if (sendBroadcast) {
			Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
			context.sendBroadcast(intent);
		}
	}
	
	public void setFriendAllNoNew() {
		getFriendsDbManager().updateFriendNewFlagToFalse();
	}
	
	/**
	 * findFriend, findWhatEverFriend and findAllFriend each call a different FriendsDbManager
	 * lookup (getOnlyFriendData, findWhatEverFriend, getFriendData) with the same key.
	 */
	public FriendModel findFriend(String key) {
		return getFriendsDbManager().getOnlyFriendData(key);
	}
	
	public FriendModel findWhatEverFriend(String key) {
		return getFriendsDbManager().findWhatEverFriend(key);
	}
	
	public FriendModel findAllFriend(String key) {
		return getFriendsDbManager().getFriendData(key);
	}
	
	public int getRelation(String key) {
		return getFriendsDbManager().getRelation(key);
	}
	
	/**
	 * Same as the three-argument form with isCallBlockApi true.
	 */
	public void blockSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		blockSingleFriend(friend, listener, true);
	}
	
	/**
	 * Starts the server state change to "B" and does not wait for it. If isCallBlockApi is set, it
	 * then parses serviceuserid and, when the value is above 0, reports the block through
	 * PocketColonyDirector.blockFromCmsg. Integer.parseInt throws NumberFormatException for a null
	 * or non-numeric serviceuserid. pokeBlockSingleFriendByMid passes false, so a block arriving
	 * from that side is not reported back to it.
	 */
	public void blockSingleFriend(final FriendModel friend, final CmsgCompleteListener listener, boolean isCallBlockApi) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		changeFriendState(friends, "B", true, listener);
		
		if (isCallBlockApi) {
			int mid = Integer.parseInt(friend.serviceuserid);
			if (mid > 0) {
				PocketColonyDirector.getInstance().blockFromCmsg(true, mid);
			}
		}
	}
	
	public void unblockSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		unblockSingleFriend(friend, listener, true);
	}
	
	/**
	 * Mirror of blockSingleFriend: state "UB", and blockFromCmsg(false, mid) when isCallBlockApi
	 * is set and the parsed mid is above 0.
	 */
	public void unblockSingleFriend(final FriendModel friend, final CmsgCompleteListener listener, boolean isCallBlockApi) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		getRelation(friend.userkey);
		
		changeFriendState(friends, "UB", true, listener);
		
		if (isCallBlockApi) {
			int mid = Integer.parseInt(friend.serviceuserid);
			if (mid > 0) {
				PocketColonyDirector.getInstance().blockFromCmsg(false, mid);
			}
		}
	}
	
	/**
	 * Hides or shows the one-to-one talk room whose target is this friend. A null friend, or a
	 * friend with no such room, changes nothing.
	 */
	public void hideSingleFriendThread(FriendModel friend, boolean hide) {
		if (friend == null) {
			return;
		}
		
		TalkListDbManager dbm = getTalkListDbManager();
		TalkRoomModel talk = dbm.findSingleTalkDataWithTarget(friend.userkey);
		if (talk != null) {
			dbm.hideTalkData(talk.tid, hide);
		}
	}
	
	/**
	 * Each of these single-friend helpers wraps one friend in a list and calls changeFriendState
	 * with a fixed state code, with isChangeFromFriend true: "BD" here, "F" for unfavorite, "FF"
	 * for favorite and "UF" for remove.
	 */
	public void banSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		changeFriendState(friends, "BD", true, listener);
	}
	
	public void unfavoriteSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		changeFriendState(friends, "F", true, listener);
	}
	
	public void favoriteSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		changeFriendState(friends, "FF", true, listener);
	}
	
	public void removeSingleFriend(FriendModel friend, final CmsgCompleteListener listener) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		changeFriendState(friends, "UF", true, listener);
	}
	
	/**
	 * A null or empty list returns without calling the listener. Otherwise it sends the userkeys
	 * as a JSON array with the given state code. On success every friend in the reply is written
	 * back to the database and its one-to-one talk room is shown or hidden to match its new
	 * relation. The listener receives the raw result and model in both outcomes.
	 */
	public void changeFriendState(ArrayList<FriendModel> targetFriends, String changeType, final boolean isChangeFromFriend, final CmsgCompleteListener listener) {
		if (targetFriends == null || targetFriends.size() <= 0) {
			return;
		}
		
		String[] uids = new String[targetFriends.size()];
		for (int i = 0; i < targetFriends.size(); i++) {
			uids[i] = targetFriends.get(i).userkey;
		}
		
		JSONArray userKeyArr = null;
		try {
			userKeyArr = new JSONArray(new Gson().toJson(uids));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/changefriendstate/v2");
		thread.addParam("friendstate", changeType);
		thread.addParam("userkeyarr", userKeyArr);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess()) {
					@SuppressWarnings("unchecked")
					ArrayList<FriendModel> changedArr = (ArrayList<FriendModel>)model;
					if (changedArr != null && changedArr.size() > 0) {
						FriendsDbManager fdb = getFriendsDbManager();
						for (FriendModel f : changedArr) {
							fdb.addFriendsData(f);
							// Friend, favorite and none un-hide the talk room, and blocked hides
							// it. Any other relation leaves the room as it was; for example, a
							// block reply marked RELATION_BLOCKED hides that friend's one-to-one
							// room.
							if (f.relation == FriendDataConstants.RELATION_FRIEND || f.relation == FriendDataConstants.RELATION_FAVORITE || f.relation == FriendDataConstants.RELATION_NONE) {
								hideSingleFriendThread(f, false);
							}
							else if (f.relation == FriendDataConstants.RELATION_BLOCKED) {
								hideSingleFriendThread(f, true);
							}
						}
					}
					if (isChangeFromFriend) {
						// 친구 목록이 바뀌었을 경우 여기서 브로드캐스트함.
						clearFriendsList(true);
					}
				}
				if (listener != null) {
					listener.onComplete(result, model);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Local-only change with no server request: it writes relation value 99 through the friends
	 * database, and unhideFriend writes 10.
	 */
	public boolean hideFriend(FriendModel friend) {
		return getFriendsDbManager().updateFriendsRelation(friend, 99);
	}
	
	public boolean unhideFriend(FriendModel friend) {
		return getFriendsDbManager().updateFriendsRelation(friend, 10);
	}
	
	public ArrayList<FriendModel> getHiddenFriendsList() {
		return getFriendsDbManager().getHiddenFriendsList();
	}
	
	public boolean changeFriendNickname(String userkey, String nickname) {
		return getFriendsDbManager().updateFriendsNickname(userkey, nickname);
	}
	
	/**
	 * Leaves the group by asking the server to delete the caller's own userkey from it. Local
	 * cleanup runs only when the request succeeds and the model is Boolean true. It removes the
	 * group row (deleteGroup broadcasts group_updated), deletes that thread's message database
	 * file and talk-list row, and broadcasts thread_updated with the tid.
	 */
	public void leaveGroup(final GroupModel group, final CmsgCompleteListener listener) {
		String[] userkeyList = new String[1];
		userkeyList[0] = getMyUserkey();
		JSONArray userkeyList_arr = null;
		try {
			userkeyList_arr = new JSONArray(new Gson().toJson(userkeyList));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		GroupThread thread = new GroupThread("/rpc/talk/group/deletemember");
		thread.addParam("groupid", group.groupid);
		thread.addParam("userkeyList", userkeyList_arr);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess() && (Boolean)model) {
					deleteGroup(group);
					TalkMsgDbManager.deleteDbFile(context, group.tid);
					getTalkListDbManager().deleteTalkData(group.tid);
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
					intent.putExtra("ba_tid", group.tid);
					context.sendBroadcast(intent);
				}
				if (listener != null) {
					listener.onComplete(result, model);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Local-only removal. The broadcast carries the group id and the command string "cm-g.o" so
	 * receivers can tell which group changed.
	 */
	public void deleteGroup(GroupModel group) {
		getGroupDbManager().removeGroup(group.groupid);
		Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.group_updated");
		intent.putExtra("ba_group_id", group.groupid);
		intent.putExtra("ba_command", "cm-g.o");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Context.getDir creates the private directory if it does not exist yet, so these folder
	 * getters always return an existing directory.
	 */
	public File getBackgroundFolder() {
		return context.getDir("bgs", Context.MODE_PRIVATE);
	}
	
	public File getBackgroundThumbFolder() {
		return context.getDir("bg_thumb", Context.MODE_PRIVATE);
	}
	
	public File getStampFolder() {
		return context.getDir("stamps", Context.MODE_PRIVATE);
	}
	
	/**
	 * Read-modify-write of the stored profile: only the email field changes, and the rest is saved
	 * back as read.
	 */
	public void saveEmailAddress(String email) {
		ProfileData profile = getProfileData();
		profile.email = email;
		saveProfileData(profile);
	}
	
	/**
	 * True whenever the passcode key exists, whatever its stored value.
	 */
	final public boolean passcodeLocked() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.contains("jp.elbeza.ccnmsg.pref.passcode");
	}
	
	/**
	 * savePasscode stores the output of encPrivateKey, so a check passes only when the entered
	 * passcode gives that same output. With no stored passcode it returns false.
	 */
	final public boolean checkPasscode(String passcode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String savedPasscode = prefs.getString("jp.elbeza.ccnmsg.pref.passcode", null);
		
		if (savedPasscode == null) {
			return false;
		}
		else {
			return savedPasscode.equals(CmsgAesCryptUtil.encPrivateKey(passcode));
		}
	}
	
	public void savePasscode(String newPasscode) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("jp.elbeza.ccnmsg.pref.passcode", CmsgAesCryptUtil.encPrivateKey(newPasscode));
		editor.commit();
	}
	
	
	/**
	 * Convenience wrapper that sends a one-element list through startNormalTalkThread, so an
	 * existing one-to-one room is reused.
	 */
	public TalkRoomModel startSingleTalkThread(FriendModel target, CmsgCompleteListener listener) {
		ArrayList<FriendModel> targets = new ArrayList<FriendModel>();
		targets.add(target);
		return startNormalTalkThread(targets, listener);
	}
	
	/**
	 * Returns a talk room straight away only when there is one target and a one-to-one room with
	 * that user already exists; the listener is not called in that case. Otherwise it requests a
	 * new room (type "N" for one target, "Y" for several), returns null, and delivers the room
	 * through the listener.
	 */
	public TalkRoomModel startNormalTalkThread(ArrayList<FriendModel> targets, final CmsgCompleteListener listener) {
		int size = targets.size();
		String type = "Y";
		
		if (size == 1) {
			type = "N";
			TalkRoomModel talk = getTalkListDbManager().findSingleTalkDataWithTarget(targets.get(0).userkey);
			if (talk != null) {
				// reuse the existing one-to-one talk room
				return talk;
			}
		}
		
		String[] senders = new String[1 + size];
		senders[0] = CmsgVariables.CMSG_USERKEY;
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < size; i++) {
			FriendModel fm = targets.get(i);
			senders[1 + i] = fm.userkey;
			sb.append(fm.nickname).append(", ");
		}
		
		String title = sb.toString();
		// The title is the nicknames joined by ", " with the trailing separator cut off, capped at
		// 40 characters. For "Aki" and "Ben" the built string "Aki, Ben, " has length 10, so idx
		// is 8 and the title is "Aki, Ben". A 60-character list is cut to its first 40 characters.
		int idx = title.length() - 2;
		if (idx > 40) idx = 40;
		title = title.substring(0, idx);
		
		createTalkThread(title, type, targets, listener);
		
		return null;
	}
	
	/**
	 * The sender list always puts the caller's userkey first, then each target in order. On
	 * success the returned room gets the local title, status "V" and a participant list built from
	 * the stored profile and the target models, then it is saved and announced. The listener is
	 * called in both outcomes.
	 */
	private void createTalkThread(final String title, String type, final ArrayList<FriendModel> targets, final CmsgCompleteListener listener) {
		final int size = targets.size();
		
		String[] senders = new String[1 + size];
		senders[0] = getMyUserkey();
		
		for (int i = 0; i < size; i++) {
			FriendModel fm = targets.get(i);
			senders[1 + i] = fm.userkey;
		}
		
		JSONArray senders_arr = null;
		try {
			senders_arr = new JSONArray(new Gson().toJson(senders));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		TalkThread thread = new TalkThread("/rpc/talk/thread/create");
		thread.addParam("tit", title);
		thread.addParam("type", type);
		thread.addParam("mxm", 50);
		thread.addParam("senders", senders_arr);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess() && model != null) {
					TalkRoomModel talk = (TalkRoomModel)model;
					ProfileData profile = getProfileData();
					String uid = getMyUserkey();
					
					TalkListDbManager dbm = getTalkListDbManager();
					talk.tit = title;
					talk.sta = "V";
					talk.szdetail = new ArrayList<TalkRoomModel.ParticipantDetail>();
					
					ParticipantDetail p = new ParticipantDetail();
					p.comment = profile.comment;
					p.nickname = profile.nickname;
					p.photoThumbPath = profile.photothumburl;
					p.photoPath = profile.photourl;
					p.uidenc = uid;
					p.suid = profile.suid;
					talk.szdetail.add(p);
					
					for (int i = 0; i < size; i++) {
						FriendModel f = targets.get(i);
						p = new ParticipantDetail();
						p.comment = f.comment;
						p.nickname = f.nickname;
						p.photoThumbPath = f.photothumburl;
						p.photoPath = f.photourl;
						p.uidenc = f.userkey;
						p.suid = f.serviceuserid;
						talk.szdetail.add(p);
					}
					
					dbm.addTalkData(talk);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					// Stores this reply's server time as threads_get, which checkThreadFromServer
					// sends as md on its next request.
					editor.putLong("jp.elbeza.ccnmsg.pref.threads_get", result.getServertime());
					editor.commit();
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
					intent.putExtra("ba_tid", talk.tid);
					context.sendBroadcast(intent);
				}
				if (listener != null) {
					listener.onComplete(result, model);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Removes every per-thread message database and clears the talk list's history. The broadcast
	 * carries no tid, so receivers reload everything.
	 */
	public void deleteAllTalkHistory() {
		TalkMsgDbManager.deleteDbFiles(context);
		getTalkListDbManager().clearAllTalkHistory();
		Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Fetches talk rooms changed since threads_get (0 on first use) and updates each one locally.
	 * If a room's tid equals mid, its last message is set to title with time 0. Participants other
	 * than the caller who are missing from the friends database are added with RELATION_NONE, so
	 * their names and photos can be shown. Failures are ignored, with no broadcast.
	 */
	public static void checkThreadFromServer(final Context context, final String mid, final String title, final String targetTid) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long md = pref.getLong("jp.elbeza.ccnmsg.pref.threads_get", 0L);
		TalkThread thread = new TalkThread("/rpc/talk/thread/get");
		thread.addParam("md", md);
		thread.setCompleteListener(new CmsgCompleteListener() {
			
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess()) {
					@SuppressWarnings("unchecked")
					ArrayList<TalkRoomModel> talks = (ArrayList<TalkRoomModel>)model;
					if (talks != null) {
						TalkListDbManager dbm = getInstance().getTalkListDbManager();
						FriendsDbManager fdb = getInstance().getFriendsDbManager();
						// The known-friends list is read once, before the loop, and is not updated
						// as participants are added during it.
						List<FriendModel> all_friends = fdb.checkAllFriendsList();
						if (all_friends == null) {
							all_friends = new ArrayList<FriendModel>();
						}
						
						for (TalkRoomModel talk : talks) {
							dbm.updateTalkData(talk);
							if (mid != null && talk.tid.equals(mid)) {
								dbm.updateLastTalkMsg(talk.tid, title, 0);
							}
							if (talk.szdetail != null) {
								String me = getInstance().getMyUserkey();
								for (ParticipantDetail p : talk.szdetail) {
									if (TextUtils.equals(p.uidenc, me)) {
										continue;
									}
									boolean isFound = false;
									for (FriendModel f : all_friends) {
										if (TextUtils.equals(p.uidenc, f.userkey)) {
											isFound = true;
											break;
										}
									}
									
									if (!isFound) {
										FriendModel f = new FriendModel();
										f.nickname = p.nickname;
										f.comment = p.comment;
										f.local_nickname = p.local_nickname;
										f.photourl = p.photoPath;
										f.photothumburl = p.photoThumbPath;
										f.userkey = p.uidenc;
										f.serviceuserid = p.suid;
										f.relation = FriendDataConstants.RELATION_NONE;	//스레드에 포함된 유저
										fdb.addFriendsData(f);
									}
								}
							}
						}
						
						SharedPreferences.Editor editor = pref.edit();
						editor.putLong("jp.elbeza.ccnmsg.pref.threads_get", result.getServertime());
						editor.commit();
						Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
						
						// The broadcast tid is chosen as follows: targetTid if it appears in the
						// reply, otherwise the only room's tid when exactly one came back,
						// otherwise no tid. For example, two rooms back with targetTid absent
						// gives a broadcast with no ba_tid.
						boolean isFoundTarget = false;
						if (targetTid != null) {
							for (TalkRoomModel t : talks) {
								if (t.tid.equals(targetTid)) {
									isFoundTarget = true;
									break;
								}
							}
						}
						
						if (isFoundTarget) {
							intent.putExtra("ba_tid", targetTid);
						}
						else if (talks.size() == 1) {
							intent.putExtra("ba_tid", talks.get(0).tid);
						}
						
						context.sendBroadcast(intent);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Pulls up to 100 new messages, oldest first, for one thread, starting from that thread's
	 * stored msg_get value. The "MrConnect" tid is never fetched, and it also clears the busy
	 * flag. Only one such fetch runs at a time across all threads, and a call made while one is
	 * pending is dropped.
	 */
	public static void checkUnreadMessageFromServer(final Context context, final String tid) {
		//MrConnect로그인 커맨드의 경우 무시.
		if(!StringUtil.isEmptyString(tid) && tid.equals("MrConnect")){
			onLoadingFriendlist = false;
			return;
		}
		
		if (onLoadingFriendlist) {
			return;
		}
		
		onLoadingFriendlist = true;
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Each thread has its own key, "msg_get" followed by the tid, so the threads sync
		// independently.
		final long ld = pref.getLong("jp.elbeza.ccnmsg.pref.msg_get" + tid, 0L);
		TalkThread thread = new TalkThread("/rpc/talk/msg/get");
		thread.addParam("tid", tid);
		thread.addParam("ld", ld);
		thread.addParam("asc", true);
		thread.addParam("limit", 100);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				TalkMsgResult tmr = (TalkMsgResult)model;
				if (result.isSuccess()) {
					String me = getInstance().getMyUserkey();
					TalkMessageModel r = null;
					TalkMessageModel other = null;
					
					if (tmr.messages != null && tmr.messages.size() > 0) {
						TalkMsgDbManager dbm = new TalkMsgDbManager(context, tid);
						// Because the results come in ascending order, r ends as the newest
						// message and other as the newest one not sent by the caller;
						// updateReadInfo receives other.
						for (TalkMessageModel msg : tmr.messages) {
							r = msg;
							dbm.addTalkMsgData(msg);
							if (!msg.sndenc.equals(me)) {
								other = msg;
							}
						}
						
						dbm.close();
					}
					
					TalkListDbManager tdb = getInstance().getTalkListDbManager();
					tdb.updateReadInfo(tid, tmr.messagereadinfo, other);
					
					if (r != null) {
						String msg = getInstance().getThreadDisplayMessage(r);
						// If updateLastTalkMsg fails, the room is treated as unknown locally: the
						// thread list is fetched so the room gets created, with this message's
						// text as its last message. Otherwise thread_updated is broadcast
						// directly.
						if (!tdb.updateLastTalkMsg(r.tid, msg, r.md)) {
							checkThreadFromServer(context, r.tid, msg, tid);
						}
						else {
							Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
							intent.putExtra("ba_tid", tid);
							context.sendBroadcast(intent);
						}
						
						SharedPreferences.Editor editor = pref.edit();
						// The newest message's rd becomes the ld sent on this thread's next fetch.
						// If nothing new arrived, the stored value stays unchanged.
						editor.putLong("jp.elbeza.ccnmsg.pref.msg_get" + tid, r.rd);
						editor.commit();
					}
					
					DebugManager.logd("sending... jp.elbeza.ccnmsg.broadcast.message_updated");
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.message_updated");
					intent.putExtra("ba_tid", tid);
					intent.putExtra("ba_read_info", tmr.messagereadinfo);
					context.sendBroadcast(intent);
				}
				// Cleared after every completed request, success or failure, so the next fetch can
				// start.
				onLoadingFriendlist = false;
			}
		});
		thread.start();
	}
	
	/**
	 * Batch version for several threads in a single request. Each thread's own msg_get value is
	 * sent as its ld, and "MrConnect" is left out. Unlike the single-thread fetch, it ignores the
	 * busy flag, does not fall back to a thread-list refresh when updateLastTalkMsg fails, and
	 * sends one talklist_updated broadcast after all threads are processed.
	 */
	public static void checkUnreadMessageMultiFromServer(final Context context, ArrayList<String> threads) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (threads == null || threads.size() == 0) {
			return;
		}
		
		ArrayList<TalkTidInfo> params = new ArrayList<TalkTidInfo>();
		
		for (int i = 0; i < threads.size(); i++) {
			String tid = threads.get(i);
			long ld = pref.getLong("jp.elbeza.ccnmsg.pref.msg_get" + tid, 0L);
			TalkTidInfo info = new TalkTidInfo();
			info.tid = tid;
			info.ld = ld;
			//MrConnect로그인 커맨드의 경우 무시.
			if(!tid.equals("MrConnect")){
				params.add(info);
			}
		}
		
		JSONArray arr = null;
		try {
			arr = new JSONArray(new Gson().toJson(params));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		TalkThread thread = new TalkThread("/rpc/talk/msg/get/v2");
		thread.addParam("tidinfos", arr);
		thread.addParam("asc", true);
		thread.addParam("limit", 100);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess()) {
					@SuppressWarnings("unchecked")
					ArrayList<TalkMsgResult> results = (ArrayList<TalkMsgResult>)model;
					String me = getInstance().getMyUserkey();
					// Each result is handled like the single-thread fetch: messages are stored
					// oldest first, read info is updated with the newest message from someone
					// else, and the newest message's rd is saved as that thread's next ld.
					for (TalkMsgResult tmr : results) {
						
						TalkMessageModel r = null;
						TalkMessageModel other = null;
						
						if (tmr.messages != null && tmr.messages.size() > 0) {
							DebugManager.logd("new message received tid : " + tmr.tid);
							TalkMsgDbManager dbm = new TalkMsgDbManager(context, tmr.tid);
							for (TalkMessageModel msg : tmr.messages) {
								r = msg;
								dbm.addTalkMsgData(msg);
								if (!msg.sndenc.equals(me)) {
									other = msg;
								}
							}
							
							dbm.close();
						}
						
						TalkListDbManager tdb = getInstance().getTalkListDbManager();
						tdb.updateReadInfo(tmr.tid, tmr.messagereadinfo, other);
						
						if (r != null) {
							String msg = getInstance().getThreadDisplayMessage(r);
							tdb.updateLastTalkMsg(r.tid, msg, r.md);
							SharedPreferences.Editor editor = pref.edit();
							editor.putLong("jp.elbeza.ccnmsg.pref.msg_get" + tmr.tid, r.rd);
							editor.commit();
						}
					}
					
					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.talklist_updated");
					context.sendBroadcast(intent);
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Starts from the message text. A message whose mdata JSON has rtime above 0 shows the
	 * hidden-message label whatever its type. Otherwise types 2, 4, 6, 9, 10 and 12 get their
	 * label strings and any other type keeps its text. Example: mtype 4 with no rtime shows the
	 * photo label, while mtype 1 with mdata {"rtime":30} shows the hidden label.
	 */
	public String getThreadDisplayMessage(TalkMessageModel msg) {
		String res = msg.txt;
		
		boolean hiding = false;
		if (msg.mdata != null) {
			try {
				JSONObject mdata = new JSONObject(msg.mdata);
				if (mdata.getInt("rtime") > 0) {
					hiding = true;
				}
			} catch (JSONException e) {
			}
		}
		
		if (hiding) {
			res = context.getString(R.string.l_talk_def_msg_hidden);
		}
		else {
			// message types without own text get a placeholder label
			switch (msg.mtype) {
				case 2:
					res = context.getString(R.string.l_talk_def_msg_stamp);
					break;
				case 4:
					res = context.getString(R.string.l_talk_def_msg_photo);
					break;
				case 6:
					res = context.getString(R.string.l_talk_def_msg_contact);
					break;
				case 10:
					res = context.getString(R.string.l_talk_def_msg_tonton);
					break;
				case 12:
					res = context.getString(R.string.l_talk_def_msg_pokesho);
					break;
				case 9:
					res = context.getString(R.string.l_talk_def_msg_video);
					break;
				default:
					break;
			}
		}
		return res;
	}
	
	
	/**
	 * Never returns null. Any failure to open, read or cast push.dat, including a missing file on
	 * first run, yields a new default PushSettingData.
	 */
	public static PushSettingData getPushSettingData(Context context) {
		PushSettingData data = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput("push.dat"));
			Object o = ois.readObject();
			data = (PushSettingData)o;
			ois.close();
		}
		catch (Exception e) {
			data = new PushSettingData();
		}
		
		return data;
	}
	
	/**
	 * When updateSound is set, the talk-room alarm tone is updated from pushsound first, then
	 * push.dat is overwritten with the whole object. Any exception is swallowed, so the caller
	 * gets no signal of failure.
	 */
	public void savePushSettingData(PushSettingData data, boolean updateSound) {
		try {
			if (updateSound) {
				getTalkListDbManager().setTalkRoomAlarmTone(data.pushsound);
			}
			
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("push.dat", Context.MODE_PRIVATE));
			oos.writeObject(data);
			oos.close();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Read-modify-write that keeps all other push settings and leaves the talk-room alarm tones as
	 * they are.
	 */
	public void setCmsgAllPushSetting(Boolean onOff) {
		PushSettingData data = getPushSettingData(context);
		data.pushyn = onOff;
		savePushSettingData(data, false);
	}
	
	/**
	 * Rows per page are the screen height divided by the pixel size of cv_dp_40, plus 2. For a
	 * height of 1920 and a 120 px dimension that gives 16 + 2 = 18. It is computed only once, so
	 * setScreenSize must run before the first call; with a height of 0, the value would stay 2.
	 */
	public int getNewsCountsPerPage() {
		if (news_counts_per_page == 0) {
			int dp = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_40);
			news_counts_per_page = ((screen_height / dp) + 2);
		}
		return news_counts_per_page;
	}
	
	public void fetchNewsList(final int startindex, final CmsgCompleteListener listener) {
		
		final int per_page = getNewsCountsPerPage();
		// The page index is startindex divided by per_page, rounded up, and is sent one-based.
		// With per_page 18, startindex 0 sends page 1 and startindex 18 sends page 2.
		int page = (startindex + per_page - 1) / per_page;
		
		Boolean allType = true;
		Boolean allTime = true;
		SettingThread thread = new SettingThread("/rpc/setting/info/notice");
		thread.addParam("allType", allType);
		thread.addParam("allTime", allTime);
		thread.addParam("type", 0);
		thread.addParam("page", page + 1);
		thread.addParam("listnum", per_page);
		thread.setCompleteListener(listener);
		thread.start();
		
	}
	
	/**
	 * A cached, non-empty list is returned at once without calling the listener. Otherwise the
	 * first page is requested and null is returned. On success the invite URL is stored, the new
	 * tags are set and the list is cached, and then the listener gets news_list rather than the
	 * raw model. On failure the listener is never called.
	 */
	public ArrayList<NewsData> getNewsList(final CmsgCompleteListener listener) {
		if (news_list != null && news_list.size() > 0) {
			return news_list;
		}
		
		fetchNewsList(0, new CmsgCompleteListener() {
			
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				NoticeModel notice = null;
				
				if (result.isSuccess() == false) {
					return;
				}
				
				notice = (NoticeModel)model;
				if (notice != null) {
					setInviteUrl(notice.inviteUrl);
					addNewTag(notice.list);
					news_list = notice.list;
				}
				
				if (listener != null) {
					listener.onComplete(result, news_list);
				}
			}
		});

		return null;
	}
	
	/**
	 * Returns the cached list object itself, so changes a caller makes to it are seen by later
	 * calls. A missing or unreadable file gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getNewsReadList() {
		if (readList != null) {
			return readList;
		}
		
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput("newsreadlist.dat"));
			Object o = ois.readObject();
			readList = (ArrayList<Integer>)o;
		}
		catch (Exception e) {
		}
		
		if (readList == null) {
			readList = new ArrayList<Integer>();
		}
		
		return readList;
	}
	
	/**
	 * A null list is ignored. The cache is replaced only after the file write succeeds, so a
	 * failed write keeps the previous in-memory list.
	 */
	public void saveNewsReadList(ArrayList<Integer> list) {
		if (list == null) {
			return;
		}
		
		try {
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("newsreadlist.dat", Context.MODE_PRIVATE));
			oos.writeObject(list);
			oos.close();
			readList = list;
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * getNewsReadList runs first because the loop reads the readList field directly. Items whose
	 * starttime is less than 14 days old (1,209,600,000 ms) get ui_new set to true unless their
	 * seq is in the read list. Older items keep whatever flag they had.
	 */
	public void addNewTag(ArrayList<NewsData> list) {
		if (list == null) {
			return;
		}
		
		getNewsReadList();
		long now = System.currentTimeMillis();
		
		for (NewsData n : list) {	//14일까지는 new!
			if (now - n.starttime < 14 * 24 * 60 * 60 * 1000L) {
				n.ui_new = !readList.contains(n.seq);
			}
		}
	}
	
	/**
	 * Seeds the local stamp collection from assets. Each file under photostamp/stamps is copied
	 * into the stamp folder under a new random upper-case UUID name and registered as a "P" stamp
	 * with the caller's pen name and userkey. An IOException stops the remaining copies, but the
	 * database is still closed and the MrConnect thread still created. Running it again adds
	 * duplicate stamps under new keys.
	 */
	public void doInitialClientSetting() {
		AssetManager am = context.getAssets();

		StampDbManager db = new StampDbManager(context);
		
		ProfileData profile = getProfileData();
		String penName = profile != null ? profile.penName : null;
		String me = getMyUserkey();
		
		try {
			String[] files = am.list("photostamp/stamps");
			byte[] buf = new byte[2048];
			int read;
			
			for (int i = 0; i < files.length; i++) {
				String fname = "photostamp/stamps/" + files[i];
				
				StampModel model = new StampModel();
				model.tp = "P";
				model.skey = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
				model.penName = penName;
				model.midpub = me;
				
				InputStream is = am.open(fname);
				FileOutputStream fos = new FileOutputStream(new File(getStampFolder(), model.skey));
				
				while ((read = is.read(buf, 0, buf.length)) != -1) {
					fos.write(buf, 0, read);
				}
				fos.close();
				
				db.addToMyStamp(model, 0L);
			}
		} 
		catch (IOException e) {
		}
		
		db.close();
		
		MrConnect.createNewMrConnectThread(context); // MrConnect 스레드 만들기
	}
	
	
	public void setAllPurposeGlobalObject(Object obj) {
		all_purpose_global_object = obj;
	}
	
	public Object getAllPurposeGlobalObject() {
		return all_purpose_global_object;
	}
	
	/**
	 * Filled from the notice reply in getNewsList, so it stays null until news has been fetched
	 * successfully once.
	 */
	public void setInviteUrl(String url) {
		inviteUrl = url;
	}
	
	public String getInviteUrl() {
		return inviteUrl;
	}
	
	/**
	 * With no cached version info it only starts a version request, which shows the screen only if
	 * minVersion is above the installed version. With cached info it shows the force-update screen
	 * every time.
	 */
	public void showForceUpdateDialog() {
		if (versionInfo == null) {
			getVersionInfo(null);
		}
		else {
			Intent intent = new Intent(context, CmsgForceLogoutActivity.class);
			intent.putExtra("title", context.getString(R.string.m_popup_forceupdate_title));
			intent.putExtra("message", context.getString(R.string.m_popup_forceupdate_defaultmessage));
			intent.putExtra("uri", versionInfo.marketUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Runs on its own background thread. Any 200 response is taken to mean maintenance and opens
	 * the maintenance screen, with the "txt" of the entry for the device language, or of "en" when
	 * that language has no entry. A non-200 status shows nothing, and network or JSON errors are
	 * only printed.
	 */
	public void checkMaintenance() {
		new Thread() {
			@Override
			public void run() {
				String url = CmsgVariables.CMSG_MTNC_HOST;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				
				try {
					HttpResponse resp = client.execute(get);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String json = EntityUtils.toString(resp.getEntity());
						JSONObject object = new JSONObject(json);
						
						String message = null;
						String lang = Locale.getDefault().getLanguage();
						
						// Example: a device set to "fr" with no "fr" key in the reply reads the
						// message from the "en" object; if "en" is missing too, getJSONObject
						// throws and the catch below takes over.
						if (!object.has(lang)) {
							lang = "en";
						}
						
						JSONObject lang_obj = object.getJSONObject(lang);
						message = lang_obj.getString("txt");
						
						Intent intent = new Intent(context, CmsgForceLogoutActivity.class);
						intent.putExtra("title", context.getString(R.string.m_popup_maintenance_title));
						intent.putExtra("message", message);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
				catch (ClientProtocolException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	public void showMaintenanceDialog() {
		Intent intent = new Intent(context, CmsgForceLogoutActivity.class);
		intent.putExtra("title", context.getString(R.string.m_popup_maintenance_title));
		intent.putExtra("message", context.getString(R.string.m_popup_maintenance_defaultmessage));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
	/**
	 * Toast.makeText needs a thread with a Looper, so these helpers are meant to be called from
	 * the main thread.
	 */
	public void showCommonToast(String message) {		
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void showCommonToast(int message) {		
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * A null tid selects the global background file, and any other tid selects tid plus "_cbg.jpg"
	 * in the bgs folder. A missing file returns null, and BitmapFactory also returns null for data
	 * it cannot decode.
	 */
	public Bitmap getTalkRoomCustomBg(String tid) {
		String fname = tid == null ? "global_cbg.jpg" : tid + "_cbg.jpg";
		
		try {
			FileInputStream fis = new FileInputStream(new File(context.getDir("bgs", Context.MODE_PRIVATE), fname));
			return BitmapFactory.decodeStream(fis);
		} 
		catch (FileNotFoundException e) {
		}
		
		return null;
	}
	
	/**
	 * Copies the source file into the bgs folder under the same naming rule as
	 * getTalkRoomCustomBg, in 2048-byte chunks, replacing any existing background. Errors are
	 * logged and not passed to the caller.
	 */
	public void saveTalkRoomCustomBg(String tid, File bg) {
		String fname = tid == null ? "global_cbg.jpg" : tid + "_cbg.jpg";
		
		try {
			FileInputStream fis = new FileInputStream(bg);
			FileOutputStream fos = new FileOutputStream(new File(context.getDir("bgs", Context.MODE_PRIVATE), fname));
			
			byte[] buf = new byte[2048];
			int read;
			
			while (true) {
				read = fis.read(buf, 0, buf.length);
				if (read == -1) {
					break;
				}
				
				if (read == 0) {
					continue;
				}
				
				fos.write(buf, 0, read);
			}
			fis.close();
			fos.close();
		}
		catch (FileNotFoundException e) {
			DebugManager.logd("saveTalkRoomCustomBg... FileNotFoundException");
			e.printStackTrace();
		}
		catch (IOException e) {
			DebugManager.logd("saveTalkRoomCustomBg... IOException");
			e.printStackTrace();
		}
	}
	
	public void removeTalkRoomCustomBg(String tid) {
		String fname = tid == null ? "global_cbg.jpg" : tid + "_cbg.jpg";
		new File(context.getDir("bgs", Context.MODE_PRIVATE), fname).delete();
	}
	
	/**
	 * Every name ending in "_cbg.jpg" is deleted, and that includes the global background
	 * "global_cbg.jpg" as well as every per-room file.
	 */
	public void removeAllTalkRoomCustomBgs() {
		File folder = context.getDir("bgs", Context.MODE_PRIVATE);
		if (folder == null) {
			return;
		}
		
		for (File f : folder.listFiles()) {
			if (f.getName().endsWith("_cbg.jpg")) {
				f.delete();
			}
		}
	}
	
	
	/**
	 * Returns null when nothing is stored or the stored time is 0. A list older than 300000 ms is
	 * cleared and null returned. Example: stored at 1,000,000 and read at 1,300,001, the age is
	 * 300,001, so it is cleared; at exactly 300,000 it is still returned.
	 */
	public ArrayList<TaggedStampListModel> getPublicFeaturedList() {
		if (public_featured_list == null) {
			return null;
		}
		else if (public_featured_getTime == 0) {
			public_featured_list = null;
			return null;
		}
		else {
			//5분 이상 경과하면 리스트를 초기화
			if (System.currentTimeMillis() - public_featured_getTime > 300000L) {
				public_featured_getTime = 0L;
				public_featured_list = null;
			}
			return public_featured_list;
		}
	}
	
	/**
	 * The time is compared against System.currentTimeMillis, so callers should pass a value on
	 * that clock. Passing 0 makes the next read discard the list.
	 */
	public void setPublicFeaturedList(ArrayList<TaggedStampListModel> list, long time) {
		public_featured_list = list;
		public_featured_getTime = time;
	}
	
	
	/**
	 * Same expiry rules as getPublicFeaturedList, applied to the new-stamps list and its own
	 * timestamp.
	 */
	public ArrayList<StampModel> getPublicNewList() {
		if (public_new_list == null) {
			return null;
		}
		else if (public_new_getTime == 0) {
			public_new_list = null;
			return null;
		}
		else {
			//5분 이상 경과하면 리스트를 초기화
			if (System.currentTimeMillis() - public_new_getTime > 300000L) {
				public_new_getTime = 0L;
				public_new_list = null;
			}
			return public_new_list;
		}
	}
	
	public void setPublicNewList(ArrayList<StampModel> list, long time) {
		public_new_list = list;
		public_new_getTime = time;
	}
	
	
	/**
	 * Same expiry rules as getPublicFeaturedList, applied to the popular-stamps list and its own
	 * timestamp.
	 */
	public ArrayList<StampModel> getPublicPopularList() {
		if (public_popular_list == null) {
			return null;
		}
		else if (public_popular_getTime == 0) {
			public_popular_list = null;
			return null;
		}
		else {
			//5분 이상 경과하면 리스트를 초기화
			if (System.currentTimeMillis() - public_popular_getTime > 300000L) {
				public_popular_getTime = 0L;
				public_popular_list = null;
			}
			return public_popular_list;
		}
	}
	
	public void setPublicPopularList(ArrayList<StampModel> list, long time) {
		public_popular_list = list;
		public_popular_getTime = time;
	}
	
	
	/**
	 * Expiry uses the time field carried inside the model. There is no zero-time check, so a time
	 * of 0 counts as long expired.
	 */
	public FriendStampListModel getFriendStampsList() {
		if (friendStamps == null) {
			return null;
		}
		else {
			//5분 이상 경과하면 리스트를 초기화
			if (System.currentTimeMillis() - friendStamps.time > 300000L) {
				friendStamps = null;
			}
			return friendStamps;
		}
	}
	
	public void setFriendStampsList(FriendStampListModel fs) {
		friendStamps = fs;
	}
	
	/**
	 * Looks up a friend by numeric mid, then blocks for "/rpc/block/doBlock" and unblocks for
	 * "/rpc/block/unBlock". It passes false so blockFromCmsg is not called back, and it ignores
	 * any other path and any unknown mid.
	 */
	public void pokeBlockSingleFriendByMid(final int mid, final String path) {
		
		//리스트에서 mid로 친구를 찾아낸다.
		FriendsDbManager fdb = getFriendsDbManager();
		FriendModel f = fdb.getOnlyFriendDataByMid(mid);
		if (f != null) {
			DebugManager.logd("cmsg", "Userkey : " + f.userkey + ", nickname : " + f.nickname + ", mid: " + f.serviceuserid);
			
			if(path.equals("/rpc/block/doBlock")){
				blockSingleFriend(f, null, false);
			}else if(path.equals("/rpc/block/unBlock")){
				unblockSingleFriend(f, null, false);
			}
		}
		else {
			DebugManager.logd("cmsg", "no user  ");
		}
	}
	
	
	public FriendModel findFriendByMidStr(String mid) {
		return getFriendsDbManager().getOnlyFriendDataByMidStr(mid);
	}
	
	/**
	 * Uses a TypeToken so Gson rebuilds a typed ArrayList instead of generic maps. Returns null
	 * when the key is absent or the JSON is malformed.
	 */
	public ArrayList<CmsgUnuseFriendModel> getUnunseFriendList() {
		String json = (PreferenceManager.getDefaultSharedPreferences(context)).getString("jp.elbeza.ccnmsg.pref.unuse.userlist", null);
		
		if (json != null) {
			try {
				Type type = new TypeToken<ArrayList<CmsgUnuseFriendModel>>() {}.getType();
				return new Gson().fromJson(json, type);
			}
			catch (JsonSyntaxException e) {
				StringBuilder sb = new StringBuilder(e.getMessage() + "\n");
				for (StackTraceElement element : e.getStackTrace()) {
					sb.append(element.toString()).append("\n");
				}
			}
		}
		else {
			StringBuilder sb = new StringBuilder("profile data is null\n");
			for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
				sb.append(element.toString()).append("\n");
			}
		}
		
		return null;
	}
	
	/**
	 * A null list is ignored; otherwise the whole list replaces the stored JSON.
	 */
	public void saveUnunseFriendList(ArrayList<CmsgUnuseFriendModel> list) {
		if (list == null) {
			return;
		}
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String json = new Gson().toJson(list).toString();
		editor.putString("jp.elbeza.ccnmsg.pref.unuse.userlist", json);
		editor.commit();
	}
	
	public void clearUnunseFriendList() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove("jp.elbeza.ccnmsg.pref.unuse.userlist");
		editor.commit();
	}
	
	/**
	 * For "/rpc/friend/follow", mid is not used: a friend-list update is started through
	 * CmsgServiceLocator. For "/rpc/friend/unfollow", the friend found by mid is unfollowed. Any
	 * other path does nothing.
	 */
	public void pokeModifyFriendStatusByMid(final int mid, final String path) {
		if (path.equals("/rpc/friend/follow")) {
			CmsgServiceLocator.getInstance().CmsgForkPokeFriendList_UpdateOnly_6();
		}else if(path.equals("/rpc/friend/unfollow")){
			FriendsDbManager fdb = getFriendsDbManager();
			FriendModel f = fdb.getOnlyFriendDataByMid(mid);
			if (f != null) {
				unfollowSingleFriend(f, null, false);
			}
			else {
				DebugManager.logd("cmsg", "no user  ");
			}
			
		}
	}
	
	/** Unfollows the friend with the given mid, if present. */
	public void pokeFriendUnfollow(final int mid) {
		FriendsDbManager fdb = getFriendsDbManager();
		FriendModel f = fdb.getOnlyFriendDataByMid(mid);
		if (f != null){
			unfollowSingleFriend(f, null, false);
		}else{
			DebugManager.logd("cmsg", "no user  ");
		}
	}	
	
	/**
	 * Sends state "F". The friends_updated broadcast from changeFriendState happens only if the
	 * user was already in the local friend list before the change.
	 */
	public void followSingleFriend(FriendModel friend, final CmsgCompleteListener listener, boolean doSendApiCall) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		boolean isInFriendList = getFriendsDbManager().isInFriendList(friend.userkey);
		
		changeFriendState(friends, "F", isInFriendList, listener);
	}
	
	/**
	 * Sends state "UF". As with follow, a friend-list broadcast follows only when the user was in
	 * the local friend list beforehand.
	 */
	public void unfollowSingleFriend(final FriendModel friend, final CmsgCompleteListener listener, boolean doSendApi) {
		ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
		friends.add(friend);
		
		boolean isInFriendList = getFriendsDbManager().isInFriendList(friend.userkey);
		
		changeFriendState(friends, "UF", isInFriendList, listener);
	}
	
	/**
	 * The server replies with the accepted nickname, and only that value is written into the
	 * stored profile. There is no listener and no broadcast, so screens do not refresh from here.
	 */
	public void CmsgUpdateNickname(String nickname) {
		RegistrationThread thread = new RegistrationThread("/rpc/user/updatenickname");
		thread.addParam("nickname", nickname);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				String res_nickname = (String)model;
				if (result.isSuccess() && res_nickname != null) {
					ProfileData data = CocoDirector.this.getProfileData();
					data.nickname = res_nickname;
					CocoDirector.this.saveProfileData(data);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Each returned URL replaces the stored one only if it is longer than 4 characters. An empty
	 * or four-character value such as "abcd" keeps the previous URL.
	 */
	public void CmsgUpdateProfileimage() {
		RegistrationThread thread = new RegistrationThread("/rpc/user/updateprofileimage");
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				ProfileImageData pid = (ProfileImageData)model;
				if (result.isSuccess() && pid != null) {
					ProfileData profile = getProfileData();
					if (pid.photourl != null && pid.photourl.length() > 4) {
						profile.photourl = pid.photourl;
					}
					if (pid.photothumburl != null && pid.photothumburl.length() > 4) {
						profile.photothumburl = pid.photothumburl;
					}
					CocoDirector.this.saveProfileData(profile);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns at once while a check is running or CmsgServiceLocator reports a friend upload in
	 * progress. Otherwise it asks for friends changed since the stored last-check time and stores
	 * them as new. Each talk-room participant matching a changed friend's userkey gets that
	 * friend's name, comment, ids, photos and relation. Any successful reply advances the
	 * last-check time and broadcasts friends_updated, even with no changes.
	 */
	public void CmsgCheckFriendVersion() {
		if (isCheckingFrendVersion ||
				CmsgServiceLocator.getInstance().onUploadingFriend) {
			return;
		}
		
		isCheckingFrendVersion = true;
		
		long old_last_check;
		
		old_last_check = CmsgServiceLocator.getInstance().getCheckFriendLastCheck();
		
		CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/checkfriendversion");
		thread.addParam("lastcheck", old_last_check);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess() == true) {
					@SuppressWarnings("unchecked")
					ArrayList<FriendModel> new_list = (ArrayList<FriendModel>)model;
					if (new_list != null && new_list.size() > 0) {
						addNewFriendsToDb(new_list);
						
						TalkListDbManager dbm = new TalkListDbManager(context);
						ArrayList<TalkRoomModel> talks = dbm.getTalkList();
						
						if (talks != null) {
							for (TalkRoomModel talk : talks) {
								if (talk.szdetail != null) {
									for (ParticipantDetail p : talk.szdetail) {
										for (FriendModel f : new_list) {
											if (TextUtils.equals(p.uidenc, f.userkey)) {
												p.comment = f.comment;
												p.nickname = f.nickname;
												p.suid = f.serviceuserid;
												p.photoPath = f.photourl;
												p.photoThumbPath = f.photothumburl;
												p.relation = f.relation;
											}
										}
										dbm.updateTalkData(talk);
									}
								}
							}
						}
					}
					
					long curr_last_check = result.getServertime();
					CmsgServiceLocator.getInstance().setCheckFriendLastCheck(curr_last_check);

					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");					
					context.sendBroadcast(intent);
				}
				
				// Cleared whatever the outcome, so a failed check does not block later ones.
				isCheckingFrendVersion = false;
			}
		});
		thread.start();
	}
	
	/**
	 * Does nothing for an unknown mid. For a known friend, exactly one send path runs: an existing
	 * one-to-one room is returned synchronously and the message is sent at once, while a new room
	 * arrives through the listener and the message is sent from there.
	 */
	public void sendTxtMessageToSinglePokecoloFrienStrMid_1(String mid, String message) {
		final String txtmsg = message;
		
		FriendModel f = findFriendByMidStr(mid);
		if (f == null) {
			return;
		}
		
		ArrayList<FriendModel> targets = new ArrayList<FriendModel>();
		targets.add(f);
		
		TalkRoomModel talk = startNormalTalkThread(targets, new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess() && model != null) {
					TalkRoomModel talk = (TalkRoomModel)model;
					sendMsgToMid_2_pre(talk, txtmsg);
				}
			}
		});
		
		if (talk != null) {
			sendMsgToMid_2_pre(talk, txtmsg);
		}
	}
	
	/**
	 * Sends the text as mtype 1, with mdata formatted from the f_mdata_text resource using 14 and
	 * the room's rtime.
	 */
	private void sendMsgToMid_2_pre(TalkRoomModel talk, String message) {
		DebugManager.logd("SENDING TXT MESSAGE!!!!!! " + talk.rtime);
		
		sendMsgToMid_3_send(
			talk, message,
			context.getString(R.string.f_mdata_text, 14, talk.rtime), 
			1, System.currentTimeMillis(), talk.rtime, true
		);
	}
	
	/**
	 * Uses the same existing-or-new one-to-one room flow as the text send, then builds and sends
	 * an invitation message.
	 */
	public void sendGachaRoomInvitationToTalk(String message_1, final int mid, String title_3, String channelid_4, final int cate, final int gachano, final int fnlimit) {
		final String txtmsg = message_1;
		
		FriendModel f = findFriendByMidStr("" + mid);
		if (f == null) {
			return;
		}
		
		ArrayList<FriendModel> targets = new ArrayList<FriendModel>();
		targets.add(f);
		
		final String ch_id = channelid_4;
		final String ch_title = title_3;
		
		TalkRoomModel talk = startNormalTalkThread(targets, new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess() && model != null) {
					TalkRoomModel talk = (TalkRoomModel)model;
					sendGachaInviteMsgToMid_pre(talk, txtmsg, mid, ch_title, ch_id, cate, gachano, fnlimit);
				}
			}
		});
		
		if (talk != null) {
			sendGachaInviteMsgToMid_pre(talk, txtmsg, mid, title_3, channelid_4, cate, gachano, fnlimit);
		}
	}
	
	/**
	 * Empty title or message falls back to the resource defaults, and each is URL-decoded; a
	 * decode failure keeps the value as it was. The link escapes the channel id and title, then
	 * the whole link is escaped again before it goes into the f_mdata_textlink mdata, which is
	 * sent as mtype 14. A null crc makes encode throw, and encCrc stays "".
	 */
	private void sendGachaInviteMsgToMid_pre(TalkRoomModel talk, String message, int suid, String title, String crc, int category, int gachaNo, int expire) {		
		String url = "";
		
		String tempTitle = context.getString(R.string.gacha_room_def_title);
		if (!StringUtil.isEmptyString(title)) {
			tempTitle = title;
		}
			
		try {
			tempTitle = URLDecoder.decode(tempTitle, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String tempMessage = context.getString(R.string.gacha_room_def_msg);
		if (!StringUtil.isEmptyString(message)) {
			tempMessage = message;
		}
		
		try {
			tempMessage = URLDecoder.decode(tempMessage, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String text =  context.getString(R.string.gacha_room_txt, tempTitle, tempMessage);
		try {
			URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// url 생성
		String encCrc = "";
		try {
			encCrc = URLEncoder.encode(crc, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String encTitle = "";
		try {
			encTitle = URLEncoder.encode(tempTitle, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Example: a crc of "a b" goes in as cid=a+b, and the second encoding turns the whole link
		// into a single value such as "pokecolo%3A%2F%2Fonlinegacha%2Fopen%3Fcid%3Da%2Bb...".
		String	tempUrl = String.format("pokecolo://onlinegacha/open?cid=%s&ca=%d&no=%d&tt=%s", encCrc, category, gachaNo, encTitle);
		url = tempUrl;
		try {
			url = URLEncoder.encode(tempUrl, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// expire is in seconds: 3600 gives an expiry time one hour (3,600,000 ms) from now.
		long ntime = System.currentTimeMillis() + (expire * 1000);
		
		// 버튼 이름 정의
		String buttonTitle = context.getString(R.string.gacha_room_button_title);
		
		DebugManager.logd("SENDING TXT MESSAGE!!!!!! " + talk.rtime);
		
		sendMsgToMid_3_send(
			talk, text,
			context.getString(R.string.f_mdata_textlink, url, buttonTitle, ntime, 14, talk.rtime), 
			14, System.currentTimeMillis(), talk.rtime, true
		);
	}
	
	
	
	/**
	 * Posts one message to the room, passing the room's current msg_get value as ld. On success
	 * the reply's server time becomes that room's new msg_get and the returned messages are saved
	 * locally. A failed send is only logged.
	 */
	private void sendMsgToMid_3_send(final TalkRoomModel talkRoomModel, String txt, String mdata, final int mtype, 
			final long temp_msg_add_time, final int rtime, final boolean delOldAfterSuccess) {
		
		DebugManager.logd("mdata? "+mdata);
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final long ld = pref.getLong("jp.elbeza.ccnmsg.pref.msg_get" + talkRoomModel.tid, 0L);
		
		TalkThread thread = new TalkThread("/rpc/talk/msg/add");
		thread.addParam("tid", talkRoomModel.tid);
		thread.addParam("txt", txt);
		thread.addParam("mdata", mdata);
		thread.addParam("mtype", mtype);
		thread.addParam("ld", ld);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object model) {
				if (result.isSuccess()) {
					final TalkMsgResult tmr = (TalkMsgResult)model;
					
					// Unlike the fetch paths, which store the newest message's rd, sending stores
					// the server time of this reply as the next ld.
					pref.edit().putLong("jp.elbeza.ccnmsg.pref.msg_get" + talkRoomModel.tid, result.getServertime()).commit();
					
					sendMsgToMid_4_savedb(talkRoomModel, tmr, temp_msg_add_time);
					
					final Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.message_sent");
					intent.putExtra("ba_msg_sent_result", tmr);
					intent.putExtra("ba_msg_sent_time", temp_msg_add_time);
				}
				else {
					DebugManager.logd("SEND ERROR??!?!?!?");
				}
			}
		});
		thread.start();
		
	}
	
	/**
	 * Does nothing when the reply is null or temp_msg_add_time is 0. The room's read info is
	 * refreshed from its rz, and each returned message is stored; latest is the last one
	 * addTalkMsgData reports as added. When sysalert is 1, a local system message carrying the
	 * warning title is also inserted. The talk list's last message is then updated from latest.
	 */
	private void sendMsgToMid_4_savedb(TalkRoomModel talkRoomModel, TalkMsgResult tmr, long temp_msg_add_time) {
		TalkMsgDbManager mdb = new TalkMsgDbManager(context, talkRoomModel.tid);
		
		if (tmr != null && temp_msg_add_time != 0L) {
			
			TalkListDbManager tdb = getTalkListDbManager();
			if (tmr.msg != null) {
				tdb.updateReadInfo(tmr.msg.tid, talkRoomModel.rz, null);
			}
			
			String tmp_mid = "temp" + temp_msg_add_time;
			
			TalkMessageModel latest = null;
			
			if (tmr.messages != null) {
				for (TalkMessageModel msg : tmr.messages) {
					if (mdb.addTalkMsgData(msg)) {
						latest = msg;
					}
				}
			}
			
			if (tmr.sysalert == 1) {
				long systime = System.currentTimeMillis();
				TalkMessageModel msg = new TalkMessageModel();
		        // The id embeds temp_msg_add_time so each warning inserted this way gets its own
		        // mid.
		        msg.mid = "SYSTEM_MESSAGE" + temp_msg_add_time;
		        msg.tid = "SYSTEM_MESSAGE";
		        msg.txt = "test";
		        msg.rd = systime;
		        msg.md = systime;
		        msg.sndenc = "SYSTEM_MESSAGE";
		        String title = context.getString(R.string.l_talk_his_ngword_warning);
		        String desc = context.getString(R.string.l_talk_his_ngword_warning_long);
		        msg.mdata = "{\"sysmsg\":{\"type\":\"cm-l.sysmessage\", \"msg\":\"" + title + "\"}}";
		        msg.mtype = 0;
		        msg.sta = "V";
		        mdb.addTalkMsgData(msg);
			}
			
			if (latest != null) {
				tdb.updateLastTalkMsg(latest.tid, getThreadDisplayMessage(latest), latest.md);
			}
		}
	}
	
	
	
	public void gatherNonAuthData() {
	}
}
