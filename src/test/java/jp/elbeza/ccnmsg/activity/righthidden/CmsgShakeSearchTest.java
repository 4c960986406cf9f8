package jp.elbeza.ccnmsg.activity.righthidden;

import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;

import jp.elbeza.ccnmsg.activity.main.MainScreenWithPager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

/** The messenger's shake search: with the location known, a shake sends it (geo/send) and then searches near it. */
@RunWith(RobolectricTestRunner.class)
public class CmsgShakeSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        ScreenHarness.messengerSignedIn();
        server = ScreenHarness.server(tmp.getRoot()).serve(Paths.get("src/test/resources/cmsgfriends"))
                .serve(Paths.get("src/test/resources/shake"));
    }

    @After
    public void tearDown() {
        server.stop();
        PocketColonyDirector.getInstance().setStartUpAuth(null);
    }

    @Test
    public void shakeSendsTheFixAndSearchesNearIt() throws Exception {
        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        MainScreenWithPager main = Robolectric.buildActivity(MainScreenWithPager.class).setup().get();
        main.findViewById(R.id.i_btn_recommend).performClick();
        ScreenHarness.waitFor(() -> main.findViewById(R.id.search_by_huruhuru_button) != null, 10000);
        main.findViewById(R.id.search_by_huruhuru_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the screen's own LocationManager (one per context)
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(10);
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // a still sample, then one 300 apart 150 ms later (real time, as onSensorChanged times them): a shake
        for (float v : new float[] {0, 100}) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {v, v, v}).build());
        }
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/friends/geo/send "), 10000);
        // geo/near follows the send's reply after the wait for the other phone's broadcast (5 s on the looper's clock)
        long end = System.currentTimeMillis() + 10000;
        while (!server.requests().contains("/rpc/friends/geo/near ") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        String log = server.requests();
        // the fix's longitude as x, latitude as y: sent first, then searched near
        assertTrue(log, log.matches("(?s).*POST /rpc/friends/geo/send [^\\n]*&x=139\\.76&y=35\\.68\\n"
                + ".*POST /rpc/friends/geo/near [^\\n]*&x=139\\.76&y=35\\.68\\n.*"));
    }
}
