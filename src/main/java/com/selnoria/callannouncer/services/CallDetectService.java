/*
 * Runs as a started and bound Android service that owns one CallHelper, passes settings and mode
 * start and stop requests to it, and watches for a tap or a shake to cut off speech. A start goes
 * through onStartCommand, whose super call runs onStart to add the overlay and register the
 * accelerometer listener before the helper is created, so modifychanges, setservice and
 * stopservice need a prior start. tabtoslient and shaketosilent silence speech only when they
 * parse to 1. onDestroy undoes the sensor, the overlay and all four helper modes.
 */
package com.selnoria.callannouncer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.Serializable;

public class CallDetectService extends Service implements Serializable,View.OnTouchListener,SensorEventListener
{
	private CallHelper callHelper;																			//Calling a class which read incoming calls,
	private SensorManager mSensorManager;
	private float mAccel; 				// acceleration apart from gravity
	private float mAccelCurrent; 		// current acceleration including gravity
	private float mAccelLast; 
	private View mView;					// the tap-to-silence overlay, added once for the service's life
	/**
	 * Settings kept as strings; the ones parsed here must hold integer text, since parseInt throws
	 * on anything else.
	 */
	public String speed,pitch,volume1,volume2,batery,callermessagename,tabtoslient,shaketosilent,readsms,readeventcontent;
	 
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind makes a new binder, but every one returns this same service instance through
		// getService.
		return new LocalBinder();
		
	}
	public class LocalBinder extends Binder implements Serializable {
		public CallDetectService getService() 
		{ return CallDetectService.this; }
		}
	/**
	 * Reached through super.onStartCommand on every start request, so it runs again each time the
	 * service is started.
	 */
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		// Invisible overlay view that receives outside touches for tap-to-silence
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		        0,
		        0,
		        0,
		        0,
		        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,
		        PixelFormat.TRANSLUCENT);
		
		
		// The null check stops repeated starts from adding a second overlay; a zero-sized window
		// with FLAG_WATCH_OUTSIDE_TOUCH still gets an outside event for touches elsewhere, and
		// FLAG_NOT_TOUCH_MODAL lets those touches reach the apps below.
		if (mView == null) {
		mView = new View(this);
		mView.setOnTouchListener(this);
		final WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mView, params);		
		}
			
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// Starting both readings at gravity makes the first delta near zero for a phone at rest,
		// so the first event does not count as a shake.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// The default implementation calls onStart above, so the overlay and sensor are set up
		// before the helper exists.
		int result = super.onStartCommand(intent, flags, startId);
		if (callHelper == null)		// a start while running keeps the helper, its settings and its active modes
			callHelper=new CallHelper(this);
		return result;
		
	}
	
	
	public void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(mSensorListener);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mView);
		// Stops every mode, started or not; CallHelper.stop catches the error from unregistering a
		// receiver that was never registered.
		for (int mode = 1; mode <= 4; mode++)
			callHelper.stop(mode);
		System.out.println("this is working ondestroy");
	}
	
	
	public void modifychanges(String speed,String pitch,String volume1,String volume2,String callermessagename,String tabtoslient,String shaketosilent,String readsms,String readeventcontent,String batery)
	{
		this.speed=speed;
		this.pitch=pitch;
		this.volume1=volume1;
		this.volume2=volume2;
		this.callermessagename=callermessagename;
		this.tabtoslient=tabtoslient;
		this.shaketosilent=shaketosilent;
		this.readsms=readsms;
		this.readeventcontent=readeventcontent;
		this.batery=batery;
		// The service keeps its own copy because onTouch and the shake listener read tabtoslient
		// and shaketosilent from these fields.
		callHelper.modifychanges(speed,pitch,volume1,volume2,callermessagename,tabtoslient,shaketosilent,readsms,readeventcontent,batery);
	}
	/**
	 * Mode numbers outside 1 to 4 are ignored, here and in stopservice.
	 */
	public void setservice(int activemode)
	{switch(activemode)
		{
		case 1:
			callHelper.start(activemode);
			break;
		case 2:
			callHelper.start(activemode);
			break;
		case 3:  //screen-on notification
			callHelper.start(activemode);
			break;
		case 4: //battery
			callHelper.start(activemode);
		break;
		}
	}
	public void stopservice(int deactive)
	{
		switch(deactive)
		{
		case 1:
			callHelper.stop(deactive);
			break;
		case 2:
			callHelper.stop(deactive);
			break;
		case 3: //screen-on notification
			callHelper.stop(deactive);
		break;
		case 4: //battery alert
			callHelper.stop(deactive);
		break;
		
		}
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(tabtoslient!=null && callHelper!=null)
		{
		if(Integer.parseInt(tabtoslient)==1)
		{
		callHelper.stoptts();	
		}
		}
		// Returning false leaves the touch unconsumed, so a tap that silences speech still reaches
		// the app underneath.
		return false;
	}
	private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
          float x = se.values[0];
          float y = se.values[1];
          float z = se.values[2];
          mAccelLast = mAccelCurrent;
          mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
          float delta = mAccelCurrent - mAccelLast;
          // Each event keeps 90 percent of the old value and adds the new jump, so steady readings
          // fade out: from rest, a jump in magnitude from 9.8 to 25 m/s² gives a delta of 15.2,
          // mAccel becomes about 15.2, passes 12 and counts as a shake.
          mAccel = mAccel * 0.9f + delta; // perform low-cut filter
          if(mAccel>12.00f)
          {
        	  
          if(shaketosilent!=null)	
          {
        	  if(Integer.parseInt(shaketosilent)==1)
        	  {
        		  
        	  callHelper.stoptts();
        	  
          }
          }
          }
          
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
        }
      };


	@Override
	public void onSensorChanged(SensorEvent event) {
		
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
