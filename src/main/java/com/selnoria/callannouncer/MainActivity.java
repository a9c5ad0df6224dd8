/*
 * Keeps the call announcer service running and lets the first screen steer it. onCreate starts the
 * service and then binds to it, so the service outlives the binding. When the connection arrives,
 * onServiceConnected stores the service, pushes the saved preferences into it, and only then wires
 * switch2..switch5 to it. Every listener uses the stored service, so nothing may call into it
 * before that point. onDestroy releases the binding.
 */
package com.selnoria.callannouncer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selnoria.callannouncer.services.CallDetectService;

/**
 * First screen. Starts CallDetectService and binds it; each of switch2..switch5 turns one
 * announcement mode (1 call, 2 SMS, 3 screen-on light, 4 battery alert) on or off.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null until onServiceConnected sets it from the binder, and the switch listeners are the only
     * other readers.
     */
    private CallDetectService mCallDetectService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The same intent is used to start and to bind, so both refer to one service instance;
        // starting it first keeps it alive after unbindService in onDestroy.
        Intent mIntent = new Intent(this, CallDetectService.class);
        startService(mIntent);
        bindService(mIntent, mServconn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mServconn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the binder comes from the service in this process, as
            // AppHost arranges in tests.
            mCallDetectService = ((CallDetectService.LocalBinder) service).getService();
            // The service parses these on every announcement; defaults as on the settings screen's first run.
            SharedPreferences pref = getSharedPreferences("callanouncer", 0);
            mCallDetectService.modifychanges(pref.getString("speed", "1"), pref.getString("pitch", "1"),
                    pref.getString("volume1", "20"), pref.getString("volume2", "20"),
                    pref.getString("callermessagename", "Person"), pref.getString("tabtoslient", "0"),
                    pref.getString("shaketosilent", "0"), pref.getString("readsms", "0"),
                    pref.getString("readeventcontent", "0"), pref.getString("batery", "10"));
            // Listeners are set only now, so a state restored before the connection calls nothing.
            int[] switches = {R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5};
            for (int i = 0; i < switches.length; i++) {
                // Maps the loop index to a mode, so switch2 becomes 1 and switch5 becomes 4; the
                // final copy gives each listener its own value.
                final int mode = i + 1;
                ((Switch) findViewById(switches[i])).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking switch4, for example, calls stopservice(3) and leaves the
                        // other modes as they are.
                        if (isChecked)
                            mCallDetectService.setservice(mode);
                        else
                            mCallDetectService.stopservice(mode);
                    }
                });
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate and passes the same connection object, which the
        // tests check.
        unbindService(mServconn);
        super.onDestroy();
    }

    /**
     * AppHost.openSettings reaches this by clicking the view with id settings.
     */
    public void settingsclick(View view) {
        startActivity(new Intent(this, SettingSecondActivity.class));
    }
}
