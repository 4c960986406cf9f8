/*
 * Receives Firebase data messages and routes each one down one of two paths, chosen by whether the
 * "cm-m" entry holds real content. Without it, showNotification treats the message as a game push:
 * it resolves a text from the "pattern" JSON, may post a system notification, and then tells the
 * rest of the app through the "br_push_r" broadcast and JNIInterface. With it,
 * processCMSGPushMessage parses that entry into a PushMetaData and hands it to a handler picked by
 * its command string "c". Several handlers start server threads, and their completion listeners
 * update local databases, send broadcasts and raise notifications. The context and dataMap fields
 * are overwritten on every message and are read by the helpers, so helpers that run later in
 * listeners see whatever message arrived last.
 */
package jp.elbeza.pocketcolony.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.elbeza.ccnmsg.activity.CmsgForceLogoutActivity;
import jp.elbeza.ccnmsg.activity.CmsgNotificationDialogActivity;
import jp.elbeza.ccnmsg.activity.CmsgPushAlarmActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.PushSettingData;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.group.GroupModel;
import jp.elbeza.ccnmsg.service.group.GroupThread;
import jp.elbeza.ccnmsg.service.push.CmsgPushLinkInfoModel;
import jp.elbeza.ccnmsg.service.stamp.StampDbManager;
import jp.elbeza.ccnmsg.service.stamp.StampThread;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.utility.SoundEffectManager;
import jp.elbeza.ccnmsg.view.CircularImageView;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService 
{
	/**
	 * Extra key for the push code in both the "br_push_r" and the "cmsg_push_r" broadcasts;
	 * receivers look the code up under this name.
	 */
	public static String PUSH_CODE		= "p_code";

	/**
	 * Both notification paths build their builders and channels with this one id, so every
	 * notification posted here lands in the same channel.
	 */
	private String channelId = "pocketcolony";

	/**
	 * Assigned from getBaseContext in showNotification and CmsgShowNotification, and from the given
	 * context in processCMSGPushMessage. makePushString,
	 * convertUriFromResId, isAppRunning and ShowAlarmToast read this field, so it has to be set
	 * before they run.
	 */
	private Context context;
	/**
	 * Holds the data of the most recent message, set in onMessageReceived. showNotification,
	 * shinkei and CmsgShowNotification read it, including CmsgShowNotification when it runs later
	 * from a thread completion listener, so the title it uses comes from whichever message is
	 * current at that moment.
	 */
	private Map<String, String> dataMap;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the service, so
	 * ShowAlarmToast runs there and not on the background thread whose completion listener posts
	 * it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Adds nothing to the base constructor; the service instance keeps its field state from one
	 * message to the next.
	 */
	public CustomFirebaseMessagingService()
	{
		super();
	}
	
    /**
     * Stores the data map, then branches once on "cm-m". For example,
     * {"cm-m":"null","pattern":...} goes to showNotification, while
     * {"cm-m":"{\"c\":\"cm-m.a\",...}"} goes to processCMSGPushMessage with the base context.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
    {
		DebugManager.printObject(remoteMessage, "CustomFirebaseMessagingService] remoteMessage : ");
		
    	// Must come before either branch, because the helpers read the map through the field
    	// rather than through a parameter.
    	dataMap = remoteMessage.getData();
		DebugManager.printObject(dataMap, "CustomFirebaseMessagingService] pushDataMap : ");
    	
		String cm_m = dataMap.get("cm-m");
		// The literal text "null" counts the same as a missing or empty value, so a serialized
		// null still takes the game-push path.
		if(TextUtils.isEmpty(cm_m) || TextUtils.equals("null", cm_m))
		{
			this.showNotification();
		}
		else
		{
			processCMSGPushMessage(getBaseContext(), dataMap);
		}
    }

    /**
     * Picks its action from the "c" and "pattern" entries of dataMap. "s.m.1" and "c.m.801" are
     * handled first and return early. After that, only a message with a non-empty "pattern"
     * produces any output, and one without a pattern does nothing at all.
     */
    private void showNotification()
    {
    	// While a purchase is in progress the whole message is dropped: nothing is posted,
    	// broadcast or passed to native code.
    	if ( BillingUtility.isBilling() )
    	{
    		return ;
    	}

    	// Sets the shared context before makePushString, convertUriFromResId and shinkei read it.
    	context = getBaseContext();
    	String title = dataMap.get("title");
    	// The same fallback appears in CmsgShowNotification: an empty title, or the text "null",
    	// becomes the app name.
    	if(TextUtils.isEmpty(title) || TextUtils.equals("null", title))
    		title = context.getString(R.string.app_name);

    	// s.m.1
    	if (dataMap.get("c") != null && dataMap.get("c").equals("s.m.1"))
    	{
    		// shinkei takes full charge of this code and returns at once, so no notification or
    		// "br_push_r" broadcast is sent.
    		shinkei();
    		return;
    	}
	
    	// c.m.801
    	if (dataMap.get("c") != null && dataMap.get("c").equals("c.m.801"))
    	{
    		// For "c.m.801" no notification is posted. The raw "m" text goes out in the broadcast
    		// with alm_show_ext set to true, and then the same code, title and text are passed to
    		// native code.
    		String code = dataMap.get("c");
    		String msg 	 = dataMap.get("m");
      		
            Intent intent = new Intent("br_push_r");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("alm_title", 		title);
            intent.putExtra("alm_show_ext",		true);
            intent.putExtra("alm_message", 		msg);
            intent.putExtra(PUSH_CODE, 			code);
            getApplication().getApplicationContext().sendBroadcast(intent);	
            
            JNIInterface.receiveNotification(code, title, msg);
            
            return;
    	}
    	
		// When "pattern" is missing or empty the method ends here and sends nothing.
		String pattern = dataMap.get("pattern");
    	if(TextUtils.isEmpty(pattern) == false)
		{
    		PushPattern push = null;
			try
			{
				// The Jackson annotations on PushPattern map the JSON keys "loc-key" and
				// "loc-args". If parsing throws, push stays null and the method returns below
				// without a broadcast.
				push = (PushPattern) JsonUtil.parseJson(pattern, PushPattern.class);
				DebugManager.printObject(push, "CustomFirebaseMessagingService] push pattern");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
    		if (push == null)
			{
    			return ;
			}
    		
			String code = push.loc_key;
			// The localized text is built from loc_key and loc_args, and the plain "msg" entry is
			// passed in only as a fallback for codes that have no template.
			String msg = this.makePushString(push, dataMap.get("msg"));			
    		
			DebugManager.printLog(String.format(Locale.getDefault(), "CustomFirebaseMessagingService] fcm /[title : %s, msg : %s, code : %s]", 
					title, msg, push.loc_key)); 
			
			// Shake 푸시는 노티피케이션에 띄우지 않고 위치 정보를 바로 브로드캐스트한다.
			if(TextUtils.equals(push.loc_key, "h.f")) // h.f -> Shake, Shake Push ID	
			{	
				// The "u" value is forwarded unchanged, and only to in-process receivers through
				// LocalBroadcastManager.
				String location = dataMap.get("u");
				Intent intent = new Intent();
				intent.putExtra("ba_locationinfo", location);
				intent.setAction("broadcast_shake_received");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);						
				return;
			}
			
    		// A notification is posted only when the resolved text is non-empty. The broadcast and
    		// JNI call below run in both cases.
    		if(TextUtils.isEmpty(msg) == false)
    		{
    			
    			NotificationManager notiManger = (NotificationManager)context.getSystemService( NOTIFICATION_SERVICE );
            	Intent intent = new Intent(context, AvatarActivity.class);
            	// With CLEAR_TOP plus SINGLE_TOP, an AvatarActivity already running is brought
            	// forward and gets the intent through onNewIntent, rather than a new instance
            	// being stacked on top.
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	if(dataMap.get("inner_link") != null && dataMap.get("inner_link").length() > 0)				// 내부링크 처리
            	{
            		intent.putExtra("launch_from_push_inner_link", dataMap.get("inner_link"));
            	}
            	
    	        // Request code 0 together with FLAG_CANCEL_CURRENT cancels the earlier
    	        // PendingIntent, so only the newest notification's tap carries the current
    	        // inner_link extra.
    	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            	
    	        
        		// 노티피케이션 생성	
            	Notification.Builder builder = new Notification.Builder(this)
    				.setTicker(msg)
    				.setContentTitle(title)
    				.setContentText(msg)
    				.setContentIntent(contentIntent)
    				.setSmallIcon(R.drawable.ico_notification)
    				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
    				.setWhen(Calendar.getInstance().getTimeInMillis()) 
    				.setAutoCancel(true)
    				.setStyle(new Notification.BigTextStyle().bigText(msg));
             	// From Android O a notification needs a channel. The channel is registered on
             	// every push, with the title as its name, a custom sound taken from
             	// R.raw.e_notification, private lockscreen visibility and vibration on.
             	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
             	{
             		builder.setChannelId(channelId);
             		NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);

			        // convertUriFromResId reads the context field, which was set just above.
			        notificationChannel.setSound(convertUriFromResId(R.raw.e_notification),  null );
		    
             		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
             		notificationChannel.enableVibration(true);
            	 					
             	    notiManger.createNotificationChannel(notificationChannel);
             	}
    	        // The image is downloaded on the calling thread before the notification is built.
    	        // If the URL is empty, or the download or decode gives null, the BigTextStyle set
    	        // above is kept.
    	        String  image_url = dataMap.get("pimg_url");
    	        if(!TextUtils.isEmpty(image_url)) 
    	        {
    	        	Bitmap iSrc = getBitmapFromURL(image_url);
					if (iSrc != null) 
					{

					    // Wrapping the builder makes the big-picture layout take the place of the
					    // big-text style for this notification.
					    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
					    bigPictureStyle.setBigContentTitle(title);
					    bigPictureStyle.setSummaryText(msg);
					    bigPictureStyle.bigPicture(iSrc);
					    builder.setStyle(bigPictureStyle);

					}
    	        } 
    	        
    			// 진동 설정하자
    			Notification mn = builder.build();

				// An absent preference counts as on. No stored key means vibrate, a stored true
				// means vibrate, and only a stored false turns vibration off.
				if ( !ResourcesUtil.isContainPreference("pk_push_vibration") || ResourcesUtil.loadBoolPreference("pk_push_vibration") == true )
				{
					
					// The defaults field is assigned rather than OR-ed, so DEFAULT_VIBRATE is the
					// only default flag on this notification.
					mn.defaults = Notification.DEFAULT_VIBRATE;	
				}				
				// Follows the same rule as vibration: the sound is attached unless "pk_push_sound"
				// is stored as false.
				if ( !ResourcesUtil.isContainPreference("pk_push_sound") || ResourcesUtil.loadBoolPreference("pk_push_sound") == true)
				{
	   				mn.sound = Uri.parse( "android.resource://" + context.getPackageName() + "/2131492880" );
				}			
	   		
	   			// The fixed id 0 makes each new notification replace the one before.
	   			// CmsgShowNotification also posts with id 0, so the two paths replace each other's
	   			// notifications too.
	   			notiManger.notify(0, mn);
    		}

            // Sent for every pattern message that gets this far, even when no notification was
            // posted because the text was empty.
            Intent intent = new Intent("br_push_r");
            intent.setPackage(context.getPackageName());
            intent.putExtra("alm_title", 		title);
            intent.putExtra("alm_show_ext",		false);
            
			// For "c.m.590" the broadcast text comes from the first argument. For example,
			// "CCX:a:b:hello" gives "hello". When the extraction returns an empty string, no
			// alm_message extra is added at all.
			if(!TextUtils.isEmpty(code) && code.equals("c.m.590"))
			{
				msg = makeFishingGuildMessage(push.loc_args[0]);
				if(msg.length() > 0)
					intent.putExtra("alm_message", 		msg);
			}
			else if(!TextUtils.isEmpty(code) && (code.equals("c.m.802") || code.equals("c.m.803") || code.equals("c.m.804")))
			{	
				// For codes 802 to 804 the raw "m" entry, when present, takes the place of the
				// localized text and alm_show_ext becomes true. Without "m", the resolved text is
				// used and alm_show_ext stays false.
				String push_org_msg = dataMap.get("m");
				if(push_org_msg != null)
				{	
					msg = push_org_msg;
					intent.putExtra("alm_show_ext",		true);
					intent.putExtra("alm_message", 		push_org_msg);
				}
				else
				{		
					intent.putExtra("alm_message", 		msg);
				}
			}
			else
			{
				intent.putExtra("alm_message", 		msg);
			}

            // Receivers of "br_push_r" can tell the game codes apart from "cmsg", which
            // CmsgShowNotification sends.
            intent.putExtra(PUSH_CODE, 			code);
            getApplication().getApplicationContext().sendBroadcast(intent);	
            
			if(!TextUtils.isEmpty(code) && code.equals("c.m.590"))
			{
	            // For "c.m.590", native code gets the whole raw first argument, not the fragment
	            // extracted for the broadcast.
	            JNIInterface.receiveNotification(code, title, push.loc_args[0]);
			}
			else
			{
				JNIInterface.receiveNotification(code, title, msg);
			}
		}
	

    	
    }
    
	/**
	 * Splits on ':' with limit 0, which drops trailing empty strings. A "CCX" record gives field 3
	 * and a "CNX" record gives field 2. For example, "CNX:x:text" gives "text", while "CCX:1:2"
	 * has only 3 parts and gives "". An input such as "::" splits to an empty array and also gives
	 * "". Any other keyword gives "".
	 */
	private String makeFishingGuildMessage(String message) 
	{
		String[] split = message.split(":", 0);
		if(split.length == 0)
			return "";
	
		String keyword = split[0];
		
		if (keyword.equals("CCX"))
		{ 
			if(split.length < 4)
				return "";
			
			return split[3];
		}
		else if (keyword.equals("CNX"))
        {
			if(split.length < 3)
				return "";
			
			return split[2];       	
        }
		
		return "";
	}
	
	/**
	 * Dispatches on the integer in "f". Values 1 to 5 each send one in-process broadcast carrying
	 * entries copied from dataMap, and any other number does nothing. "f" has to be present and
	 * numeric, or parseInt throws out of this method.
	 */
	private void shinkei() 
	{
   		int f = Integer.parseInt(dataMap.get("f").toString());
		
		if (f == 1)
		{
    		// "i" and "n" travel under the extra names "gameid" and "nickname", and receivers of
    		// this action read those names.
    		String to_userid = dataMap.get("i");
    		String to_usernickname = dataMap.get("n");

    		Intent intent = new Intent();
			intent.setAction("FOUND_SHINKEI_GAME_PARTNER");
			intent.putExtra("gameid", 		    to_userid);
			intent.putExtra("nickname", 	    to_usernickname);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else if (f == 2)
		{
    		// The "r" entry is forwarded under the extra name "confirm".
    		String game_id = dataMap.get("r");
			
			Intent intent = new Intent();
			intent.setAction("CONFIRM_SHINKEI_PARTNER");
			intent.putExtra("confirm", game_id);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else if (f == 3)
		{
			Intent intent = new Intent();
			intent.setAction("COMPLETED_SHINKEI_DOWNLOAD");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else if (f == 4)
		{
    		// Here "i" is forwarded as "cardindex", which is not the same meaning it carries in
    		// the f == 1 branch.
    		String i = dataMap.get("i");
    		String s = dataMap.get("s");
    		
			Intent intent = new Intent();
			intent.setAction("SELECTED_SHINKEI_CARD");
			intent.putExtra("cardindex", 	    i);
			intent.putExtra("status", 		    s);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else if (f == 5)
		{
			Intent intent = new Intent();
			intent.setAction("STOP_GAME");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		
	}
	
	/**
	 * Turns a loc_key into display text. Most codes fill a localized template from loc_args;
	 * "c.m.199", "c.m.110" and "c.m.111" use the first argument as it stands; some codes take no
	 * arguments. For example, loc_key "c.m.8" with args ["A","B"] returns getString(R.string.cm8,
	 * "A", "B"). The caller must set the context field first, and loc_args must hold as many
	 * entries as the chosen template uses.
	 */
	public String makePushString(PushPattern push, String rowMsg)
    {
		String msg = rowMsg;
		String code = push.loc_key;
		
    	switch(code)
    	{
	    	case "c.m.199":{msg = push.loc_args[0]; break;}
	    	case "c.m.2":   {msg = context.getString(R.string.cm2, push.loc_args[0]); break;}
	    	case "c.m.3":   {msg = context.getString(R.string.cm3, push.loc_args[0]); break;}
	    	case "c.m.4":   {msg = context.getString(R.string.cm4, push.loc_args[0]); break;}
	    	case "c.m.5":   {msg = context.getString(R.string.cm5, push.loc_args[0]); break;}
	    	case "c.m.6":   {msg = context.getString(R.string.cm6, push.loc_args[0]); break;}
	    	case "c.m.7":   {msg = context.getString(R.string.cm7, push.loc_args[0]); break;}
	    	case "c.m.8":   {msg = context.getString(R.string.cm8, push.loc_args[0],  push.loc_args[1]); break;}
	    	case "c.m.9":   {msg = context.getString(R.string.cm9); break;}
	    	case "c.m.10":  {msg = context.getString(R.string.cm10, push.loc_args[0]); break;}
	    	case "c.m.12":  {msg = context.getString(R.string.cm12); break;}
	    	case "c.m.13":  {msg = context.getString(R.string.cm13); break;}
	    	case "c.m.14":  {msg = context.getString(R.string.cm14); break;}
	    	case "c.m.15":  {msg = context.getString(R.string.cm15, push.loc_args[0]); break;}
	    	case "c.m.21":  {msg = context.getString(R.string.cm21, push.loc_args[0]); break;}
	    	case "c.m.22":  {msg = context.getString(R.string.cm22, push.loc_args[0]); break;}
	    	case "c.m.24":  {msg = context.getString(R.string.cm24); break;}
	    	case "c.m.110": {msg = push.loc_args[0]; break;}
	    	case "c.m.111": {msg = push.loc_args[0]; break;}
	    	case "c.m.112": {msg = context.getString(R.string.cm112); break;}
	    	case "c.m.590": {msg = context.getString(R.string.cm590); break;}

	    	case "c.m.701": {msg = context.getString(R.string.cm701); break;}
	    	
	        // For an unknown code, a non-empty first argument wins. Otherwise rowMsg is kept, and
	        // an empty or null rowMsg becomes "" so the caller's isEmpty check skips the
	        // notification.
	        default:
	        {
	        	if (TextUtils.isEmpty(push.loc_args[0]) == false)
	        	{
	        		msg = push.loc_args[0];
	        	}
	        	else if (TextUtils.isEmpty(rowMsg))
	        	{
	        		msg = "";
	        	}
	            break;
	        }
    	}

    	return msg;
    }

	/**
	 * Parses the "cm-m" JSON with Gson, copies the top-level entries onto the result, and
	 * dispatches on the command c. A command that matches no branch is dropped silently, and so is
	 * a malformed "cm-m", because JsonSyntaxException is caught and ignored.
	 */
	public void processCMSGPushMessage(Context context, Map<String, String> dataMap)
	{
		// Stores the given context for isAppRunning and the other helpers. CmsgShowNotification
		// later replaces it with the base context.
		this.context = context;
		try{

			String str_extra	= dataMap.get("cm-m");
			Gson gJson			= new Gson();
			PushMetaData push_meta = gJson.fromJson(str_extra, PushMetaData.class);

			// These values sit beside "cm-m" in the data map rather than inside it, so they are
			// copied onto the parsed object for the handlers to use.
			push_meta.pattern = dataMap.get("pattern");
			push_meta.def_msg = dataMap.get("msg");
			push_meta.sound = dataMap.get("sound");
			push_meta.sukey = dataMap.get("sukey");
			push_meta.pimg_url = dataMap.get("pimg_url");
			push_meta.badge = dataMap.get("badge");
			push_meta.title = dataMap.get("title");

			DebugManager.printLog(String.format("gcm /[msg: %s, sound: %s, pattern: %s, m: %s, sukey: %s ]", push_meta.def_msg, push_meta.sound, push_meta.pattern, str_extra, push_meta.sukey));

			// An exact "{}" has no command, so c is set to "" and the message goes straight to the
			// general notification. The comparison is on the raw string, so "{ }" would not match.
			if(str_extra.equals("{}"))
			{
				push_meta.c = "";
				doCmsgNoticicationPushStuff(context, push_meta);
			}
            else if(push_meta.c.startsWith("cm-m."))
			{
				// The first three tests match command families by prefix; the tests after them
				// need exact strings.
				doMessageStuff(context, push_meta);
			}
            else if(push_meta.c.startsWith("cm-t."))
			{
				doThreadStuff(context, push_meta);
			}
			else if(push_meta.c.startsWith("cm-g."))
			{
				doGroupStuff(context, push_meta);
			}
			else if(push_meta.c.equals("cm-h.f"))
			{
				doShakeStuff(context, push_meta);
			}
			else if(push_meta.c.equals("cm-r.m") || push_meta.c.equals("cm-f.c"))
			{
				doFriendStuff(push_meta, context);
			}
			else if(push_meta.c.equals("cm-out"))
			{
				doForceOutStuff(push_meta, context);
			}
			else if(push_meta.c.equals("cm-s.cl"))
			{
				doStampStuff(push_meta, context);
			}
			else if(push_meta.c.equals("cm-c.r"))
			{
				doRecommendStampStuff(context, push_meta);
			}
			else if(push_meta.c.equals("cm-a.c"))
			{
				doStampActivityStuff(context, push_meta);
			}

		} catch (JsonSyntaxException e){
			//Gjson Error
		}
	}

	/**
	 * Fetches the cached stamp list on a StampThread. On success it stores the list, broadcasts
	 * the update, and then alerts the user in a way chosen by screen and app state: with the
	 * screen off, the alarm activity plus a notification; with the screen on but the app not in
	 * front, a toast plus a notification; in the foreground, a dialog activity. A failed result
	 * does nothing.
	 */
	private void doStampStuff(final PushMetaData push_meta, final Context context)
	{

		StampThread thread_all = new StampThread("/rpc/stamp/cachedmylist");
		CmsgCompleteListener completeLisntener = new CmsgCompleteListener() {

			@Override
			public void onComplete(CocoResultModel result, Object res) {
				if (result.isSuccess())
				{
					// The result is cast without type checks; the thread's result type must match.
					ArrayList models = (ArrayList)res;
					StampDbManager stampDbManager = new StampDbManager(context);
					stampDbManager.makePublicStamp(models);
					// The manager is closed right after the write, so it is not held for the
					// broadcast and UI work below.
					stampDbManager.close();

					Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.stamp_updated");
					intent.setPackage(context.getPackageName());
					intent.putExtra("ba_push_meta", push_meta);
					context.sendBroadcast(intent);

					// The message always comes from the fixed 7401 resource, whatever the push
					// carried.
					String push_message = context.getString(R.string.m_push_P_7401);

					PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = pm.isScreenOn();
					if ( !(isScreenOn) ) // 화면이 꺼져 있나?
					{
						Intent intent1 = new Intent(context, CmsgPushAlarmActivity.class);
						intent1.putExtra("message", push_message);
		    			intent1.putExtra("meta", 	push_meta);
						intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						intent1.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						context.startActivity(intent1);

						CmsgShowNotification(push_message , "", push_meta, R.id.i_noti_system);

						return;
					}
					else if( !(isAppRunning()) ) //화면이 켜져 있나? -> app running ?
					{
						// The toast goes through the handler so it is built on the handler's
						// looper thread, not on the completion thread.
						handler.post( new ShowAlarmToast( push_message, null ) );
		    			CmsgShowNotification(push_message , "", push_meta, R.id.i_noti_system);	// 노티에 쌓고

						return;
					}
					else	// app is running foreground
					{
    					// In the foreground only the dialog is shown, with no notification and no
    					// alarm activity.
    					Intent intent1 = new Intent(context, CmsgNotificationDialogActivity.class);
	    				intent1.putExtra("notification_dialog_activity_message", push_message);
	    				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				context.startActivity(intent1);
					}
				}
			}

		};
		thread_all.setCompleteListener(completeLisntener);
		thread_all.start();
	}

	/**
	 * The check is skipped entirely, with no retry, while a friend upload or another version check
	 * is under way. Otherwise the checking flag is raised before the thread starts and lowered in
	 * the listener whether or not the result succeeded.
	 */
	private void doFriendStuff(final PushMetaData push_meta, Context context)
	{
		if(CmsgServiceLocator.getInstance().onUploadingFriend == false && CocoDirector.getInstance().isCheckingFrendVersion == false)
		{
			// The lastcheck value sent to the server is replaced by the server time after a
			// successful result, so the next check asks only for changes since then.
			final long last_check = CmsgServiceLocator.getInstance().getCheckFriendLastCheck();
			CocoDirector.getInstance().isCheckingFrendVersion = true;

			final CmsgFriendThread thread = new CmsgFriendThread( "/rpc/friends/checkfriendversion");
			thread.addParam("lastcheck", last_check);
			final Context inner_context = context;
			CmsgCompleteListener completeLisntener = new CmsgCompleteListener() {
				@Override
				public void onComplete(CocoResultModel result, Object res)
				{
					if (result.isSuccess())
					{
						ArrayList<FriendModel> models = (ArrayList<FriendModel>)res;
						if (models != null && models.size() > 0)
						{
							// Each returned friend whose userkey matches a participant's uidenc
							// overwrites that participant's comment, nickname, service id, photos
							// and relation. The room is written back after each participant is
							// checked.
							CocoDirector.getInstance().addNewFriendsToDb(models);
							TalkListDbManager talkListDbManger = new TalkListDbManager(inner_context);
							ArrayList<TalkModels.TalkRoomModel> talkRoomModels = talkListDbManger.getTalkList();
							if (talkRoomModels != null)
							{
								for (TalkModels.TalkRoomModel talkRoomModel : talkRoomModels)
								{
									ArrayList<TalkModels.TalkRoomModel.ParticipantDetail> participantModels = talkRoomModel.szdetail;
									if (participantModels != null)
									{
										for (TalkModels.TalkRoomModel.ParticipantDetail participantModel : participantModels)
										{
											for (FriendModel friendModel : models)
											{
												if (TextUtils.equals(participantModel.uidenc, friendModel.userkey))
												{
													participantModel.comment = friendModel.comment;
													participantModel.nickname = friendModel.nickname;
													participantModel.suid = friendModel.serviceuserid;
													participantModel.photoPath = friendModel.photourl;
													participantModel.photoThumbPath = friendModel.photothumburl;
													participantModel.relation = friendModel.relation;
												}
											}
											talkListDbManger.updateTalkData(talkRoomModel);
										}
									}
								}
							}
						}

						// A "cm-r.m" command passes true as the block flag, and "cm-f.c" passes
						// false.
						FriendModel friendModel = CocoDirector.getInstance().findAllFriend(push_meta.sukey);
						if (friendModel != null)
						{
							boolean isFriendBlock = push_meta.c.equals("cm-r.m");
							CocoDirector.getInstance().getTalkListDbManager().changeRelatedTalkData(friendModel, push_meta.sukey, isFriendBlock);
						}

						CmsgServiceLocator.getInstance().setCheckFriendLastCheck(result.getServertime());
						// The broadcast goes out only on success, after the database and the
						// last-check time are updated, so receivers read fresh data.
						Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated");
						intent.setPackage(context.getPackageName());
						intent.putExtra("ba_push_meta", push_meta);
						context.sendBroadcast(intent);
					}

					// Reset on both success and failure, so the next friend push can start a new
					// check.
					CocoDirector.getInstance().isCheckingFrendVersion = false;
				}
			};
			thread.setCompleteListener(completeLisntener);
			thread.start();
		}

	}

	/**
	 * First clears director state, the named preferences and the registration, whatever the screen
	 * state. Then it alerts the user: screen off shows the alarm activity, a notification, a sound
	 * and a vibration; screen on but app not in front adds a toast and opens the logout activity
	 * with "kill"; foreground opens the logout activity with the message.
	 */
	private void doForceOutStuff(final PushMetaData push_meta, final Context context)
	{
		CocoDirector.getInstance().clearDirector();
		// Mode 0 is MODE_PRIVATE. Calling commit writes the cleared preferences synchronously
		// before the UI steps run.
		SharedPreferences sharedPreferences = context.getSharedPreferences("jp.elbeza.ccnmsg.pref_db.last_version", 0); // 0 - for private mode
		sharedPreferences.edit().clear().commit();

		CmsgServiceLocator.getInstance().unregistProcess();

		String message = context.getString(R.string.m_registration_logged_in_from_other);
		SoundEffectManager soundEffectManager = new SoundEffectManager(context, true);
		PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if ( !(isScreenOn) ) // 화면이 꺼져 있나?
		{
			Intent intent1 = new Intent(context, CmsgPushAlarmActivity.class);
			intent1.putExtra("message", message);
			intent1.putExtra("meta", push_meta);
			intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			intent1.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			context.startActivity(intent1);

			CmsgShowNotification(message , "", push_meta, R.id.i_noti_system);
			soundEffectManager.playSoundEffects( push_meta.sound );
			soundEffectManager.vibrate( false );

			return;
		}
		else if( !(isAppRunning()) ) //화면이 켜져 있나? -> app running ?
		{
			handler.post( new ShowAlarmToast( message, null ) );
			CmsgShowNotification(message , "", push_meta, R.id.i_noti_system);	// 노티에 쌓고
			soundEffectManager.playSoundEffects( push_meta.sound );
			soundEffectManager.vibrate( false );

			// Only this branch sends the "kill" extra; the foreground branch passes the message
			// instead.
			Intent intent1 = new Intent(context, CmsgForceLogoutActivity.class);
			intent1.putExtra("kill", true);
			intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(intent1);

			return;
		}
		else	// app is running
		{
			Intent intent1 = new Intent(context, CmsgForceLogoutActivity.class);
			intent1.putExtra("message", message);
			intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(intent1);
		}
	}

	/**
	 * Parses the dictionary JSON, takes the text after the last '_' in "loc-key" as a numeric
	 * code, and formats that string resource with any "loc-args". For example,
	 * {"loc-key":"m_push_P_7201","loc-args":["x"]} gives getString(m_push_P_7201, "x"). If
	 * anything throws, such as bad JSON, a missing key, a suffix that is not a number, or resource
	 * id 0 from an unlisted code, def_msg is returned.
	 */
	public static String extractPushMessage(Context context, String aps_dictionary, String def_msg)
	{
		String push_message = def_msg;

		try{

			JSONObject obj_aps = new JSONObject(aps_dictionary);
			String loc_key = obj_aps.getString("loc-key");
			// When the key has no '_', lastIndexOf returns -1 and substring(0) takes the whole
			// key, so a key such as "7401" works as well.
			int resId = getMessageResourceId(Integer.parseInt(loc_key.substring(loc_key.lastIndexOf('_')+1)));

			if(obj_aps.has("loc-args"))
			{
				JSONArray array = obj_aps.getJSONArray("loc-args");
				String[] parameters = new String[array.length()];
				for(int i = 0; i < array.length(); i++) {
					parameters[i] = array.getString(i);
				}

				// The cast to Object[] passes the strings as separate format arguments, not as one
				// array argument.
				push_message = context.getString(resId, (Object[])parameters);
			}
			else
			{
				push_message = context.getString(resId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		DebugManager.printLog("push_message? "+push_message);

		return push_message;
	}

	/**
	 * Asks the server to check unread messages for the tid before anything else. Only "cm-m.a"
	 * goes on to count unread messages and notify; other "cm-m." commands stop after that check.
	 */
	private void doMessageStuff(final Context context, PushMetaData push_meta)
	{
		CocoDirector.checkUnreadMessageFromServer(context, push_meta.tid);

		if(push_meta.c.equals("cm-m.a") == false)
			return;

		int unread_cnt = 0;
		TalkListDbManager talkListDbManager = CocoDirector.getInstance().getTalkListDbManager();
		ArrayList<TalkModels.TalkRoomModel> tModels = talkListDbManager.getTalkList();
		if(tModels != null)
		{
			String myuserkey = CocoDirector.getInstance().getMyUserkey();
			// Adds up the unread count belonging to the current user across all rooms, taking only
			// the first matching entry in each room. For example, rooms with 2 and 3 unread give
			// 5.
			for (TalkModels.TalkRoomModel model : tModels)
			{
				ArrayList<TalkModels.TalkMsgReadInfo> list = model.rz;
				for (TalkModels.TalkMsgReadInfo readInfo : list)
				{
					if (readInfo.uidenc.equals(myuserkey))
					{
						unread_cnt += readInfo.ucnt;
						break;
					}
				}
			}
		}
		String curtid = CmsgServiceLocator.getInstance().getCurrentTid();
		// A tid that is missing or 3 characters or shorter counts as no open talk. The stored
		// count becomes the sum plus one, for example 6 from the 5 above, except when the push is
		// for the talk that is open.
		if ( curtid == null || curtid.length() <= 3 ||
			!push_meta.tid.equals(curtid) ) // 현재 Talk 창은 메세지 카운트를 더하지 않습니다.
		{
			CmsgServiceLocator.getInstance().set_unreadCnt(unread_cnt + 1);
		}

		Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.talk_unread_updated");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		SharedPreferences pref     = PreferenceManager.getDefaultSharedPreferences(context);
		String            str_curtid = pref.getString("jp.elbeza.ccnmsg.pref.cur_tid", null);

		if( str_curtid != null && str_curtid.equals(push_meta.tid))
		{
		}

		// 링크 정보가 있으면 저장해 두고 해당 tid 창으로 이동할 수 있게 한다.
		if ( !TextUtils.isEmpty(push_meta.linktype) && push_meta.linktype.length() > 2 )
		{
			// The link is stored with its tid and a timestamp when the link type is longer than
			// two characters.
			CmsgPushLinkInfoModel pushLinkInfo = new CmsgPushLinkInfoModel();
			pushLinkInfo.tidStr = push_meta.tid;
			pushLinkInfo.linkType = push_meta.linktype;
			pushLinkInfo.tidTimestamp = System.currentTimeMillis();
			CmsgServiceLocator.getInstance().set_pushLinkInfo(pushLinkInfo);
		}

		// The subtitle shows the sum plus one even when the stored count was left alone because
		// the talk is open.
		unread_cnt += 1;
		doCmsgNotification(context, push_meta, ""+unread_cnt, false, R.id.i_noti_general);

		// Sent after the notification step, carrying the full metadata for receivers that add the
		// message.
		Intent push_intent = new Intent("jp.elbeza.ccnmsg.broadcast.message_add_push");
		push_intent.setPackage(context.getPackageName());
		push_intent.putExtra("meta", push_meta);
		context.sendBroadcast(push_intent);
	}

	/**
	 * Only asks the server about the thread; this command posts no notification and sends no
	 * broadcast of its own.
	 */
	private void doThreadStuff(final Context context, PushMetaData push_meta)
	{
		CocoDirector.checkThreadFromServer(context, null, null, push_meta.tid);
	}

    /**
     * For "cm-g.b" the group is removed locally and the notification raised, with no server call.
     * For other group commands the group list since the stored last-check time is fetched; on
     * success the groups are saved, "flag_new_group" is set when rows were added, the check time
     * is updated, "group_updated" is broadcast, and the thread is refreshed when a tid is present.
     */
    private void doGroupStuff(final Context context, final PushMetaData push_meta)
    {
        if (push_meta.c.equals("cm-g.b"))
        {
            CocoDirector.getInstance().getGroupDbManager().removeGroup(push_meta.g);
            doCmsgNotification(context, push_meta, null, false, R.id.i_noti_general);
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored yet the request goes out with lastcheck 0.
        long group_aLongcheck = pref.getLong("jp.elbeza.ccnmsg.pref.group_list_get", 0L);

        GroupThread thread_group = new GroupThread("/rpc/talk/group/list");
        thread_group.addParam("lastcheck", group_aLongcheck);

        CmsgCompleteListener completeLisntener = new CmsgCompleteListener() {

            @Override
            public void onComplete(CocoResultModel result, Object res)
            {
                if(result.isSuccess() == false)
                    return;

                GroupModel[] groupModels = (GroupModel[])res;
                if(CocoDirector.getInstance().getGroupDbManager().addGroupListData(groupModels, false) > 0)
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("jp.elbeza.ccnmsg.pref.flag_new_group", true).commit();

                SharedPreferences.Editor editor = pref.edit();
                // The server time of this response becomes the next lastcheck, in the same way
                // doFriendStuff handles its own check.
                editor.putLong("jp.elbeza.ccnmsg.pref.group_list_get", result.getServertime());
                editor.commit();

                Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.group_updated");
                intent.setPackage(context.getPackageName());
                intent.putExtra("ba_group_id",  push_meta.g);
                intent.putExtra("ba_command",   push_meta.c);
                context.sendBroadcast(intent);

                if(push_meta.tid != null)
                    CocoDirector.checkThreadFromServer(context, null, null, push_meta.tid);
            }

        };
        thread_group.setCompleteListener(completeLisntener);
        thread_group.start();
        // The notification is raised right after the thread starts and does not wait for the group
        // result.
        doCmsgNotification(context, push_meta, null, false, R.id.i_noti_general);
    }

    /**
     * Unlike the shake branch in showNotification, this one uses a package-limited system
     * broadcast with its own action name, not LocalBroadcastManager.
     */
    private void doShakeStuff(final Context context, PushMetaData push_meta)
    {
        Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.shake_received");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ba_locationinfo", push_meta.u);
        context.sendBroadcast(intent);
    }

    /**
     * Resolves the text through extractPushMessage and stops on a blank result, or when push is
     * off and isForce is false. CmsgShowNotification then posts the notification, and it skips
     * posting while the app is in front. The sound effect plays only if inapppushsound is on and
     * the ringer is normal; in the foreground it also needs the screen on and inapppushyn.
     */
    private void doCmsgNotification(final Context context, PushMetaData push_meta, String subtitle, boolean isForce, int notify_id)
	{
    	String message = extractPushMessage(context, push_meta.pattern, push_meta.def_msg);

		if(push_meta == null || message == null || message.length() == 0 || message.trim().length() <= 0)
    		return;

    	PushSettingData pushData = CocoDirector.getPushSettingData(context);
		if (isForce == false && pushData.pushyn == false)
		{
			return;
		}
		SoundEffectManager soundEffectManager = new SoundEffectManager(context, false);
		// Ends up true only in RINGER_MODE_NORMAL and is used below only to gate the sound effect;
		// no vibration is started in this method.
		boolean isVibrate = false;
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode())
		{
		case AudioManager.RINGER_MODE_SILENT:	// 정음
			isVibrate = false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:	// 진동
			isVibrate = false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:	// 일반
			isVibrate = true;
			break;
		}
		CmsgShowNotification(message, subtitle, push_meta, notify_id);	// 노티에 쌓고

		PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if ( !(isScreenOn) ) // 화면이 꺼져 있나?
		{
			if( pushData.inapppushsound && isVibrate )
			{
				soundEffectManager.playSoundEffects( push_meta.sound );
			}
			return;
		}
		else if( !(isAppRunning()) ) //화면이 켜져 있나? -> app running ?
		{
			if( pushData.inapppushsound && isVibrate )
			{
				soundEffectManager.playSoundEffects( push_meta.sound );
			}

			return;
		}
		else	// app is running
		{
			// Re-reads the screen state, which can change during the notification work above,
			// before deciding on the in-app sound.
			PowerManager powerManager = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			isScreenOn = powerManager.isScreenOn();
			if ( isScreenOn && pushData.inapppushyn )
			{
				if( pushData.inapppushsound && isVibrate )
				{
					soundEffectManager.playSoundEffects( push_meta.sound );
				}
			}

			return;
		}
	}

    /**
     * Compares the package of the top activity of the first running task, without regard to case,
     * with this app's package. A null or empty task list counts as not running. The context field
     * must be set before this is called.
     */
    private boolean isAppRunning()
	{
		Context appContext = context.getApplicationContext();
	    ActivityManager am= (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
	    if (list == null || list.isEmpty())
	        return false;
	    ComponentName info = list.get(0).topActivity;
	    return info.getPackageName().equalsIgnoreCase(context.getPackageName());
	}

     /**
      * Shows a long toast with a custom layout, placed top-center 100 pixels down. If an icon is
      * given, it is displayed clipped to a circle, then cleared and recycled 10 seconds later.
      */
     private class ShowAlarmToast implements Runnable
	{
        private Bitmap icon;
    	private String push_message;
        public ShowAlarmToast(String push_message, Bitmap icon)
		{
        	this.push_message = push_message;
        	this.icon = icon;
        }

        @Override
        public void run()
		{
            Toast toast = new Toast(context);
            View popup_view = LayoutInflater.from(context).inflate(R.layout.pop_n_push_alarm, null);
            TextView message = (TextView)popup_view.findViewById(R.id.i_txt_alarm_message);
            message.setText(push_message);
            if( icon != null )
            {
	            final CircularImageView i_img_alarm_icon = (CircularImageView)popup_view.findViewById(R.id.i_img_alarm_icon);
	            i_img_alarm_icon.setImageBitmap(icon);
	            i_img_alarm_icon.setEnableCircularClipping(true);
	            // This Handler binds to the looper of the thread running run, which is the service
	            // handler's thread, so the delayed clean-up runs there as well.
	            new Handler(){
					@Override
					public void handleMessage(Message msg)
					{
						i_img_alarm_icon.setImageBitmap( null );
						if(icon != null && !icon.isRecycled()) {
			                icon.recycle();
			            }
					};
				}.sendEmptyMessageDelayed(1, 10000);
            }
            toast.setView(popup_view);

            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

     /**
      * Target of JsonUtil.parseJson in showNotification. The Jackson annotations map the
      * hyphenated JSON keys to these fields.
      */
     public static class PushPattern extends ColonyBindResultModel
    {
		private static final long serialVersionUID = 3460550507379714983L;

		@JsonProperty("loc-key")
        public String loc_key;

        @JsonProperty("loc-args")
        public String[] loc_args;
    }

	private Uri convertUriFromResId(int resId)
	{
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(resId)
				+'/'+ context.getResources().getResourceTypeName(resId) + '/' + context.getResources().getResourceEntryName(resId) );
	}
	/**
	 * Downloads and decodes the image on the calling thread. Any exception gives null, and
	 * decodeStream also returns null for data it cannot decode; the caller treats both cases as no
	 * picture.
	 */
	private Bitmap getBitmapFromURL(String src)
	{
		try
		{
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Resets the context field to the base context, then posts a notification only for a non-empty
	 * message while the app is not in front. The "cmsg_push_r" broadcast below is sent on every
	 * call, including when nothing was posted.
	 */
	private void CmsgShowNotification(String message, String subtitle, PushMetaData push_meta, int notify_id)
	{
		context = getBaseContext();
		
		if( !TextUtils.isEmpty(message) && !(isAppRunning()) )
		{
	    	NotificationManager notiManger = (NotificationManager)context.getSystemService( NOTIFICATION_SERVICE );
			Intent intent = new Intent(context, AvatarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    	// The title comes from the shared dataMap, not from push_meta, so the field has to
	    	// hold the current message.
	    	String title = dataMap.get("title");
	    	if(TextUtils.isEmpty(title) || TextUtils.equals("null", title))
	    		title = context.getString(R.string.app_name);
			
	        // Request code 0 and FLAG_CANCEL_CURRENT are shared with showNotification, so a tap
	        // always uses the most recently created PendingIntent.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 노티피케이션 생성
 	        Notification.Builder builder = new Notification.Builder(this)
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ico_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setWhen(Calendar.getInstance().getTimeInMillis())
				.setAutoCancel(true)
				.setStyle(new Notification.BigTextStyle().bigText(message));
 	        
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        	{
        		builder.setChannelId(channelId);
        		// The channel is registered here with the message text as its name, whereas
        		// showNotification uses the title and also sets a sound.
        		NotificationChannel notificationChannel = new NotificationChannel(channelId, message, NotificationManager.IMPORTANCE_DEFAULT);
        	 	notiManger.createNotificationChannel(notificationChannel);
        	}
			
    		// notify_id is not used for posting; id 0 is always used, which replaces any
    		// notification from either path.
    		notiManger.notify(0, builder.build());	
		}

        Intent intent = new Intent("cmsg_push_r");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ba_cmsg_push_meta", push_meta);
        intent.putExtra("alm_message", 		 message);
        intent.putExtra(PUSH_CODE, 			"cmsg");
        getApplication().getApplicationContext().sendBroadcast(intent);
	}

	private void doRecommendStampStuff(final Context context, final PushMetaData pushMetaData)
	{
		// Asks for the first page of recommendations, ten items long.
		StampThread thread = new StampThread("/rpc/stamp/todayrecolist");
		thread.addParam("page", 1);
		thread.addParam("listnum", 10);
		CmsgCompleteListener completeLisntener = new CmsgCompleteListener() {

			@Override
			public void onComplete(CocoResultModel result, Object res) {
            	if (result.isSuccess() && res != null)
            	{
            		StampDbManager dbManager = new StampDbManager(context.getApplicationContext());
            		try
            		{
                		List recoStampModels = (List)res;
                		boolean isUpdated = dbManager.addToRecommendStamp(recoStampModels, false) > 0;
                		// A notification is raised only when the database reports that rows were
                		// added, and it uses the plain default message, not a resolved pattern.
                		if(isUpdated)
                			CmsgShowNotification(pushMetaData.def_msg, "", pushMetaData, 1);
            		}
            		catch (ClassCastException e)
            		{
            			// A result of an unexpected type is logged and dropped, and the finally
            			// block still closes the database.
            			e.printStackTrace();
            		}
            		finally
            		{
            			dbManager.close();
            		}
            	}
			}
		};
		thread.setCompleteListener(completeLisntener);
		thread.start();
	}
	/**
	 * Stores the count in default preferences with a synchronous commit, then broadcasts the same
	 * count, so a receiver that reads the preference sees the new value.
	 */
	private void doStampActivityStuff(Context context, PushMetaData push_meta)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("jp.elbeza.ccnmsg.pref.stamp_activity_count", push_meta.cnt);
		editor.commit();

		Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.get_stamp_activity_count");
		intent.setPackage(context.getPackageName());
		intent.putExtra("bundle_arg_stamp_activity_count", push_meta.cnt);
		context.sendBroadcast(intent);
	}

	private void doCmsgNoticicationPushStuff(final Context context, final PushMetaData push_meta)
	{
        // The general notification runs with isForce false, so the push-enabled setting is
        // respected.
        doCmsgNotification(context, push_meta, null, false, R.id.i_noti_general);
	}

	 /**
	  * Maps a numeric code to its string resource. Codes not listed, such as 7222, return 0, and
	  * extractPushMessage then falls back to its default text.
	  */
	 private static int getMessageResourceId(int error_code)
	 {
		   int resId = 0;
		   switch(error_code)
		   {
		    case 7201 : resId = R.string.m_push_P_7201; break;
		    case 7202 : resId = R.string.m_push_P_7202; break;
		    case 7203 : resId = R.string.m_push_P_7203; break;
		    case 7204 : resId = R.string.m_push_P_7204; break;
		    case 7205 : resId = R.string.m_push_P_7205; break;
		    case 7206 : resId = R.string.m_push_P_7206; break;
		    case 7207 : resId = R.string.m_push_P_7207; break;
		    case 7208 : resId = R.string.m_push_P_7208; break;
		    case 7209 : resId = R.string.m_push_P_7209; break;
		    case 7210 : resId = R.string.m_push_P_7210; break;
		    case 7211 : resId = R.string.m_push_P_7211; break;
		    case 7212 : resId = R.string.m_push_P_7212; break;
		    case 7213 : resId = R.string.m_push_P_7213; break;
		    case 7214 : resId = R.string.m_push_P_7214; break;
		    case 7215 : resId = R.string.m_push_P_7215; break;
		    case 7216 : resId = R.string.m_push_P_7216; break;
		    case 7217 : resId = R.string.m_push_P_7217; break;
		    case 7218 : resId = R.string.m_push_P_7218; break;
		    case 7219 : resId = R.string.m_push_P_7219; break;
		    case 7220 : resId = R.string.m_push_P_7220; break;
		    case 7221 : resId = R.string.m_push_P_7221; break;
		    case 7223 : resId = R.string.m_push_P_7223; break;
		    case 7300 : resId = R.string.m_push_P_7300; break;
		    case 7301 : resId = R.string.m_push_P_7301; break;
		    case 7302 : resId = R.string.m_push_P_7302; break;
		    case 7303 : resId = R.string.m_push_P_7303; break;
		    case 7304 : resId = R.string.m_push_P_7304; break;
		    case 7305 : resId = R.string.m_push_P_7305; break;
		    case 7306 : resId = R.string.m_push_P_7306; break;
		    case 7307 : resId = R.string.m_push_P_7307; break;
		    case 7308 : resId = R.string.m_push_P_7308; break;
		    case 7401 : resId = R.string.m_push_P_7401; break;
		    case 7402 : resId = R.string.m_push_P_7402; break;
		    case 7403 : resId = R.string.m_push_P_7403; break;
		   }
		   return resId;
	 }

}
