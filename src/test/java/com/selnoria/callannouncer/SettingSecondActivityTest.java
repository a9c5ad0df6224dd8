/*
 * Opens the settings screen on top of a fresh AppHost and checks how each control feeds the bound
 * service. It covers the first-run defaults and the forwarding of switches and seek bars as
 * strings. It also covers the speed, pitch, battery and message dialogs, the voice test, saving
 * all settings on leave, unbinding, and the interstitial. Results are read from the service's
 * fields or from the engine behind the next announcement.
 */
package com.selnoria.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.selnoria.callannouncer.services.CallDetectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingSecondActivityTest {
    private AppHost app;
    private CallDetectService service;
    private ActivityController<SettingSecondActivity> controller;
    private SettingSecondActivity screen;

    @Before
    public void open() {
        app = new AppHost();
        service = app.service;
        controller = app.openSettings();
        screen = controller.get();
    }

    /**
     * Turns on mode 4 from the main screen and broadcasts a level. It idles two seconds so that
     * the alert is spoken, then returns the engine used.
     */
    private SpeakingTextToSpeech announceBattery(int level) {
        ((Switch) app.main.get().findViewById(R.id.switch5)).setChecked(true);
        screen.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SpeakingTextToSpeech.last();
    }

    @Test
    public void opensWithFirstRunDefaults() {
        // These match the defaults MainActivity reads: both volumes are "20" and every on/off
        // setting is "0".
        assertEquals(20, screen.sek1.getProgress());
        assertEquals(20, screen.sek2.getProgress());
        assertFalse(screen.sw1.isChecked() || screen.sw7.isChecked() || screen.sw8.isChecked() || screen.sw9.isChecked());
    }

    @Test
    public void eachSwitchAndSeekBarReachesTheService() {
        screen.sw1.setChecked(true);
        screen.sw7.setChecked(true);
        screen.sw8.setChecked(true);
        screen.sw9.setChecked(true);
        screen.sek1.setProgress(42);
        screen.sek2.setProgress(7);
        // On becomes "1" and off becomes "0". Seek bar progress arrives as its decimal string, so
        // 42 becomes "42".
        assertEquals("1", service.tabtoslient);
        assertEquals("1", service.shaketosilent);
        assertEquals("1", service.readsms);
        assertEquals("1", service.readeventcontent);
        assertEquals("42", service.volume1);
        assertEquals("7", service.volume2);
        screen.sw8.setChecked(false);
        assertEquals("0", service.readsms);
    }

    @Test
    public void speedAndPitchDialogsShowTheCurrentValueAndHandTheChoiceOn() {
        screen.speedclick(null);
        // checkBox3 marks the current value "1" when the dialog opens, and choosing linear4 moves
        // the mark to checkBox4.
        assertTrue(screen.checkBox3.isChecked());
        screen.linear4.performClick();
        assertTrue(screen.checkBox4.isChecked() && !screen.checkBox3.isChecked());
        screen.pitchclick(null);
        assertTrue(screen.checkBox3.isChecked());
        screen.linear1.performClick();
        assertEquals("1.5", service.speed);
        assertEquals("0.3", service.pitch);

        SpeakingTextToSpeech tts = announceBattery(10);
        // The service parses "1.5" and "0.3" into the rate and pitch it gives each new engine.
        assertEquals(1.5f, tts.speechRate, 0);
        assertEquals(0.3f, tts.pitch, 0);
        screen.speedclick(null);
        // Reopening the speed dialog marks the stored "1.5" on checkBox4.
        assertTrue(screen.checkBox4.isChecked());
    }

    @Test
    public void messageAfterCallIsSavedOrCleared() {
        ((Switch) app.main.get().findViewById(R.id.switch2)).setChecked(true);
        screen.messageaftercallclick(null);
        screen.edittext.setText(", please answer");
        screen.button2.performClick();
        app.ring(FakeContacts.NUMBER);
        // The saved text is appended straight after the contact name, so its leading comma and
        // space are what separate them.
        assertEquals("You got a call from Alice, please answer", SpeakingTextToSpeech.last().getLastSpokenText());

        screen.messageaftercallclick(null);
        screen.button3.performClick();
        // button3 clears the message to an empty string rather than restoring "Person".
        assertEquals("", service.callermessagename);
    }

    @Test
    public void batteryDialogOffersFiveLevelsAndHandsTheChoiceOn() {
        screen.bateryclick(null);
        // checkBox4 matches the default level "10", which sits fourth in the 25/20/15/10/5 list.
        assertTrue(screen.checkBox4.isChecked());
        int[] labels = {R.id.text2, R.id.text3, R.id.textView17, R.id.textView18, R.id.textView19};
        String[] levels = {"25%", "20%", "15%", "10%", "5%"};
        for (int i = 0; i < labels.length; i++)
            assertEquals(levels[i], ((TextView) screen.alertDialog.findViewById(labels[i])).getText().toString());
        screen.linear2.performClick();
        // linear2 stores "20", and the level is stored without the percent sign, as the alert at
        // 20 then confirms.
        assertEquals("20", service.batery);
        assertEquals("Battery Notification Alert  Battery level is 20", announceBattery(20).getLastSpokenText());
    }

    @Test
    public void testVoiceSetsTheVolumeAndSpeaks() {
        screen.sek1.setProgress(60);
        screen.testvoiceclick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AudioManager am = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // A seek bar progress of 60 is expected to leave STREAM_MUSIC at 10. The 500 ms idle gives
        // the test speech time to start.
        assertEquals(10, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Testing Voice for Application. Again Testing Voice for Application ",
                SpeakingTextToSpeech.last().getLastSpokenText());
    }

    @Test
    public void leavingSavesAllSettingsUnbindsAndShowsTheInterstitial() {
        screen.sw7.setChecked(true);
        screen.sek2.setProgress(33);
        screen.speedclick(null);
        screen.linear5.performClick();
        controller.pause().stop();
        SharedPreferences pref = screen.getSharedPreferences("callanouncer", 0);
        // Ten keys are saved, the same ten MainActivity reads. linear5 in the speed dialog stores
        // "2.0".
        assertEquals(10, pref.getAll().size());
        assertEquals("2.0", pref.getString("speed", null));

        controller.destroy();
        // Leaving unbinds this screen's own connection, just as MainActivity does.
        assertTrue(shadowOf(screen.getApplication()).getUnboundServiceConnections().contains(screen.mServconn));
        PublisherInterstitialAd ad = ReflectionHelpers.getField(screen, "interstitialAd");
        assertTrue(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the onAdLoaded that loadAd posted, and loaded turns false only through
        // show(), so the ad was shown.
        assertFalse(ad.isLoaded());

        SettingSecondActivity reopened = app.openSettings().get();
        // The new screen restores every control from the saved preferences.
        assertTrue(reopened.sw7.isChecked());
        assertFalse(reopened.sw1.isChecked());
        assertEquals(33, reopened.sek2.getProgress());
        assertEquals("2.0", reopened.speed);
    }
}
