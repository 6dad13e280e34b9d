package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.place.LocationClient;
import app.place.LocationConfig;
import app.place.LocationListener2;
import app.place.PlaceRecord;
import app.wifi.LocationManagerHolder;
import app.wifi.WifiScanner;

import com.baidu.location.f_2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.jalvovia.TimestampStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The location service as LocationClient binds it. Cell and Wi-Fi data never come in here: the names of the
 * system services CellLocator and WifiScanner ask for are hidden strings.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<f_2> service;
    private LocationClient client = null;
    private HandlerThread replyThread = null;

    @Before
    public void startService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(f_2.class).create();
        idleService();
    }

    @After
    public void stopService() {
        if (client != null) {
            client.stop();
        }
        if (replyThread != null) {
            replyThread.quit();
        }
        service.destroy();
        idleService();
    }

    private static void idleService() {
        shadowOf(BackgroundThreadHolder.getThread().getLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(25, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing came");
    }

    private IBinder binder() {
        IBinder binder = service.get().onBind(new Intent(app, f_2.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, f_2.class), binder);
        return binder;
    }

    /** What LQAPI.GetLocation does: the records reaching its listener */
    private BlockingQueue<PlaceRecord> getLocation() {
        binder();
        BlockingQueue<PlaceRecord> records = new LinkedBlockingQueue<>();
        client = new LocationClient(app);
        LocationConfig config = new LocationConfig();
        config.setMode(LocationConfig.OptionMode.DEFAULT);
        config.setCoordinateType(0);
        config.setOpenGps(true);
        config.setNeedAddress(false);
        config.setLocationNotify(true);
        config.setUseLastLocation(true);
        config.setUpdateOptions(3000, 1, 1);
        client.setOptions(config);
        client.start();
        assertEquals(1, client.requestLocation()); // not bound yet: the binding itself asks for a location
        client.registerListener(new LocationListener2() {
            @Override
            public void onStateChanged(PlaceRecord info) {
                records.add(info);
            }

            @Override
            public void onData(String result, int code) {
            }
        });
        return records;
    }

    private static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setSpeed(10.0F);
        location.setTime(time);
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time)); // the manager drops fixes under 1 s apart
        return location;
    }

    private void simulate(Location location) {
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        idleService();
    }

    @Test
    public void oneShotLocationWithoutDataAnswersNoData() throws Exception {
        BlockingQueue<PlaceRecord> records = getLocation();
        PlaceRecord record = next(records);
        assertEquals(62, record.getType());
        assertEquals("0", record.getTitle()); // the coordinate type the client asked for
        assertEquals(Double.MIN_VALUE, record.getLatitude(), 0.0);

        client.stop();
        client.start(); // queued behind the stop: the client binds again and answers again
        assertEquals(62, next(records).getType());
    }

    @Test
    public void networkRequestWithGpsFixStopsAtTheHiddenHttpMethod() throws Exception {
        LocationManagerHolder.getManager().setActive(true);
        simulate(fix(39.9, System.currentTimeMillis()));
        // the request is built from the fix and posted to the location server, but its HTTP method is a hidden
        // string, so each try fails before it connects and the client hears of a failed request
        assertEquals(63, next(getLocation()).getType());
    }

    /** The replies to a client that speaks the service's Messenger protocol itself */
    private Messenger replyTo(BlockingQueue<Message> replies) {
        replyThread = new HandlerThread("client");
        replyThread.start();
        return new Messenger(new Handler(replyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
    }

    private static PlaceRecord record(Message msg) {
        assertEquals(21, msg.what);
        msg.getData().setClassLoader(PlaceRecord.class.getClassLoader());
        return msg.getData().getParcelable(""); // every key is hidden, so the record stands under ""
    }

    @Test
    public void messengerProtocol() throws Exception {
        Messenger service = new Messenger(binder());
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        Messenger replyTo = replyTo(replies);
        int[][] exchanges = {{11, 13}, {11, 14}, {22, 27}, {406, 406}, {12, -1}, {11, 13}};
        for (int[] exchange : exchanges) {
            Message msg = Message.obtain(null, exchange[0]);
            msg.replyTo = replyTo;
            service.send(msg);
            if (exchange[1] < 0) {
                continue;
            }
            Message reply = next(replies);
            assertEquals(exchange[1], reply.what);
            if (reply.what == 27) {
                assertEquals(62, record(next(replies)).getType());
            } else if (reply.what == 406) {
                // not on Wi-Fi: the look-up answers -1
                assertEquals(-1, reply.getData().getInt(""));
            }
        }
        // an update from a client whose process changed lets the next record past the distance filter
        LocationSession.tracking = false;
        Message update = Message.obtain(null, 15);
        update.replyTo = replyTo;
        service.send(update);
        await(() -> LocationSession.tracking);
        // a flush drops the cell and scan the last request cached
        assertNotNull(LocationRouter.getInstance().cellCache);
        service.send(Message.obtain(null, 41));
        await(() -> LocationRouter.getInstance().cellCache == null);
    }

    @Test
    public void appKeyAuthorisationStopsForWantOfNetwork() throws Exception {
        Field instance = AuthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(AuthManager.getInstance().isAuthorized());
        AuthManager.getInstance().requestAuth(service.get());
        // the connectivity service's name is hidden, so the client finds no network and the outcome is -1
        await(() -> !AuthManager.getInstance().isAuthorized());
        // a network location then reaches the clients as a record of an app key not authorised
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        Message register = Message.obtain(null, 11);
        register.replyTo = replyTo(replies);
        new Messenger(binder()).send(register);
        assertEquals(13, next(replies).what);
        PlaceRecord network = new PlaceRecord();
        network.setType(161);
        ClientRegistry.getInstance().dispatchLocation(network);
        assertEquals(27, next(replies).what);
        assertEquals(505, record(next(replies)).getType());
    }

    @Test
    public void offlineDataUpdateIsCheckedOnWifiAndRecorded() throws Exception {
        // the system service name is a hidden string, empty here: the test puts the connectivity service under it
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowContextImpl context = Shadow.extract(((ContextWrapper) service.get()).getBaseContext());
        context.setSystemService("", connectivity);
        OfflineDataUpdater.getInstance().scheduleUpdate();
        assertEquals(0L, TimestampStore.getInstance().getLastTime());
        shadowOf(BackgroundThreadHolder.getThread().getLooper()).idleFor(Duration.ofSeconds(11));
        // the check asks the update server; the request fails at its hidden HTTP method, and the check is recorded
        await(() -> TimestampStore.getInstance().getLastTime() > 0L);
    }

    @Test
    public void sampleCollectionStopsAtTheEmptyCell() throws Exception {
        LocationManagerHolder.getManager().setActive(true);
        Location fix = fix(39.9, System.currentTimeMillis());
        simulate(fix);
        assertEquals(fix.getLatitude(), LocationState.getLocation().getLatitude(), 0.0);
        WifiScanner.lastScanTime = 0;
        app.sendBroadcast(new Intent("")); // scan results, under their hidden action
        await(() -> WifiScanner.lastScanTime > 0);
        // the sample pairs the fix with the cell, which is empty here, so nothing is queued
        assertNull(LocationCache2.pollAny());
    }

    @Test
    public void trajectoryIsRecordedUntilItsUploadCheck() throws Exception {
        LocationManagerHolder.getManager().setActive(true);
        LocationCollector2 collector = LocationCollector2.getInstance();
        long now = System.currentTimeMillis();
        Location first = fix(39.9, now);
        simulate(first);
        await(() -> collector.lastLocation != null && collector.lastLocation.getLatitude() == first.getLatitude());
        Location second = fix(39.9001, now + 1000);
        simulate(second);
        await(() -> collector.lastLocation.getLatitude() == second.getLatitude());
        // 33 m in the next second at 10 m/s: about 47 m/s², over the limit of 3
        Location third = fix(39.9004, now + 2000);
        simulate(third);
        await(() -> collector.lastLocation.getLatitude() == third.getLatitude());
        assertTrue(ReflectionHelpers.<Float>getField(collector, "maxAcceleration") > 3.0F);
        // after 15 s the track is due: it goes on only when the app's process is in the foreground, which the
        // hidden name of the activity service keeps from being known, so the track is dropped
        collector.startTime -= 16000;
        simulate(fix(39.9005, now + 3000));
        await(() -> collector.lastLocation == null && collector.startTime == 0L);
    }
}
