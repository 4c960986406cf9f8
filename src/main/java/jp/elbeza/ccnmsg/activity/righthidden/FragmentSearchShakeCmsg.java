/*
 * Runs a shake-to-find-friends screen. Location updates arm it, and an accelerometer shake starts
 * a round that posts the position to the geo/send RPC under a fresh random id. The round ends in
 * one geo/near search. That search is started either by a broadcast carrying the same id or by the
 * wait handler about 5 seconds after a successful send. The stop flag, claimed under a lock on the
 * fragment, lets only the first of these two paths search. A hit replaces the content area with a
 * result screen, an empty result shows a not-found dialog, onResume re-arms the round state and
 * onPause cancels any pending step.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.UUID;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.dialog.CmsgNotificationDialogFragment;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.setting.GeoResultModel;
import jp.elbeza.ccnmsg.service.setting.SettingThread;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.PermissionUtil;

/**
 * [カコメー]シェイクで友達を探す画面
 * <br>-left画像(i_img_left)
 * <br>-right画像(i_img_right)
 * <br>-位置情報に関する文言の表示(i_txt_location)
 *
 */
public class FragmentSearchShakeCmsg extends CmsgCommonBaseFragment implements SensorEventListener, LocationListener {
	/**
	 * Minimum gap between two rounds, checked in requestShakeEvent, so shakes within 10 s of the
	 * last accepted one are ignored.
	 */
	private static final long REQUEST_INTERVAL = 1000*10;	// 10秒
	/**
	 * Delay between a successful geo/send and the fallback search; also used as the minimum time
	 * between location updates.
	 */
	private static final long REQUEST_TIMEOUT = 1000*5; // 5秒
	/**
	 * The handler's first message sends the position and its second one searches, so with 2 a
	 * round is one geo/send followed by one geo/near.
	 */
	private static final int REQUEST_RETRY_COUNT = 2; // 2回試して、取れなければcancel
	
	private static final int SHAKE_THRESHOLD = 800; // シェイクとみなす加速度
	private Sensor accelerormeterSensor; // 加速度
	private SensorManager sensorManager;
	/**
	 * Time of the last accelerometer sample that was measured; samples closer than 100 ms to it
	 * are dropped.
	 */
	private long lastTime;
	private float speed;
	/**
	 * Previous axis readings start at 0, so the very first sample is measured over a huge interval
	 * (lastTime is also 0) and gives a tiny speed.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x;
	private float y;
	private float z;
	private static final long SHAKE_INTERVAL = 500; // 0.5秒間隔
	
	private LocationManager locationManager;
	/**
	 * Last fix with non-zero accuracy; until one arrives, shakes are ignored.
	 */
	private Location location;
	/**
	 * Keeps startShakeAnimation from restarting the animations on every location update; reset in
	 * onResume.
	 */
	private boolean shakeStarted = false;
	/**
	 * Counts handler messages in the current round; reset when a round starts.
	 */
	private int retries = 0;
	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;
	/**
	 * Time the last round was started; 0 lets the first shake after a resume through.
	 */
	private long lastRequestTime = 0;
 	/**
 	 * Drives one round with message 1, running on the looper of the thread that builds the
 	 * fragment. Each message bumps retries; the first posts the position to geo/send and, on
 	 * success, schedules the next message after REQUEST_TIMEOUT, and the second claims stop and
 	 * runs the search.
 	 */
 	private Handler shake_wait_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    retries++;
		    // Reached on the delayed message, when no matching broadcast claimed stop during the
		    // wait.
		    if(retries >= REQUEST_RETRY_COUNT) {
                synchronized (FragmentSearchShakeCmsg.this) {
                    if (stop) return;
                    stop = true;
                }
		        // 5秒経過してもgeo_setがこないので、待つのをやめて検索する
		        SettingThread geo_near_thread = new SettingThread("/rpc/friends/geo/near");
			    // Longitude is sent as x and latitude as y, the same in all three requests.
			    geo_near_thread.addParam("x",location.getLongitude());
			    geo_near_thread.addParam("y",location.getLatitude());
			    geo_near_thread.addParam("geoid", geo_uuid);
			    geo_near_thread.setCompleteListener(mGeoSearchCompleteListener);
			    geo_near_thread.start();
		    } else {
			    SettingThread geo_send_thread = new SettingThread("/rpc/friends/geo/send");
			    geo_send_thread.addParam("x",location.getLongitude());
			    geo_send_thread.addParam("y",location.getLatitude());
			    geo_send_thread.addParam("geoid", geo_uuid);
			    geo_send_thread.setCompleteListener(new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object responseModel) {
						// A failed send schedules nothing, so the round can then reach a search
						// only through a matching broadcast.
						if (!result.isSuccess()) {
							return;
						}
						GeoResultModel model = (GeoResultModel) responseModel;
				    	// Same id 1 that the broadcast path removes, so a matching broadcast
				    	// cancels this fallback.
				    	shake_wait_handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);//5秒後
					}
			    });
			    geo_send_thread.start();
		    }
		}
	};

	/**
	 * Random id of the current round, sent with both requests and compared to the broadcast's
	 * extra.
	 */
	private String geo_uuid = null;
	/**
	 * Set when a matching broadcast starts the search and cleared when the search completes or on
	 * resume; while set, further broadcasts and shakes are ignored.
	 */
	private boolean geoDataReceived = false;
	private BroadcastReceiver geoDataReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent == null) {
				return;
			}

			// データを受け取っていたら、これ以上受け取らない
			if(geoDataReceived) {
				return;
			}
			
			// Only a broadcast whose extra equals the current round's id counts; one from an older
			// round or one without the extra is dropped.
			String shaked_ba_locationinfo = intent.getStringExtra("ba_locationinfo");
			if(shaked_ba_locationinfo != null
					&& geo_uuid != null && location != null) {
				if(geo_uuid.equals(shaked_ba_locationinfo)) {
					// Claims stop only for the current request's id, so the handler's timeout path
					// returns without searching once the matching broadcast has arrived.
					synchronized (FragmentSearchShakeCmsg.this) {
						if (stop) return;
						stop = true;
					}
					geoDataReceived = true; // 受けとったので、これ以上受け取らない
					if(shake_wait_handler != null) {
						shake_wait_handler.removeMessages(1);
					}
				    
				    // 友達検索
				    SettingThread geo_near_thread = new SettingThread("/rpc/friends/geo/near");
				    geo_near_thread.addParam("x",location.getLongitude());
				    geo_near_thread.addParam("y",location.getLatitude());
				    geo_near_thread.addParam("geoid", geo_uuid);
				    geo_near_thread.setCompleteListener(mGeoSearchCompleteListener);
				    geo_near_thread.start();
				}
			}
		}
	};
	
	/**
	 * Claimed under the fragment's lock by whichever of the broadcast or the timeout path searches
	 * first, so the other returns. Also set in onPause and cleared when a round starts.
	 */
	private boolean stop = false;
	/**
	 * Handles the geo/near reply; all UI work is posted to the activity's UI thread through
	 * runOnUiThread.
	 */
	private CmsgCompleteListener mGeoSearchCompleteListener = new CmsgCompleteListener() {
		@Override
		public void onComplete(CocoResultModel result, Object responseModel) {
			// The search has ended, so the next shake may start a new round.
			geoDataReceived = false;
			if(!result.isSuccess()) {
				return;
			}
			GeoResultModel model = (GeoResultModel) responseModel;
			// A null model, a null list and an empty list all count as no user found.
			if(model == null || model.data == null || model.data.length <= 0) {
				Activity activity = getActivity();
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Showing a dialog after the state is saved would throw, so the dialog
							// is skipped when the fragment is detached or its state is saved.
							if (!isAdded() || isStateSaved()) {
								return;
							}
							CmsgNotificationDialogFragment.showMe(
								getChildFragmentManager(),
								R.string.cmsg_m_search_user_not_found
							);
						}
					});
				}
				return;
			}
			// Only the first match is shown.
			final FriendModel searched_data = model.data[0];
			final FragmentActivity activity = getActivity();
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// フラグメントの移動
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.i_lay_content, FragmentSearchResult.newInstance(searched_data));
						ft.addToBackStack(null);
						// Allows the commit even after the activity saved its state, where a plain
						// commit would throw.
						ft.commitAllowingStateLoss();
					}
				});
			}
		}
	};
	
	
	public static FragmentSearchShakeCmsg newInstance() {
		FragmentSearchShakeCmsg result = new FragmentSearchShakeCmsg();
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts arrive even while paused;
        // the stop flag set in onPause keeps them from searching.
        IntentFilter filter = new IntentFilter("jp.elbeza.ccnmsg.broadcast.shake_received");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver must say whether it is exported; this one takes no broadcasts
            // from other apps.
            getActivity().registerReceiver(geoDataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(geoDataReceiver, filter);
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 左右の画像の向きを反転させる
		ImageView left_view = (ImageView) findViewById(R.id.i_img_left);
		// Mirrors the left image horizontally: scaling x by -1 flips it into negative x, and
		// translating by the drawable's width moves it back into view. With width 100, pixel 0
		// maps to 100 and pixel 100 to 0.
		int w = left_view.getDrawable().getIntrinsicWidth();
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		matrix.postTranslate(w, 0);
		left_view.setImageMatrix(matrix);
		
		// (1)加速度センサーを初期化
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no accelerometer; onResume then skips the sensor listener.
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// (1)位置情報を初期化
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Asked once per opening, not in onResume: the permission screen pauses and resumes this one.
		PermissionUtil.checkAndRequestPermmision(getActivity(), 105, "android.permission.ACCESS_FINE_LOCATION");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts with no round pending and the animation not started, since onPause
		// set stop and dropped any queued message.
		shakeStarted = false;
		geoDataReceived = false;
		retries = 0;
		lastRequestTime = 0;
        stop = false;

		// (2)加速度センサーの監視開始
		// SensorManager.SENSOR_DELAY_FASTEST:最速
		// SensorManager.SENSOR_DELAY_GAME:通常のゲームに適した間隔
		// SensorManager.SENSOR_DELAY_NORMAL:画面の向き変更に適した間隔
		// SensorManager.SENSOR_DELAY_UI:普通のUIに適した間隔
		if (accelerormeterSensor != null) {
			sensorManager.registerListener(
				this,
				accelerormeterSensor,
				SensorManager.SENSOR_DELAY_GAME
			);
		}
		// (2)位置情報の監視開始 (onPause removes it)
		if (locationManager != null && PermissionUtil.getRequiredPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION").length == 0) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_TIMEOUT, 50.0f, this);
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_TIMEOUT, 50.0f, this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// (3)加速度センサーの監視停止
		// センサー関連の後処理をします。
		if (sensorManager != null){
			sensorManager.unregisterListener(this);
		}
		if (locationManager != null) {
			locationManager.removeUpdates(FragmentSearchShakeCmsg.this);
		}
		// Stops a pending geo/send or geo/near step from running while paused, and a geo/send that
		// is still in flight or a broadcast from reaching the geo/near search (onResume re-arms it).
		shake_wait_handler.removeMessages(1);
		stop = true;
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	Activity activity = getActivity();
    	if(activity != null) {
    		// Pairs with the registration in onCreate.
    		activity.unregisterReceiver(geoDataReceiver);
    	}
    }
    
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	private void startShakeAnimation() {
		if(shakeStarted) {
			return;
		}
		shakeStarted = true;
		// left
		ImageView left_view = (ImageView) findViewById(R.id.i_img_left);
		// Rotates the left image up to 45 degrees counterclockwise about its bottom-left corner
		// and the right one 45 degrees clockwise about its bottom-right corner, each swinging back
		// and forth every 500 ms without end.
		RotateAnimation left_ani = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		left_ani.setRepeatCount(Animation.INFINITE);
		left_ani.setRepeatMode(Animation.REVERSE);
		left_ani.setDuration(500);
		left_view.startAnimation(left_ani);
		
		// right
		ImageView right_view = (ImageView) findViewById(R.id.i_img_right);
		RotateAnimation right_ani = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
		right_ani.setRepeatCount(Animation.INFINITE);
		right_ani.setRepeatMode(Animation.REVERSE);
		right_ani.setDuration(500);
		right_view.startAnimation(right_ani);
	}
	
	// (4)センサーの情報が変化した場合の処理
	// ここではシェイクを検知して友達検索をリクエストします。
	public void onSensorChanged(SensorEvent event) {
		// まず、今回のイベントが加速度センサーによるものかを判定します。
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// 前回の判定から0.1秒経過しているかどうかを判定します。
			long current = System.currentTimeMillis();
			long interval = current - lastTime;
			// Drops samples within 100 ms of the last measured one, so the interval used below is
			// always over 100 ms.
			if (interval <= 100){ return; }
			lastTime = current;
			// speedに全軸の加速度の合計を代入します。
			x = event.values[DATA_X];
			y = event.values[DATA_Y];
			z = event.values[DATA_Z];

			// Change in the sum of the three axes per millisecond, scaled by 10000. Sums moving
			// from 9.8 to 19.8 over 125 ms give 10/125*10000 = 800, which is not above the
			// threshold; the same change over 110 ms gives about 909 and starts a request.
			speed = Math.abs(x + y + z - lastX - lastY - lastZ)/interval * 10000;
			// speedが設定値を超えていたら、大きく揺れていると判定してリクエストします。
			if (speed > 800){
				requestShakeEvent();
			}
			// 最後に加速度の3軸データを保存して完了です。
			lastX = event.values[DATA_X];
			lastY = event.values[DATA_Y];
			lastZ = event.values[DATA_Z];
		}
	}
	
	private void requestShakeEvent() {
		// No new round starts while a search begun by the broadcast is still running, or without a
		// position to send.
		if(geoDataReceived) {
			return;
		}

		if(location == null) {
			return;
		}

		// 前回のリクエストから10秒経過していなければ無視する
		long current_time = System.currentTimeMillis();
		if((current_time - lastRequestTime) < REQUEST_INTERVAL) { 
			return;
		}
			
		lastRequestTime = current_time; // 現在時刻.
		// New id per request; the broadcast and both geo calls are matched by it. A new round
		// starts from geo/send with both search paths re-armed.
		geo_uuid = UUID.randomUUID().toString();
		retries = 0;
		stop = false;
		// Drops any message still queued from an earlier round, which would otherwise count toward
		// this round's retries; the first message then goes out at once.
		shake_wait_handler.removeMessages(1);
		shake_wait_handler.sendEmptyMessage(1);
	}

	// センサー精度変化イベントの処理
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.scr_n_sec_search_shake;
	}

	@Override
	protected void handleButtons(View v, int button_type) {
		switch(button_type) {
		default:
			break;
		}
	}
	

	@Override
	public void onLocationChanged(Location newLocation) {
		// A fix reporting 0 accuracy is ignored and does not count as a position.
		if(newLocation.getAccuracy() == 0) {
			return;
		}
		location = newLocation;
		// Shows latitude and longitude through DebugManager.
		DebugManager.showTextView(
			(TextView) findViewById(R.id.i_txt_location),
			"("+ location.getLatitude() + ", " + location.getLongitude() + ")"
		);
		// The first usable fix starts the animation, the visible sign that shakes can now be sent.
		startShakeAnimation();
	}
	
}
