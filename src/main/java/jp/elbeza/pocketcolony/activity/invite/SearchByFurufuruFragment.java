/*
 * Runs a shake-to-find-nearby-users screen. Accelerometer samples detect a shake, the device
 * location is sent under a fresh UUID, and a nearby-user lookup then either opens
 * SearchResultFragment through the host's ISceneChanger or shows a not-found dialog. A shake first
 * makes sure a usable Location is held, requesting provider updates on up to ten shakes, then
 * posts message 1 to mShakeWaitHandler. That handler calls FindFriendsThread.geoSend on its first
 * message and geoNear on its second, 5 s later, unless a local broadcast carrying the same UUID
 * arrives first and calls geoNear at once; mStop, guarded by the fragment's lock, lets at most one
 * of these two paths start the lookup per round. onResume resets the round and registers the
 * sensor, onPause unregisters sensor and location updates and drops pending messages, and dialog
 * results returning to onActivityResult either open location settings or reset the round.
 */
package jp.elbeza.pocketcolony.activity.invite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialogFrgment;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.findfriends.FindFriendsThread;
import jp.elbeza.pocketcolony.service.findfriends.GeoNearM;
import jp.elbeza.pocketcolony.service.findfriends.GeoSendM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * 端末を振って近くのユーザーを探す画面
 */
public class SearchByFurufuruFragment extends Fragment implements SensorEventListener, LocationListener {

    /** 画面遷移用のリスナー */
    private ISceneChanger mISceneChanger;

    /** センサーマネージャー */
    private SensorManager mSensorManager;
    /** 加速度センサー */
    private Sensor mAccelerormeterSensor;

    /** 振動中判定用 */
    private boolean mShakeStarted = false;
    /** 位置情報の受信済み判定 */
    private boolean mGeoDataReceived = false;
    /** 振っている腕の画像1 */
    private ImageView mLeftHadImageView;
    /** 振っている腕の画像2 */
    private ImageView mRightHandImageView;
    /** 検索処理の停止判定 */
    private boolean mStop = false;

    /**
     * UUID of the current round, issued in requestShakeEvent, sent with geoSend and geoNear and
     * compared with the broadcast extra; resetFurufuru keeps it, so it changes only on the next
     * accepted shake.
     */
    private String mGeoUuid = null;
    /** 試行回数 */
    private int mRetries = 0;
    /** ロケ情報の再試行カウント */
    private int retryCount = 0;
    /** ロケ情報 */
    private Location mLocation;
    /**
     * Obtained in onActivityCreated; onResume and onPause check it for null, while
     * requestLocationInfo assumes it is set.
     */
    private LocationManager mLocationManager;
    /** 最大試行 判定 */
    private static final int REQUEST_RETRY_COUNT = 2;
    /** 最短リクエスト間隔 */
    private static final long REQUEST_INTERVAL = 10 * 1000L;
    /**
     * Time of the last accepted shake request; resetFurufuru zeroes it, so the first shake of a
     * round always passes the 10 s check.
     */
    private long mLastRequestTime = 0;
    /** 検索完了時のリスナー */
    private PocketColonyListener mGeoSearchCompleteListener;

    /** 位置情報のインターバル */
    private static final long REQUEST_TIMEOUT = 5 * 1000L;

    /** 位置情報の設定画面へのリクエストコード */
    private static final int REQUEST_CODE_DISABLE_GPS = 100;

    /**
     * Request code of the dialog shown when geoSend fails; onActivityResult resets the round on
     * it.
     */
    private static final int REQUEST_CODE_GEO_SEND_FAILED = 200;

    /**
     * Request code of the not-found dialog; onActivityResult treats it like a failed geoSend.
     */
    private static final int REQUEST_CODE_FRIEND_NOT_FOUND = 300;

    /**
     * Extra key of the local broadcast; its value must equal mGeoUuid for mGeoDataReceiver to act.
     */
    public static final String BUNDLE_ARG_S_LOCATIONINFO = "ba_locationinfo";
    public static final String BROADCAST_SHAKE_RECEIVED = "broadcast_shake_received";

    /**
     * Values of the previous sample, all zero at first, compared with the current ones in
     * onSensorChanged.
     */
    private float mLastX, mLastY, mLastZ;
    private float mX, mY, mZ;

    private float mSpeed;

    /**
     * Time of the previous sample; zero at first, so the first event always passes the 100 ms
     * gate.
     */
    private long mLastTime;
    /**
     * Minimum scaled speed from onSensorChanged that counts as a shake.
     */
    private static final int SHAKE_THRESHOLD = 800; // 調節の余地アリ
    /**
     * Length of each swing of the arm animations; with reverse repeat a full back-and-forth takes
     * 1000 ms.
     */
    private static final long SHAKE_INTERVAL = 500; // 調節の余地アリ
    /**
     * Indices into SensorEvent.values for the three axes.
     */
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;

    private static final String TAG = SearchByFurufuruFragment.class.getSimpleName();

    /**
     * Scale from a 640-pixel design width to the real screen width, taken when the fragment object
     * is built; a 1080-pixel screen gives 1.6875.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.;

    public static SearchByFurufuruFragment newInstance() {
        SearchByFurufuruFragment fragment = new SearchByFurufuruFragment();

        return fragment;
    }

    /**
     * mISceneChanger is set only when the host implements ISceneChanger; otherwise it stays null
     * and a successful search opens nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ISceneChanger) {
            mISceneChanger = (ISceneChanger) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so broadcasts arrive for the whole fragment
        // lifetime, paused or not; the receiver's flags decide whether to act.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_SHAKE_RECEIVED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGeoDataReceiver, filter);

        final FragmentActivity activity = getActivity();
        // Completion listener used by both geoNear callers. onComplete moves to the UI thread
        // before touching fragments; a failed result, a null payload or an empty GeoNearM.data
        // shows the not-found dialog with REQUEST_CODE_FRIEND_NOT_FOUND, which onActivityResult
        // handles with resetFurufuru.
        mGeoSearchCompleteListener = new PocketColonyListener(activity, false) {

            @Override
            protected void onComplete(JsonResultModel result, Object is) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Fragment targetFragment = SearchByFurufuruFragment.this;
                        if (result.isSuccess() == false || is == null) {
                            // 通信エラー時は「見つかりませんでした」を表示
                            NotificationDialogFrgment.showMe(fragmentManager, targetFragment, REQUEST_CODE_FRIEND_NOT_FOUND, R.string.m_search_user_not_found, 1);
                            return;
                        }

                        // 該当ユーザーなしの場合は、「見つかりませんでした」ダイアログを表示。
                        GeoNearM geoNearM = (GeoNearM) is;
                        if (geoNearM.data.isEmpty()) {
                            NotificationDialogFrgment.showMe(fragmentManager, targetFragment, REQUEST_CODE_FRIEND_NOT_FOUND, R.string.m_search_user_not_found, 1);
                            return;
                        }

                        // 該当ユーザーあり。結果画面表示
                        Fragment fragment = SearchResultFragment.newInstance(geoNearM.data);
                        // Without a scene changer the result fragment is built but never shown.
                        if (mISceneChanger != null) {
                            mISceneChanger.changeScene(fragment);
                        }

                    }
                });

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGeoDataReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_by_furufuru, container, false);
        // Sizes are set before the view is returned, scaled by mFactorSW.
        fitLayout(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLeftHadImageView = (ImageView) view.findViewById(R.id.i_img_left);
        mRightHandImageView = (ImageView) view.findViewById(R.id.i_img_right);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an accelerometer mAccelerormeterSensor is null, onResume registers no listener
        // and no shake can start a search.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mAccelerormeterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Needs the arm image views found in onViewCreated, which runs before this callback.
        startShakeAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Confirming the location dialog opens settings; both search-ending dialogs reset the
            // round so the next shake starts over.
            case REQUEST_CODE_DISABLE_GPS:
                if (resultCode == Activity.RESULT_OK) {
                    moveToGpsSetting();
                }
                break;

            case REQUEST_CODE_FRIEND_NOT_FOUND:
            case REQUEST_CODE_GEO_SEND_FAILED:
                resetFurufuru();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the providers and directly by requestLocationInfo with the last known location. A
     * reading with accuracy exactly 0 is dropped and the previous mLocation kept.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location.getAccuracy() == 0.0f) {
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Takes a sample at most every 100 ms. Speed is the absolute change of the axis sum over the
     * gap, times 10000: a 200 ms gap with a sum change of 20 gives 20 / 200 * 10000 = 1000, above
     * 800, so requestShakeEvent runs. Using the sum, equal and opposite changes on two axes
     * cancel.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        long currentTime = System.currentTimeMillis();
        long gabOfTime = (currentTime - mLastTime);
        if (gabOfTime > 100) {
            mLastTime = currentTime;

            mX = event.values[DATA_X];
            mY = event.values[DATA_Y];
            mZ = event.values[DATA_Z];

            mSpeed = Math.abs(mX + mY + mZ - mLastX - mLastY - mLastZ) / gabOfTime * 10000;

            if (mSpeed > SHAKE_THRESHOLD) {
                requestShakeEvent();
            }

            // Updated after the check, so the next sample compares against this one.
            mLastX = event.values[DATA_X];
            mLastY = event.values[DATA_Y];
            mLastZ = event.values[DATA_Z];
        }
    }

    /**
     * 振っている腕のアニメーションを実行する
     */
    private void startShakeAnimation() {

        // Keeps repeated calls from restarting the animations; resetFurufuru clears the flag, but
        // only onActivityCreated calls this method.
        if (mShakeStarted == true) return;

        mShakeStarted = true;

        // The left arm turns 0 to -45 degrees about its bottom-left corner, the right arm 0 to +45
        // about its bottom-right; a repeat count of -1 is Animation.INFINITE and REVERSE swings
        // each back.
        RotateAnimation ra1 = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        ra1.setRepeatCount(-1);
        ra1.setRepeatMode(Animation.REVERSE);
        ra1.setDuration(SHAKE_INTERVAL);
        mLeftHadImageView.startAnimation(ra1);

        RotateAnimation ra2 = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        ra2.setRepeatCount(-1);
        ra2.setRepeatMode(Animation.REVERSE);
        ra2.setDuration(SHAKE_INTERVAL);
        mRightHandImageView.startAnimation(ra2);

    }

    /**
     * リクエスト用のUUIDを発行し、位置情報の送信を開始する
     */
    private void requestShakeEvent() {
        if(mGeoDataReceived == true){
            // 受信済みなら何もしない
            return;
        }

        // A location is usable only when non-null with both longitude and latitude non-zero, so a
        // reading exactly on either zero line counts as missing.
        if (mLocation != null && mLocation.getLongitude() != 0 && mLocation.getLatitude() != 0) {
            long current = System.currentTimeMillis();
            // With a shake accepted at 0 s, one at 9.9 s is dropped and one at 10 s is accepted.
            if (current - mLastRequestTime < REQUEST_INTERVAL) {
                // 振っている時は毎回呼ばれるので、連打防止の為10秒以内のリクエストは無視。
                return;
            }
            mLastRequestTime = current;

            // A new UUID per accepted shake, so broadcasts carrying an earlier round's UUID fail
            // the match in mGeoDataReceiver.
            mGeoUuid = UUID.randomUUID().toString();
            // Removing message 1 first drops any 5 s wait left from an earlier send; mRetries is
            // not reset here, so if a previous chain already counted one message this one goes
            // straight to geoNear.
            mShakeWaitHandler.removeMessages(1);
            mShakeWaitHandler.sendEmptyMessage(1);

        } else {

            // Each shake without a usable location requests one, up to 10 times; even when a
            // last-known location is found this shake returns, and a later shake sends it. After
            // 10 attempts every shake shows the location-unavailable dialog, whose confirmation
            // leads to moveToGpsSetting.
            if (retryCount < 10) {
                retryCount++;
                requestLocationInfo();

            } else {
                NotificationDialogFrgment.showMe(getFragmentManager(), this, REQUEST_CODE_DISABLE_GPS, R.string.m_search_location_not_available, 1);
            }
        }
    }

    /**
     * Registers this fragment on each enabled provider with at least 5 s and 50 m between updates,
     * then feeds the best provider's last known location through onLocationChanged. Returns true
     * only when such a location exists; requestShakeEvent ignores the result. A missing permission
     * raises SecurityException, which is swallowed and leaves mLocation unchanged.
     */
    private boolean requestLocationInfo() {
        try {
            boolean providerGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean providerNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (providerGps == true) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_TIMEOUT, 50.0f, this);
            }
            if (providerNetwork == true) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_TIMEOUT, 50.0f, this);
            }
            String bestProvider = mLocationManager.getBestProvider(new Criteria(), false);
            Location location = mLocationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                onLocationChanged(location);
                return true;
            }

        } catch (SecurityException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * At 1080 pixels wide the arm images become 411 by 459 and 411 by 465 pixels, the top position
     * 168, the text margins 33 and 84, and the text size 43 px, each truncated to int.
     */
    private void fitLayout(View view) {
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_huru), -100000, (int) (mFactorSW * 100.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_left), (int) (mFactorSW * 244), (int) (mFactorSW * 272));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_right), (int) (mFactorSW * 244), (int) (mFactorSW * 276));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_huru_desc), -100000, (int)(mFactorSW*20.),-100000, (int)(mFactorSW*50.));
        ((TextView) view.findViewById(R.id.i_txt_huru_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*26.));
    }

    /**
     * リクエスト結果を処理するためのやつ
     */
    private BroadcastReceiver mGeoDataReceiver = new BroadcastReceiver() {
        // Local broadcasts arrive on the main thread. The locked block also ends the round for the
        // handler: once mStop is true, a handler message reaching geoNear returns without a second
        // lookup.
        @Override
        public void onReceive(Context context, Intent intent) {

            synchronized (SearchByFurufuruFragment.this) {
                if (mStop == true) return;
                // mStop is set only when the intent carries the UUID of the latest shake, so a
                // broadcast that does not match leaves this round running.
                if (null == intent || mGeoUuid == null
                        || !mGeoUuid.equals(intent.getStringExtra(BUNDLE_ARG_S_LOCATIONINFO))) return;
                mStop = true;
            }

            if(null == intent) return;
            // Once set, mGeoDataReceived also makes requestShakeEvent ignore shakes until
            // resetFurufuru.
            if (mGeoDataReceived == true) return;

            final String locationinfo = intent.getStringExtra(BUNDLE_ARG_S_LOCATIONINFO);
            if (locationinfo != null && mGeoUuid != null && mLocation != null) {


                if (mGeoUuid.equals(locationinfo) == true) {

                    mGeoDataReceived = true;

                    if (mShakeWaitHandler != null) {
                        // Cancels the pending 5 s wait, so the handler sends nothing more this
                        // round.
                        mShakeWaitHandler.removeMessages(1);
                    }

                    FindFriendsThread.geoNear(
                            mGeoUuid,
                            mLocation.getLongitude(),
                            mLocation.getLatitude(),
                            mGeoSearchCompleteListener);

                }
            }
        }
    };

    /**
     * 該当するユーザーがいなかった場合に、タイムアウトするためのHandler
     */
    private Handler mShakeWaitHandler = new Handler() {
        // Each message is one step of the round: the first, mRetries 1, calls geoSend, whose
        // success posts the next message 5 s later; the second, mRetries 2, ends the round under
        // the lock and calls geoNear unless the receiver already did. requestShakeEvent sets
        // mLocation and mGeoUuid before the first message.
        @Override
        public void handleMessage(Message msg) {
            mRetries++;
            if (mRetries >= REQUEST_RETRY_COUNT) {
                synchronized (SearchByFurufuruFragment.this) {
                    if (mStop == true) return;
                    mStop = true;
                }

                FindFriendsThread.geoNear(
                        mGeoUuid,
                        mLocation.getLongitude(),
                        mLocation.getLatitude(),
                        mGeoSearchCompleteListener);
                return;
            }

            // The activity is read when the message is handled and captured for the callback's hop
            // to the UI thread.
            final FragmentActivity activity = getActivity();
            int mid = PocketColonyDirector.getInstance().getMyMid();
            FindFriendsThread.geoSend(
                    mid,
                    mGeoUuid,
                    mLocation.getLongitude(),
                    mLocation.getLatitude(),
                    new PocketColonyListener(activity, false) {
                        @Override
                        protected void onComplete(JsonResultModel result, Object is) {
                            DebugManager.printLog("mGeoUuid : " + mGeoUuid + ", mLocation.getLongitude():" + mLocation.getLongitude() + ", mLocation.getLatitude() : " + mLocation.getLatitude());
                            // A failed send posts no further message, ending the chain, and shows
                            // the dialog whose result resets the round.
                            if (result.isSuccess() == false) {
                                // 通信エラーのハンドリング
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        NotificationDialogFrgment.showMe(fragmentManager, SearchByFurufuruFragment.this, REQUEST_CODE_GEO_SEND_FAILED, R.string.m_search_user_not_found, 1);
                                    }
                                });
                                return;
                            }
                            GeoSendM geoSendM = (GeoSendM) is;
                            // Schedules the second step; onPause and the receiver both remove it.
                            mShakeWaitHandler.sendEmptyMessageDelayed(1,5*1000L);
                        }
                    });
        }
    };


    /**
     * 位置情報の設定画面へ遷移する。
     */
    private void moveToGpsSetting() {
        // With retryCount above 1, accepting the dialog first leaves this screen; the location
        // settings screen opens either way.
        if(retryCount > 1 ) {
            getActivity().onBackPressed();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a settings activity an error dialog is shown with request code 0, which
            // onActivityResult does not handle.
            e.printStackTrace();
            NotificationDialogFrgment.showMe(getFragmentManager(), this, 0, R.string.l_error, 1);
        }
    }

    /**
     * Starts a fresh round by clearing the received and stop flags, both retry counters and the
     * throttle time. mGeoUuid and mLocation are kept, so with a known location the next shake
     * sends at once.
     */
    private void resetFurufuru() {
        mShakeStarted = false;
        mGeoDataReceived = false;
        mRetries = 0;
        mLastRequestTime = 0;
        mStop = false;
        retryCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts a new round, including a return from the settings screen.
        resetFurufuru();

        if (mAccelerormeterSensor != null) {
            mSensorManager.registerListener(this, mAccelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
        }


        // Only warns when both providers are off; location is requested lazily by shakes through
        // requestLocationInfo.
        if (mLocationManager != null) {
            try {
                boolean providerGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean providerNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // The sensor is already registered, so shakes still reach requestShakeEvent and
                // count location attempts while this dialog is up.
                if (providerGps == false && providerNetwork == false) {
                    NotificationDialogFrgment.showMe(getFragmentManager(), this, REQUEST_CODE_DISABLE_GPS, R.string.m_search_gps_not_on_go_to_setting, 1);
                    return;
                }

            } catch (SecurityException e) {
                // Permission無し、程度
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mSensorManager != null) {
                // Removing updates undoes requestLocationInfo's registrations; after resume a
                // shake must request them again.
                mSensorManager.unregisterListener(this);
            }
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops a pending geoSend or 5 s wait; as onResume resets the round, a paused round is
        // never continued.
        mShakeWaitHandler.removeMessages(1);

    }
}
