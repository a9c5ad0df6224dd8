/*
 * Speaks an announcement for a call, message or battery level: it resolves the number to a contact
 * name, sets the music volume, replaces any earlier TextToSpeech engine with a new one and speaks
 * a sentence after a delay. volume1, pitch and speed are parsed on every call, so modifychanges
 * must run before actionperform.
 */
package com.selnoria.callannouncer.services;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;

public class ReadIncomming {
	Context context;
	TextToSpeech t1;
	String speed, pitch, volume1, volume2, batery, callermessagename,
			tabtoslient, shaketosilent, readsms, readeventcontent;

	public ReadIncomming(Context context) {
		this.context = context;
	}

	public void actionperform(final int type, int readbody,
			final String dataFrom, final String messageBody) {
		String contactNumber = dataFrom;
		String contactName = contactNumber;	// spoken as it is when no contact holds the number
		// The match is exact text equality on the stored number, so a number saved in another
		// format is spoken as the raw number; the first matching row gives the name.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { String.valueOf(contactNumber) }, null);
		if (cursor.moveToFirst()) {
			contactName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		}
		cursor.close();
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Integer division by 6: volume1 "60" gives index 10, and anything under 6 gives 0, which
		// mutes the music stream.
		int volumeindex = Integer.parseInt(volume1);
		volumeindex = volumeindex / 6;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeindex, 0);
		shutdown();	// lets the last announcement's engine go before a new one takes its place
		t1 = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});
		t1.setPitch(Float.parseFloat(pitch));
		t1.setSpeechRate(Float.parseFloat(speed));
		// Handler() binds to the calling thread's looper, so actionperform must be called on a
		// thread that has one.
		final Handler handler = new Handler();
		final String finalName = contactName;
		handler.postDelayed(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				// runs after 1 second, once the TTS engine has had time to initialise
				if (type == 1) {
					t1.speak("You got a call from " + finalName
							+ callermessagename, TextToSpeech.QUEUE_FLUSH,null);
				} else if (type == 2) {
					t1.speak("You got a message from " + finalName,TextToSpeech.QUEUE_FLUSH,null);
				} else if (type == 4) {
					// Only types 1, 2 and 4 produce a sentence; for type 4 dataFrom holds the
					// level.
					t1.speak("Battery Notification Alert  Battery level is "
							+ dataFrom, TextToSpeech.QUEUE_FLUSH ,null);
				}
			}
		}, 1000);

		// The body starts 5 seconds after the request, and QUEUE_FLUSH cuts off the sender
		// sentence if it is still playing then.
		if (readbody == 1) {
			if (type == 2) {
				handler.postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						t1.speak("Message is " + messageBody,TextToSpeech.QUEUE_FLUSH,null);
					}
				}, 5000);
			}
		}

	}

	/**
	 * Releases the engine but leaves t1 pointing at it; actionperform replaces t1 right after
	 * calling this.
	 */
	public void shutdown() {
		if (t1 != null) {
			t1.stop();
			t1.shutdown();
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
	}
}
