/*
 * Lets the user set how the call announcer speaks and reacts, and keeps a bound CallDetectService
 * in step with those choices. Switches, seek bars and the rows of the pop-up dialogs that
 * dialogadapter builds each rewrite one String field and then call changesdone(). The ten fields
 * are the state that these listeners, onPause and the service call share, so a new setting must be
 * added to the load, the defaults, onPause and the modifychanges argument list together. A banner
 * ad loads in onCreate, and an interstitial is requested in onDestroy.
 */
package com.selnoria.callannouncer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.selnoria.callannouncer.services.CallDetectService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Settings screen for the call announcer. Every setting is kept as a String, loaded from the
 * "callanouncer" preferences in onCreate, pushed to the bound CallDetectService through
 * changesdone(), and written back in onPause.
 */
public class SettingSecondActivity extends AppCompatActivity {


    /**
     * Built anew in InterstitialAdmob, which only onDestroy calls, so it is null before then.
     */
    private PublisherInterstitialAd interstitialAd;

    /**
     * Rows and check boxes of the choice dialog inflated most recently; dialogadapter reassigns
     * them each time it opens one, and unchkothers acts on whichever set is current.
     */
    LinearLayout linear1, linear2, linear3, linear4, linear5;
    /**
     * Holds the dialog that dialogadapter showed last; the message dialog's buttons dismiss it
     * through this field.
     */
    AlertDialog alertDialog;
    Button button2, button3;
    EditText edittext;
    Switch sw1, sw7, sw8, sw9;
    SeekBar sek1, sek2;
    /**
     * Toggle fields hold "1" or "0", speed and pitch hold decimal text for Float.parseFloat, the
     * volumes hold seek bar progress as integer text, and batery holds one of the percentages
     * offered in its dialog.
     */
    String speed, pitch, volume1, volume2, callermessagename, tabtoslient, shaketosilent, readsms, readeventcontent, batery;
    /**
     * Set in onServiceConnected and null until then, which is what changesdone tests before
     * calling the service.
     */
    private CallDetectService mCallDetectService;
    /**
     * Result of bindService: true means only that the bind request was accepted, while mBound
     * tracks whether the connection is actually up.
     */
    boolean mServiceConnected = false;
    boolean mBound = false;
    CheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_second);


        // Requests a banner for the view in this layout; no listener is attached to it.
        AdView mAdView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Mode 0 is MODE_PRIVATE. The file name must match the one onPause writes to, or saved
        // settings are never read back.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("callanouncer", 0);
        // A missing key yields null; only speed is tested below to decide whether defaults are
        // needed.
        speed = pref.getString("speed", null);
        pitch = pref.getString("pitch", null);
        volume1 = pref.getString("volume1", null);
        volume2 = pref.getString("volume2", null);
        callermessagename = pref.getString("callermessagename", null);
        tabtoslient = pref.getString("tabtoslient", null);
        shaketosilent = pref.getString("shaketosilent", null);
        readsms = pref.getString("readsms", null);
        readeventcontent = pref.getString("readeventcontent", null);
        batery = pref.getString("batery", null);

        // "speed" stands for the whole set. onPause always writes all ten keys together, so when
        // it is missing this is treated as a first run and every field gets its default.
        if (speed == null) {
            // Defaults: normal rate 1 for speed and pitch, 20 on both volume seek bars, every
            // toggle off, message text "Person" and batery "10", which matches the fourth row of
            // the battery dialog.
            speed = "1";
            pitch = "1";
            volume1 = "20";
            volume2 = "20";
            callermessagename = "Person";
            tabtoslient = "0";
            shaketosilent = "0";
            readsms = "0";
            readeventcontent = "0";
            batery = "10";
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The floating button only shows a snackbar whose action has no listener.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Checked maps to "1" and unchecked to "0": sw1 drives tabtoslient, sw7 shaketosilent, sw8
        // readsms and sw9 readeventcontent, and each change pushes the whole set.
        sw1 = (Switch) findViewById(R.id.switch1);
        sw7 = (Switch) findViewById(R.id.switch7);
        sw8 = (Switch) findViewById(R.id.switch8);
        sw9 = (Switch) findViewById(R.id.switch9);
        sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    tabtoslient = "1";
                else
                    tabtoslient = "0";
                changesdone();
            }
        });
        sw7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    shaketosilent = "1";
                else
                    shaketosilent = "0";
                changesdone();
            }
        });
        sw8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    readsms = "1";
                else
                    readsms = "0";

                changesdone();
            }
        });
        sw9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    readeventcontent = "1";
                else
                    readeventcontent = "0";
                changesdone();
            }
        });

        sek1 = (SeekBar) findViewById(R.id.seekBar);
        sek2 = (SeekBar) findViewById(R.id.seekBar2);

        sek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored as its decimal text, so 35 becomes "35"; fromUser is not
                // checked, so the setProgress calls below also run this.
                volume1 = String.valueOf(progress);
                changesdone();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as sek1 but for volume2; every progress step pushes to the service, so a
                // single drag sends many updates.
                volume2 = String.valueOf(progress);
                changesdone();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Explicit intent for the service bound at the end of onCreate.
        Intent mIntent = new Intent(this, CallDetectService.class);

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getRunningServices(Integer.MAX_VALUE);

        // Switches start unchecked, so only stored "1" values need applying, and each
        // setChecked(true) fires its listener.
        if (speed != null) {

            // setProgress and setChecked fire the listeners above, which call changesdone().
            // mCallDetectService is still null here because binding starts below and connects
            // asynchronously, so onServiceConnected forwards these values.
            sek1.setProgress(Integer.parseInt(volume1));
            sek2.setProgress(Integer.parseInt(volume2));
            if (tabtoslient.equals("1")) {
                sw1.setChecked(true);
            }
            if (shaketosilent.equals("1")) {
                sw7.setChecked(true);
            }
            if (readsms.equals("1")) {
                sw8.setChecked(true);
            }
            if ("1".equals(readeventcontent)) {
                sw9.setChecked(true);
            }

        }

        // mCallDetectService is filled in only when mServconn reports the connection, which then
        // hands over all settings. Until then changesdone() does nothing.
        mServiceConnected = bindService(mIntent, mServconn, Context.BIND_AUTO_CREATE);
    }


    /**
     * Starts loading a new interstitial on each call and shows it from onAdLoaded; loading is
     * asynchronous, so the ad appears after this method has returned.
     */
    public void InterstitialAdmob() {
        this.interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        PublisherAdRequest adsRequest = new PublisherAdRequest.Builder().build();
        interstitialAd.loadAd(adsRequest);
        interstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {
                // Shows the ad only once its load has completed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Both callbacks arrive on the main thread, the same thread as the UI listeners, so the
     * settings fields are not touched by two threads at once.
     */
    ServiceConnection mServconn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBound = true;
            System.out.println("evertdaywork");
            // The cast works only when the service's onBind returns a
            // CallDetectService.LocalBinder, as a service running in this process would.
            mCallDetectService = ((CallDetectService.LocalBinder) service).getService();
            // Sends everything set so far, including values changed before the connection was
            // ready.
            changesdone();

        }

        // Runs when the service's process is lost, not after unbindService; the system may
        // reconnect later, which calls onServiceConnected again.
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SVTEST", "Activity service disconnected");
            mBound = false;
        }
    };

    /**
     * Precondition: a choice dialog must have been inflated first, since these fields are null
     * before then; afterwards a row click leaves exactly one box checked.
     */
    private void unchkothers() {
        checkBox.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox5.setChecked(false);
    }

    /**
     * Takes a View, the signature a layout's onClick attribute needs; type 1 selects speed in
     * dialogadapter.
     */
    public void speedclick(View view) {
        dialogadapter(1);
    }

    public void pitchclick(View view) {
        dialogadapter(2);
    }

    public void messageaftercallclick(View view) {
        dialogadapter(3);
    }

    /**
     * Applies volume1, speed and pitch, then speaks a fixed phrase half a second later.
     */
    public void testvoiceclick(View view) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Integer division turns seek bar progress into a stream volume index and drops the
        // remainder: the default "20" gives 3, and 59 gives 9.
        int volumeindex = Integer.parseInt(volume1) / 6;
        // Flag 0 changes the music stream volume without showing the system volume panel or
        // playing a sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeindex, 0);
        // The engine initializes asynchronously and onInit ignores the status; speaking is
        // deferred below by a fixed delay, not started from onInit.
        final TextToSpeech t1 = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        // Texts such as "0.6" or "1" parse to 0.6f and 1.0f, and 1.0 is the normal rate for both
        // pitch and speed.
        t1.setPitch(Float.parseFloat(pitch));
        t1.setSpeechRate(Float.parseFloat(speed));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // QUEUE_FLUSH clears only this engine's queue, and each tap builds its own engine,
                // so speech from an earlier tap can still be playing.
                t1.speak("Testing Voice for Application. Again Testing Voice for Application ", TextToSpeech.QUEUE_FLUSH, null);
            }
        }, 500);


    }

    public void bateryclick(View view) {
        dialogadapter(4);
    }

    // type: 1 = speed, 2 = pitch, 3 = message after call, 4 = battery level
    private void dialogadapter(final int type) {
        // Types 1, 2 and 4 inflate dialog_custom with five rows, and type 3 inflates
        // dialog_customtwo with a text field and two buttons; any other type leaves dialog null
        // when it reaches setView.
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = null;
        if (type == 1 || type == 2) {
            dialog = layoutInflater.inflate(R.layout.dialog_custom, (ViewGroup) findViewById(R.id.layout_root));
            linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
            linear2 = (LinearLayout) dialog.findViewById(R.id.linear2);
            linear3 = (LinearLayout) dialog.findViewById(R.id.linear3);
            linear4 = (LinearLayout) dialog.findViewById(R.id.linear4);
            linear5 = (LinearLayout) dialog.findViewById(R.id.linear5);

            checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
            checkBox2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
            checkBox3 = (CheckBox) dialog.findViewById(R.id.checkBox3);
            checkBox4 = (CheckBox) dialog.findViewById(R.id.checkBox4);
            checkBox5 = (CheckBox) dialog.findViewById(R.id.checkBox5);

            // The shared layout's heading view is relabelled for the speed and pitch choice.
            TextView text2 = (TextView) dialog.findViewById(R.id.text);
            text2.setText("SET Option");

            // Only an exact string match pre-checks a box. 1.0 is stored as "1", as the default.
            if (type == 1) {
                if (speed.equals("0.3"))
                    checkBox.setChecked(true);
                if (speed.equals("0.6"))
                    checkBox2.setChecked(true);
                if (speed.equals("1"))
                    checkBox3.setChecked(true);
                if (speed.equals("1.5"))
                    checkBox4.setChecked(true);
                if (speed.equals("2.0"))
                    checkBox5.setChecked(true);
            }
            if (type == 2) {
                if (pitch.equals("0.3"))
                    checkBox.setChecked(true);
                if (pitch.equals("0.6"))
                    checkBox2.setChecked(true);
                if (pitch.equals("1"))
                    checkBox3.setChecked(true);
                if (pitch.equals("1.5"))
                    checkBox4.setChecked(true);
                if (pitch.equals("2.0"))
                    checkBox5.setChecked(true);

            }


            // Row clicks update the field and hand it to the service at once; preferences get it
            // in onPause.
            linear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row clears every box, checks its own, then writes speed when type is 1
                    // and pitch otherwise; type is final, so the listener keeps the value passed
                    // to this call.
                    unchkothers();
                    checkBox.setChecked(true);
                    if (type == 1)
                        speed = "0.3";
                    else
                        pitch = "0.3";
                    changesdone();
                }
            });
            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox2.setChecked(true);
                    if (type == 1)
                        speed = "0.6";
                    else
                        pitch = "0.6";
                    changesdone();
                }
            });
            linear3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox3.setChecked(true);
                    if (type == 1)
                        speed = "1";
                    else
                        pitch = "1";
                    changesdone();
                }
            });
            linear4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox4.setChecked(true);
                    if (type == 1)
                        speed = "1.5";
                    else
                        pitch = "1.5";
                    changesdone();
                }
            });
            linear5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox5.setChecked(true);
                    if (type == 1)
                        speed = "2.0";
                    else
                        pitch = "2.0";
                    changesdone();
                }
            });

        } else if (type == 3) {

            // Message dialog: button2 saves the typed text, button3 clears it, and both close the
            // dialog first.
            dialog = layoutInflater.inflate(R.layout.dialog_customtwo, (ViewGroup) findViewById(R.id.layout_root_two));
            button2 = (Button) dialog.findViewById(R.id.button2);
            button3 = (Button) dialog.findViewById(R.id.button3);
            edittext = (EditText) dialog.findViewById(R.id.editText);
            TextView text2 = (TextView) dialog.findViewById(R.id.text);
            text2.setText("Enter Message");

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // alertDialog is assigned at the end of this method, before any click can
                    // arrive, so it refers to this dialog when the button is pressed.
                    alertDialog.dismiss();
                    // Text is stored as typed, so an empty field gives "", the same value button3
                    // stores.
                    callermessagename = edittext.getText().toString();
                    changesdone();

                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Clearing stores an empty string, not null, so the key is still written in
                    // onPause.
                    callermessagename = "";
                    changesdone();
                }
            });
        } else if (type == 4) {
            // Reuses the speed and pitch layout and relabels its rows 25, 20, 15, 10 and 5 percent
            // from top to bottom.
            dialog = layoutInflater.inflate(R.layout.dialog_custom, (ViewGroup) findViewById(R.id.layout_root));
            linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
            linear2 = (LinearLayout) dialog.findViewById(R.id.linear2);
            linear3 = (LinearLayout) dialog.findViewById(R.id.linear3);
            linear4 = (LinearLayout) dialog.findViewById(R.id.linear4);
            linear5 = (LinearLayout) dialog.findViewById(R.id.linear5);
            checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
            checkBox2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
            checkBox3 = (CheckBox) dialog.findViewById(R.id.checkBox3);
            checkBox4 = (CheckBox) dialog.findViewById(R.id.checkBox4);
            checkBox5 = (CheckBox) dialog.findViewById(R.id.checkBox5);

            // Only these five exact strings pre-check a box; the default "10" checks the fourth
            // row.
            if (batery.equals("25"))
                checkBox.setChecked(true);
            if (batery.equals("20"))
                checkBox2.setChecked(true);
            if (batery.equals("15"))
                checkBox3.setChecked(true);
            if (batery.equals("10"))
                checkBox4.setChecked(true);
            if (batery.equals("5"))
                checkBox5.setChecked(true);
            TextView text2 = (TextView) dialog.findViewById(R.id.text);
            TextView text25 = (TextView) dialog.findViewById(R.id.text2);
            TextView text20 = (TextView) dialog.findViewById(R.id.text3);
            TextView text15 = (TextView) dialog.findViewById(R.id.textView17);
            TextView text10 = (TextView) dialog.findViewById(R.id.textView18);
            TextView text5 = (TextView) dialog.findViewById(R.id.textView19);
            text2.setText("SET Option");
            text25.setText("25%");
            text20.setText("20%");
            text15.setText("15%");
            text10.setText("10%");
            text5.setText("5%");

            // Rows map top to bottom to "25", "20", "15", "10" and "5", in the same order as the
            // labels set above.
            linear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox.setChecked(true);
                    batery = "25";
                    changesdone();
                }
            });
            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox2.setChecked(true);
                    batery = "20";
                    changesdone();

                }
            });
            linear3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox3.setChecked(true);
                    batery = "15";
                    changesdone();

                }
            });
            linear4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox4.setChecked(true);
                    batery = "10";
                    changesdone();

                }
            });
            linear5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unchkothers();
                    checkBox5.setChecked(true);
                    batery = "5";
                    changesdone();

                }
            });

        }


        // Choice dialogs stay open after a row is picked, so several picks can be made in one
        // session; only the message dialog's buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);
        // Assigned before show so the message buttons can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are saved whenever the screen is left, since the system may end the process
        // later without onDestroy. commit() writes synchronously.
        SharedPreferences sharedpreferences = getSharedPreferences("callanouncer", 0);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // All ten keys are written every time, so a stored speed means the other nine are stored
        // as well, which the default check in onCreate depends on.
        editor.putString("speed", speed);
        editor.putString("pitch", pitch);
        editor.putString("volume1", volume1);
        editor.putString("volume2", volume2);
        editor.putString("callermessagename", callermessagename);
        editor.putString("tabtoslient", tabtoslient);
        editor.putString("shaketosilent", shaketosilent);
        editor.putString("readsms", readsms);
        editor.putString("readeventcontent", readeventcontent);
        editor.putString("batery", batery);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Ends this activity's binding to the service, then requests an interstitial with this
        // activity as its context.
        unbindService(mServconn);
        InterstitialAdmob();
        super.onDestroy();
    }

    /**
     * Forwards all ten settings in a fixed order. This is a no-op until the service connection has
     * delivered mCallDetectService.
     */
    public void changesdone() {
        // Arguments must follow the parameter order of modifychanges; all ten are Strings, so the
        // compiler would not catch two of them swapped.
        if (mCallDetectService != null)
            mCallDetectService.modifychanges(speed, pitch, volume1, volume2, callermessagename, tabtoslient, shaketosilent, readsms, readeventcontent, batery);
    }

}
