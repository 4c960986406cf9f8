/*
 * Bridges a shake-to-match card game between Android and the native layer reached through
 * JNIInterface. The constructor registers a local broadcast receiver for five game actions and
 * starts accelerometer updates. It also checks the location providers and shows a dialog when
 * neither GPS nor network is on. Each received action becomes a JSON command string sent under the
 * same SET_COMMAND_SHINKEI_GAME id. A shake sends the current location with a fresh random id, at
 * most once per 10 seconds and not again until retrySendGPS clears the searching flag. dealloc
 * undoes the registrations.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class ShinkeiGameUtil implements SensorEventListener, LocationListener {
	private Activity activity;
	
	public static final String FOUND_SHINKEI_GAME_PARTNER = "FOUND_SHINKEI_GAME_PARTNER";
	public static final String CONFIRM_SHINKEI_PARTNER = "CONFIRM_SHINKEI_PARTNER";
	public static final String COMPLETED_SHINKEI_DOWNLOAD = "COMPLETED_SHINKEI_DOWNLOAD";
	public static final String SELECTED_SHINKEI_CARD = "SELECTED_SHINKEI_CARD";
	public static final String STOP_GAME = "STOP_GAME";
	
	/**
	 * Only the five actions added to the filter in the constructor reach this receiver, and each
	 * one goes to exactly one handler.
	 */
	private BroadcastReceiver boradcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FOUND_SHINKEI_GAME_PARTNER) ) {
				matchPartner(intent);
			}else if(intent.getAction().equals(CONFIRM_SHINKEI_PARTNER)) {
				confirmPartner(intent);
			}else if(intent.getAction().equals(COMPLETED_SHINKEI_DOWNLOAD)) {
				completedResourceDownload(intent);
			}else if(intent.getAction().equals(SELECTED_SHINKEI_CARD)) {
				selectedShinkeiCard(intent);
			}else if(intent.getAction().equals(STOP_GAME)) {
				stopGame(intent);
			}
			
		}
	};
	
	public ShinkeiGameUtil(Activity activity){
		// ローカルブロードキャストのインテントフィルタを作成する
		this.activity = activity;
		IntentFilter localBIntentFilter = new IntentFilter();
		localBIntentFilter.addAction(FOUND_SHINKEI_GAME_PARTNER);
		localBIntentFilter.addAction(CONFIRM_SHINKEI_PARTNER);
		localBIntentFilter.addAction(COMPLETED_SHINKEI_DOWNLOAD);
		localBIntentFilter.addAction(SELECTED_SHINKEI_CARD);
		localBIntentFilter.addAction(STOP_GAME);
		
		// LocalBroadcastManager delivers only broadcasts sent within this app through the same
		// manager, such as those from the ___on...___ helpers below.
		LocalBroadcastManager.getInstance((Context)this.activity).registerReceiver(boradcastReceiver, localBIntentFilter);
		
		Context context = this.activity.getBaseContext();
		mSensorManager = (SensorManager)this.activity.getSystemService(context.SENSOR_SERVICE);
		mAccelerormeterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME delivers frequent samples; onSensorChanged thins them to at most one
		// every 100 ms.
		mSensorManager.registerListener(this, mAccelerormeterSensor,SensorManager.SENSOR_DELAY_GAME);
		
		mLocationManager = (LocationManager)this.activity.getSystemService(this.activity.getBaseContext().LOCATION_SERVICE);
		boolean isGPSEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Only warns here when both providers are off; location is first requested later, on a
		// shake that finds no usable fix.
		if (!isGPSEnabled && !isNetworkEnabled) {
			Bundle _bundle = NotificationDialog.makeBundle("", this.activity
					.getString(R.string.m_search_gps_not_on_go_to_setting),
					2,
					37764);
			this.activity.showDialog(58764, _bundle);
		}
	}

	private void matchPartner(Intent intent) {
		String nickname = intent.getStringExtra("nickname");
		String gameid = intent.getStringExtra("gameid");
		
		// Both values are placed inside quotes as they are, so the native side receives them as
		// JSON strings.
		String param = "{\"data\":{\"command\":" + "\"setPartner\", \"gameid\":\"" + gameid + "\", \"nickname\":\"" + nickname + "\"}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), param);
	}
	
	private void confirmPartner(Intent intent) {
		String confirm = intent.getStringExtra("confirm");
		
		// confirm is inserted without quotes, so it arrives as a bare JSON value; the "0" sent by
		// ___onOK___ becomes the number 0.
		String param = "{\"data\":{\"command\":" + "\"confirmPartner\", \"confirm\":" + confirm + "}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), param);
	}
	
	private void completedResourceDownload(Intent intent) {
		String param = "{\"data\":{\"command\":" + "\"resourceDownloaded\"}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), param);
	}
	
	private void selectedShinkeiCard(Intent intent) {
		String cardindex = intent.getStringExtra("cardindex");
		String status = intent.getStringExtra("status");
		
		// cardindex and status are inserted unquoted as bare JSON values; ___onCoosedCard___
		// supplies 5 and 3.
		String param = "{\"data\":{\"command\":" + "\"selectedCard\", \"cardindex\":" + cardindex + ",\"status\":" + status + "}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), param);
	}
	
	private void stopGame(Intent intent) {
		String param = "{\"data\":{\"command\":" + "\"stopGame\"}}";
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), param);
	}
	
	/** 位置情報 */
	private Location mLocation;
	private LocationManager mLocationManager;

	/*
	 * 前回の通信要求時間 10秒立ってないと通信させない
	 */
	private long mLastRequestTime = 0;

	/**
	 * Shape of the location message; requestShakeEvent fills one and serializes it with
	 * makeStringWithObjValue before sending it to the native side.
	 */
	class GPSSendData {
		public String command;
		public String uniqueid;
		public double latitude;
		public double longitude;
	}

	/**
	 * Replaced with a new random id each time a location message is sent.
	 */
	private String mGeoUuid = null;
	/**
	 * Set when a location message is sent and cleared only by retrySendGPS; while it is set,
	 * shakes are ignored.
	 */
	private boolean isSearching = false;

	/**
	 * 位置情報を取得します。
	 */
	private boolean requestLocationInfo() {
		// Returns true when a last known location was found and handed to onLocationChanged. It is
		// still true if that fix was then dropped for zero accuracy.
		boolean ret = false;
		try {
			boolean isGPSEnabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Updates arrive at most every 5 s or 50 m, and onLocationChanged keeps the newest
			// one.
			if (isGPSEnabled) {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 5000, 50, this);
			}

			if (isNetworkEnabled) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 5000, 50, this);
			}

			Criteria criteria = new Criteria();

			// With empty criteria and enabledOnly false, any provider may be picked, enabled or
			// not. Its cached fix is read at once rather than waiting for an update.
			String provider = mLocationManager.getBestProvider(criteria, false);

			Location location = mLocationManager.getLastKnownLocation(provider);

			if (location != null) {
				onLocationChanged(location);
				ret = true;
			}
		} catch (SecurityException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	// ---加速度データの各軸のインデックス---
	private static final int DATA_X = SensorManager.DATA_X;
	private static final int DATA_Y = SensorManager.DATA_Y;
	private static final int DATA_Z = SensorManager.DATA_Z;

	// ---シェイクを感知する閾値---
	private static final int SHAKE_THRESHOLD = 800;

	// ---加速度・更新時間---
	private SensorManager mSensorManager;
	private Sensor mAccelerormeterSensor;
	private float mX, mY, mZ;
	private float mLastX, mLastY, mLastZ;
	private float mSpeed;
	private long mLastTime;

	/** 位置情報取得のRetry回数 */
	private int retryCount = 0;

	/**
	 * 加速度センサーからシェイク判断処理を行います。
	 * 
	 * @see SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// センサーの現在値を取得する
			long currentTime = System.currentTimeMillis();
			long gabTime = (currentTime - mLastTime);
			// Samples arriving within 100 ms of the last processed one are dropped, so gabTime
			// always exceeds 100 below.
			if (gabTime > 100) {
				mLastTime = currentTime;
				mX = event.values[DATA_X];
				mY = event.values[DATA_Y];
				mZ = event.values[DATA_Z];

				// Measures the change in the sum of the three axes per millisecond, times 10000. A
				// sum change of 12 over 120 ms gives 12 / 120 * 10000 = 1000, above the 800
				// threshold; the same change over 160 ms gives 750, which is not a shake. On the
				// first sample mLastTime is 0, so gabTime is the whole clock value and the result
				// is near zero.
				mSpeed = Math.abs(mX + mY + mZ - mLastX - mLastY - mLastZ)
						/ gabTime * 10000;

				if (mSpeed > SHAKE_THRESHOLD) {
					requestShakeEvent();
				}
				// Stored after the check so that the next sample measures its change from this
				// one.
				mLastX = event.values[DATA_X];
				mLastY = event.values[DATA_Y];
				mLastZ = event.values[DATA_Z];
			}
		}
	}

	private void requestShakeEvent() {
		// すでに検索をしている場合は、無視します。
		if (isSearching) {
			return;
		}

		// A missing fix, or one with a zero latitude or longitude, counts as unusable. Each such
		// shake asks for location again, up to 10 times in total. retryCount is never lowered, so
		// after the tenth retry every such shake shows the unavailable dialog instead.
		if (mLocation == null || mLocation.getLongitude() == 0
				|| mLocation.getLatitude() == 0) {
			if (retryCount < 10) {
				retryCount++;
				requestLocationInfo();
				return;
			} else {
				// bundleにより情報を格納
				Bundle _bundle = NotificationDialog
						.makeBundle("",
								this.activity
										.getString(R.string.m_search_location_not_available),
								1,
								37765);
				this.activity.showDialog(58764, _bundle);
				return;
			}
		}

		long currentTime = System.currentTimeMillis();

		// 前回の接続より10秒以内は接続させない。
		long gab = currentTime - mLastRequestTime;
		// The time check comes after the location check, so a shake spent on retrying does not
		// start the 10-second wait. mLastRequestTime moves only when a message is actually sent.
		if (gab < 10 * 1000) {
			return;
		}
		mLastRequestTime = currentTime;

		mGeoUuid = UUID.randomUUID().toString();
		isSearching = true;

		GPSSendData _data = new GPSSendData();
		_data.command = "setGPSDATA";
		_data.uniqueid = mGeoUuid;
		_data.latitude = mLocation.getLatitude();
		_data.longitude = mLocation.getLongitude();

		// The serialized object goes out under the same command id as the broadcast-driven
		// commands.
		String oldinfo = PocketColonyDirector.getInstance().makeStringWithObjValue(_data);
		
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), oldinfo);
	}

	public void retrySendGPS() {
		// Lets the next qualifying shake send location again; the 10-second gap still applies.
		isSearching = false;
	}

	public void onVibration() {
		Vibrator vibrator = (Vibrator) this.activity
				.getSystemService(this.activity.VIBRATOR_SERVICE);
		// A single 40 ms buzz, followed by the pattern below. With repeat -1 the pattern plays
		// once: wait 40 ms, vibrate 40 ms, wait 40 ms, vibrate 40 ms.
		vibrator.vibrate(40);

		// リズムパターンを配列で指定して振動 (休止,振動)
		long pattern[] = {40, 40, 40, 40};
		vibrator.vibrate(pattern, -1);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// 精度0の位置情報は無視します。
		if (location.getAccuracy() == 0) {
			return;
		}

		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
	}

	public void dealloc() {
		// Undoes the receiver registration, the sensor listener and the location updates set up by
		// the constructor and requestLocationInfo.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(boradcastReceiver);
		
		try {
			if(mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(ShinkeiGameUtil.this);
			}
		} catch (SecurityException e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
	}

	/**
	 * Each ___on...___ helper posts, with fixed extras, one of the local broadcasts the receiver
	 * listens for. It then travels the same path to a native command.
	 */
	public void ___onOK___() {
		Intent intent = new Intent();
		intent.setAction(CONFIRM_SHINKEI_PARTNER);
		intent.putExtra("confirm", "0");
		LocalBroadcastManager.getInstance(this.activity.getBaseContext()).sendBroadcast(intent);
	}

	public void ___onResourceLoadCompleted___() {
		Intent intent = new Intent();
		intent.setAction(COMPLETED_SHINKEI_DOWNLOAD);
		LocalBroadcastManager.getInstance(this.activity.getBaseContext()).sendBroadcast(intent);
	}

	public void ___onCoosedCard___() {
		Intent intent = new Intent();
		intent.setAction(SELECTED_SHINKEI_CARD);
		intent.putExtra("cardindex", "5");
		intent.putExtra("status", "3");
		LocalBroadcastManager.getInstance(this.activity.getBaseContext()).sendBroadcast(intent);
	}
}
