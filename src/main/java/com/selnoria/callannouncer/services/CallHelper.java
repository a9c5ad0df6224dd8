/*
 * Turns phone events into announcements by keeping one listener per mode: 1 follows call state, 2
 * receives incoming SMS, 3 receives screen-on and 4 receives battery changes. Ringing calls, SMS
 * and battery levels go to ReadIncomming.actionperform as type 1, 2 or 4, while screen-on only
 * posts and cancels a notification. modifychanges copies settings here and into ReadIncomming, and
 * readsms and batery are parsed when events arrive, so settings must be set before modes 2 and 4
 * deliver. stop tolerates a mode that was never started.
 */
package com.selnoria.callannouncer.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CallHelper implements Serializable {
	private CallStateListener callStateListener;
	private TelephonyManager tm;
	private Context ctx;
	/**
	 * Three instances of one receiver class, so each mode can be unregistered without dropping the
	 * others; onReceive tells them apart by action.
	 */
	IncomingReceiver smsReceiver, screenOnReceiver, batteryReceiver;
	String smsfilte = "android.provider.Telephony.SMS_RECEIVED";
	String screenonfilte = "android.intent.action.SCREEN_ON";
	String strMessageFrom, strMessageBody;
	ReadIncomming readIncomming;
	String speed, pitch, volume1, volume2, batery, callermessagename,
			tabtoslient, shaketosilent, readsms, readeventcontent;
	NotificationManager notificationManager;
	Timer timer;
	MyTimerTask myTimerTask;
	int stopflashcountonsms = 0;
	int activeMode;
	/**
	 * -1 is below any real battery level, so a first reading at the set level is spoken.
	 */
	int lastbaterylevel = -1;

	public CallHelper(Context ctx) {
		readIncomming = new ReadIncomming(ctx);
		this.ctx = ctx;
		callStateListener = new CallStateListener();
		smsReceiver = new IncomingReceiver();
		screenOnReceiver = new IncomingReceiver();
		batteryReceiver = new IncomingReceiver();

	}

	public void start(int mode) {

		activeMode = mode;
		if (mode == 1) {
			System.out.println("this is working call start1");
			// The TelephonyManager is fetched only here, so stop(1) before any start(1) finds tm
			// null and does nothing.
			tm = (TelephonyManager) (ctx
					.getSystemService(Context.TELEPHONY_SERVICE));
			System.out.println("this is working call start2");
			tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			System.out.println("this is working call start3");
		}

		if (mode == 2) {
			System.out.println("this is working sms start1");
			IntentFilter intentFilterin = new IntentFilter(smsfilte);
			System.out.println("this is working sms start2");
			ctx.registerReceiver(smsReceiver, intentFilterin);
			System.out.println("this is working sms start3");

		}
		if (mode == 3) {
			System.out.println("this is working sms start1");
			IntentFilter intentFilterin = new IntentFilter(screenonfilte);
			System.out.println("this is working sms start2");
			ctx.registerReceiver(screenOnReceiver, intentFilterin);
			System.out.println("this is working sms start3");
		}
		if (mode == 4) {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			ctx.registerReceiver(batteryReceiver, ifilter);
		}

	}

	public void stop(int mode1) {
		if (mode1 == 1) {
			if (tm != null && callStateListener != null) {
				try {

					tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
				} catch (Exception e) {

					System.out.println("error");
				}
			}
		}

		// Every mode above 1 picks its receiver by number: 2 is SMS, 3 is screen-on, and any other
		// value, such as 4, is the battery receiver.
		if (mode1 >= 2) {
			if (ctx != null && smsReceiver != null) {
				// unregisterReceiver throws for a receiver that is not registered; the catch lets
				// onDestroy stop all four modes regardless.
				try {

					ctx.unregisterReceiver(mode1 == 2 ? smsReceiver
							: mode1 == 3 ? screenOnReceiver : batteryReceiver);
				} catch (Exception e) {

					System.out.println("error");
				}
			}
		}
	}

	/**
	 * Stops only the utterance in progress and keeps the engine, so a message body that
	 * ReadIncomming posted with a delay is still spoken when its time comes.
	 */
	public void stoptts() {
		if (readIncomming != null && readIncomming.t1 != null) {
			if (readIncomming.t1.isSpeaking()) {
				readIncomming.t1.stop();
			}
		}

	}

	public void modifychanges(String speed, String pitch, String volume1,
			String volume2, String callermessagename, String tabtoslient,
			String shaketosilent, String readsms, String readeventcontent,
			String batery) {
		this.speed = speed;
		this.pitch = pitch;
		this.volume1 = volume1;
		this.volume2 = volume2;
		this.callermessagename = callermessagename;
		this.tabtoslient = tabtoslient;
		this.shaketosilent = shaketosilent;
		this.readsms = readsms;
		this.readeventcontent = readeventcontent;
		this.batery = batery;
		readIncomming.modifychanges(speed, pitch, volume1, volume2,
				callermessagename, tabtoslient, shaketosilent, readsms,
				readeventcontent, batery);
	}

	public class OutgoingReceiver extends BroadcastReceiver implements
			Serializable {
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
	}

	public class IncomingReceiver extends BroadcastReceiver implements
			Serializable {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(smsfilte)) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] messages = null;
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdus[i]);

					}
					// Parts are joined in arrival order, so a body split as "Hel" and "lo" becomes
					// "Hello"; the sender is taken from the last part.
					strMessageBody = "";
					for (SmsMessage message : messages) {

						strMessageFrom = message
								.getDisplayOriginatingAddress();
						strMessageBody += message.getDisplayMessageBody();	// a long SMS comes in parts

					}
					// readsms becomes the readbody flag: 1 makes ReadIncomming also speak the
					// body.
					readIncomming.actionperform(2,
							Integer.parseInt(readsms), strMessageFrom,
							strMessageBody);

				}

			}

			// Notification 2 is posted with a lights setting and cancelled right after, so no
			// entry stays in the list.
			if (intent.getAction().endsWith(screenonfilte)) {
				Notification notf = new NotificationCompat.Builder(context)
						.setSmallIcon(android.R.drawable.stat_notify_more)
						.setAutoCancel(false).setLights(255, 4000, 100)
						.build();
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(2, notf);

				notificationManager.cancel(2);
			}

			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int status = intent.getIntExtra("status", -1);
				int plugged = intent.getIntExtra("plugged", -1);
				// With batery "20" and levels 21, 20, 20, 19, 20, speech comes on the first 20 and
				// again on the last, because lastbaterylevel is updated on every broadcast.
				int level = intent.getIntExtra("level", -1);
				// Spoken when the level reaches the set one, not again on each update at that level
				if (Integer.parseInt(batery) == level && level != lastbaterylevel)
					readIncomming.actionperform(4, 0, String.valueOf(level),
							"");
				lastbaterylevel = level;
			}
		}
	}

	private class CallStateListener extends PhoneStateListener implements
			Serializable {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			// Only ringing is announced; each ringing state reported by the listener starts a
			// fresh announcement.
			case TelephonyManager.CALL_STATE_RINGING:
				readIncomming.actionperform(1, 0, incomingNumber, "");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	}

	class MyTimerTask extends TimerTask implements Serializable {
		public void run() {

			// The timer is cancelled on the second run, which still finishes, and no later run
			// happens.
			stopflashcountonsms++;
			if (stopflashcountonsms == 2) {
				timer.cancel();
			}
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd:MMMM:yyyy HH:mm:ss a");
			String dateTime = simpleDateFormat.format(calendar.getTime());
		}
	}
}
