/*
 * Drives the first screen's four switches and checks what the running service then does. It covers
 * calls, SMS, the screen-on receiver, battery alerts, stopping and restarting, and the overlay tap
 * and shake that silence speech. Each test builds a fresh AppHost. A switch is toggled through the
 * real view, which fires MainActivity's listener. Events come in as broadcasts, a faked call state
 * or sensor events. The looper is then idled, and the test inspects the last engine through
 * SpeakingTextToSpeech.
 */
package com.selnoria.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.selnoria.callannouncer.services.CallDetectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A GSM SMS-DELIVER from 5551234 whose 7-bit text is "Hi". */
    private static final byte[] PDU = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
            0x62, 0x21, (byte) 0x81, 0x00, 0x00, 0x00, 0x00, 0x02, (byte) 0xC8, 0x34};
    /**
     * The same action is sent as a broadcast and used to ask whether a receiver is still
     * registered.
     */
    private static final String SMS = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Broadcasts and receiver checks both go through the application context.
     */
    private final Application phone = RuntimeEnvironment.getApplication();
    private AppHost app;

    @Before
    public void start() {
        app = new AppHost();
    }

    /**
     * setChecked fires MainActivity's listener right away, so the service's mode changes before
     * this returns.
     */
    private void turn(int switchId, boolean on) {
        ((Switch) app.main.get().findViewById(switchId)).setChecked(on);
    }

    private void turnAllModesOn() {
        for (int switchId : new int[] {R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5})
            turn(switchId, true);
    }

    private void receive(Intent intent) {
        phone.sendBroadcast(intent);
        // Six seconds lets any delayed announcement run before the test looks at the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void receiveSms() {
        receive(new Intent(SMS).putExtra("pdus", new Object[] {PDU}));
    }

    private void receiveBatteryLevel(int level) {
        // Only a level extra is sent, which the battery check compares against the saved level,
        // "10" by default.
        receive(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    /** The service's overlay and the shown screen's window. */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.service.getSystemService(Context.WINDOW_SERVICE);
        // Lists every view added through the service's window manager, including the overlay it
        // adds.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void ringingCallIsAnnouncedByContactNameElseByNumber() {
        turn(R.id.switch2, true);
        app.ring(FakeContacts.NUMBER);
        SpeakingTextToSpeech first = SpeakingTextToSpeech.last();
        // "Person" is the default callermessagename that MainActivity pushes, and it follows the
        // name with no space in between.
        assertEquals("You got a call from " + FakeContacts.NAME + "Person", first.getLastSpokenText());

        app.ring("5559999");
        assertEquals("You got a call from 5559999Person", SpeakingTextToSpeech.last().getLastSpokenText());
        // Each announcement gets a new engine, and the previous engine is shut down.
        assertTrue(first.isShutdown());
    }

    @Test
    public void smsAnnouncesSenderAndItsTextOnlyWhenSet() {
        turn(R.id.switch3, true);
        receiveSms();
        // There is only one entry because readsms defaults to "0", so the message text is not
        // read.
        assertEquals(Arrays.asList("You got a message from " + FakeContacts.NAME), SpeakingTextToSpeech.last().getSpokenTextList());

        // sw8 sets readsms to "1" in the service, which adds a second utterance with the text.
        app.openSettings().get().sw8.setChecked(true);
        receiveSms();
        assertEquals(Arrays.asList("You got a message from " + FakeContacts.NAME, "Message is Hi"),
                SpeakingTextToSpeech.last().getSpokenTextList());
        receive(new Intent(SMS).putExtra("pdus", new Object[] {PDU, PDU}));
        // Two PDUs give "Hi" twice, joined with nothing between them.
        assertEquals("Message is HiHi", SpeakingTextToSpeech.last().getLastSpokenText());
    }

    @Test
    public void screenOnLightRegistersAndHandlesScreenOn() {
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        turn(R.id.switch4, true);
        // Turning on mode 3 registers a receiver for screen-on, and turning it off unregisters
        // that receiver again.
        assertTrue(shadowOf(phone).hasReceiverForIntent(screenOn));
        receive(screenOn);

        turn(R.id.switch4, false);
        assertFalse(shadowOf(phone).hasReceiverForIntent(screenOn));
    }

    @Test
    public void batteryAlertSpeaksOnlyAtTheSetLevel() {
        turn(R.id.switch5, true);
        receiveBatteryLevel(50);
        // A level of 50 does not match the default of 10, so no engine is ever created.
        assertNull(SpeakingTextToSpeech.last());
        receiveBatteryLevel(10);
        SpeakingTextToSpeech alert = SpeakingTextToSpeech.last();
        // The two spaces are part of the spoken text and must match exactly.
        assertEquals("Battery Notification Alert  Battery level is 10", alert.getLastSpokenText());
        receiveBatteryLevel(10);
        // A repeated report at the same level creates no new engine, so the alert is not spoken a
        // second time.
        assertSame(alert, SpeakingTextToSpeech.last());
    }

    @Test
    public void eachModeStopsAloneWhileTheOthersGoOn() {
        turnAllModesOn();

        // Stopping SMS alone leaves the screen-on receiver and the battery alert working.
        turn(R.id.switch3, false);
        receiveSms();
        assertNull(SpeakingTextToSpeech.last());
        assertTrue(shadowOf(phone).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        receiveBatteryLevel(10);
        assertEquals("Battery Notification Alert  Battery level is 10", SpeakingTextToSpeech.last().getLastSpokenText());

        turn(R.id.switch2, false);
        // With calls off, ringing adds no announcement, so the last text is still the battery
        // alert.
        app.ring(FakeContacts.NUMBER);
        assertEquals("Battery Notification Alert  Battery level is 10", SpeakingTextToSpeech.last().getLastSpokenText());
        turn(R.id.switch4, false);
        turn(R.id.switch5, false);
        assertFalse(shadowOf(phone).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        assertFalse(shadowOf(phone).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void startingAgainKeepsOneOverlayAndTheModesTheSwitchesControl() {
        turn(R.id.switch2, true);
        int windows = windows().size();
        // A second start command, as a relaunch would send, must not add the overlay again. The
        // calls switch must still control the service afterwards.
        app.host.withIntent(new Intent(phone, CallDetectService.class)).startCommand(0, 2);
        assertEquals(windows, windows().size());
        turn(R.id.switch2, false);
        app.ring(FakeContacts.NUMBER);
        assertNull(SpeakingTextToSpeech.last());
    }

    @Test
    public void leavingUnbindsAndTheDestroyedServiceLetsAllGo() {
        turnAllModesOn();
        app.main.pause().stop().destroy();
        // mServconn is read directly from the activity to prove that this exact connection was
        // unbound.
        assertTrue(shadowOf(phone).getUnboundServiceConnections().contains(app.main.get().mServconn));

        // Destroying the service removes the overlay and unregisters all three receivers, and a
        // ring afterwards announces nothing.
        app.host.destroy();
        assertTrue(windows().isEmpty());
        for (String action : new String[] {SMS, Intent.ACTION_SCREEN_ON, Intent.ACTION_BATTERY_CHANGED})
            assertFalse(shadowOf(phone).hasReceiverForIntent(new Intent(action)));
        app.ring(FakeContacts.NUMBER);
        assertNull(SpeakingTextToSpeech.last());
    }

    @Test
    public void tapOnTheOverlayStopsSpeechOnlyWhenSet() {
        // The overlay is taken to be the first view added through the service's window manager.
        View overlay = windows().get(0);
        turn(R.id.switch5, true);
        receiveBatteryLevel(10);

        // An outside touch stops nothing while tabtoslient is "0". sw1 sets it to "1", and the
        // same touch then stops the speech.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(SpeakingTextToSpeech.last().isStopped());
        app.openSettings().get().sw1.setChecked(true);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(SpeakingTextToSpeech.last().isStopped());
    }

    @Test
    public void shakeStopsSpeechOnlyWhenSet() {
        SensorManager sm = (SensorManager) phone.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        turn(R.id.switch5, true);
        receiveBatteryLevel(10);

        // A large reading on all three axes counts as a shake. The two events use different
        // timestamps (1, then 2), and sw7 sets shaketosilent before the second one.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30, 30, 30}).setTimestamp(1).build());
        assertFalse(SpeakingTextToSpeech.last().isStopped());
        app.openSettings().get().sw7.setChecked(true);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30, 30, 30}).setTimestamp(2).build());
        assertTrue(SpeakingTextToSpeech.last().isStopped());
    }
}
