package com.selnoria.callannouncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.selnoria.callannouncer.services.CallDetectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Plays the host's part, which Robolectric does not: a phone with contacts and an accelerometer
 * that runs the CallDetectService MainActivity starts and hands its binder to every bindService.
 */
class AppHost {
    final ServiceController<CallDetectService> host = Robolectric.buildService(CallDetectService.class).create();
    final CallDetectService service = host.get();
    final ActivityController<MainActivity> main;

    AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CallDetectService.class), service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).create();
        // As on a phone the started service gets its start command before the binding connects.
        host.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        main.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call from the number rings, and the announcement's delay passes. */
    void ring(String number) {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the settings row and opens the screen it starts. */
    ActivityController<SettingSecondActivity> openSettings() {
        main.get().findViewById(R.id.settings).performClick();
        ActivityController<SettingSecondActivity> settings = Robolectric.buildActivity(
                SettingSecondActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }
}
