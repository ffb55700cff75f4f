/*
 * Runs the app's single radio screen. It schedules a daily 20:10 alarm broadcast, offers an exit
 * when no network is active, and sets up ads and a rating prompt. It then wires the play, stop,
 * mute and volume controls. Play requests an interstitial ad and runs SetupRadio off the UI thread
 * before SetupRadioStart runs on it; stop calls SetupRadioStop and shows the ad if it has loaded
 * by then. The mute icon and the hardware volume keys move the seek bar's progress, and the seek
 * bar's listener writes that value to the music stream and swaps the icon.
 */
package abdelrahman.shakthifm;

import abdelrahman.shakthifm.notification.AlarmBootReceiver;
import abdelrahman.shakthifm.notification.AlarmReceiver1;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import im.delight.apprater.AppRater;

import java.util.Calendar;

public class MainActivity extends TestingAdmobActivity {

	/**
	 * Shared by every call to startAlarm. Request code ALARM_TYPE_RTC with FLAG_UPDATE_CURRENT
	 * makes repeated calls reuse one PendingIntent, so rescheduling replaces the earlier alarm
	 * instead of adding another.
	 */
	private static PendingIntent alarmIntentRTC;
	private static AlarmManager alarmManagerRTC;
	public static int ALARM_TYPE_RTC = 100;
	
	private ImageButton button_play;
	private ImageButton button_stop;
	ImageView imageView2;
	/**
	 * Both stay null until SeekBar() runs in onCreate; the click and key handlers read them
	 * afterwards.
	 */
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	
	
	private InterstitialAd mInterstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Runs on every launch; thanks to the shared PendingIntent this replaces the existing
		// schedule rather than stacking a new one.
		startAlarm(MainActivity.this);

		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The dialog can only be closed by Exit, which finishes the activity; the rest of onCreate
		// still runs while it is shown.
		if (activeNetwork == null
				|| activeNetwork.isConnected() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Unable to connect to the internet \nPlease try again later .....")
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setPositiveButton("Exit",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								MainActivity.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SetupAds();

		
		AppRater appRater=new AppRater(this);
		
		appRater.setLaunchesBeforePrompt(4);
		appRater.setDaysBeforePrompt(2);
		appRater.setTargetUri("https://play.google.com/store/apps/details?id=abdelrahman.shakthifm");
		
		appRater.setPhrases("Rate Us on GooglePlay !", "Did you like the app ?, Rate Us on GooglePlay, Thanks !", "OK !", "Not Now", "No");
		
		appRater.show();
		
		button_play = (ImageButton) this.findViewById(R.id.button_play);
		button_stop = (ImageButton) this.findViewById(R.id.button_stop);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		button_stop.setEnabled(false);
		
		
		
		// Must run before the listeners below can fire, since they use volumeSeekbar and
		// audioManager, which are set here.
		SeekBar();

		imageView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// setProgress(0) also fires onProgressChanged, which already mutes the stream and
				// sets the mute icon; the next two lines repeat that directly.
				volumeSeekbar.setProgress(0);
				imageView2.setImageResource(R.drawable.mute);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		});
		
		button_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				

				// The ad is requested on play so it has time to load before stop tries to show it.
				mInterstitial.loadAd(new AdRequest.Builder().build());
				// Play stays disabled until stop is pressed, so a second background task cannot
				// start meanwhile.
				button_play.setEnabled(false);
				button_stop.setEnabled(true);	
				// doInBackground runs SetupRadio on a worker thread; onPostExecute then runs
				// SetupRadioStart on the UI thread, so start always follows setup.
				class LongWork extends AsyncTask<Void, Integer, Void> {
					@Override
					protected Void doInBackground(Void... params) {
						
						SetupRadio();
									
						return null;

					}
					@Override
					protected void onPostExecute(Void result) {
						
						SetupRadioStart();
					}

				}
				LongWork work = new LongWork();
				work.execute();				
				
				
			}
			
		});
		
		button_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				button_play.setEnabled(true);
				button_stop.setEnabled(false);	
				SetupRadioStop();

				// If the ad has not finished loading, nothing is shown and no retry is made.
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}	
			}			
		});
		
	}

	public static void startAlarm(Context context) {
		alarmManagerRTC = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, AlarmReceiver1.class);
		alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the alarm to start at approximately 8:10 p.m.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 10);
		calendar.set(Calendar.SECOND, 1);
		long time = calendar.getTimeInMillis();

		// If today's 20:10 has already passed, the alarm is moved to the next day so it does not
		// fire at once. Otherwise today's 20:10 is used as the first trigger.
		if (calendar.after(Calendar.getInstance())) {
			alarmManagerRTC.setInexactRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, alarmIntentRTC);
		} else {

			calendar.add(Calendar.DATE, 1);
			time = calendar.getTimeInMillis();
			alarmManagerRTC.setInexactRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, alarmIntentRTC);
		}

		// Turns on the boot receiver component, since AlarmManager alarms are cleared on reboot.
		// DONT_KILL_APP keeps the running app alive while the component's state changes.
		ComponentName receiver = new ComponentName(context,
				AlarmBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Helper that returns the system notification service for any caller that holds a Context.
	 */
	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * The maximum is the music stream's step count, so progress maps one to one to volume steps.
	 * Any exception is only printed.
	 */
	private void SeekBar() { // seek bar for volume

		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.Seek_bar);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The icon is reset to volume first and switched to mute only at zero.
							// This keeps icon and stream in step for every change, whether from
							// the user or from setProgress. Flag 0 shows no system volume UI.
							imageView2.setImageResource(R.drawable.volume);
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

							if (progress == 0) {
								imageView2.setImageResource(R.drawable.mute);

							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	} // end seekB
	
	/**
	 * Returning true consumes the volume keys, so the system does not adjust the volume too. The
	 * seek bar clamps progress to its range, so up at max or down at zero changes nothing.
	 * Example: at progress 5, volume up sets 6, and the listener sets stream volume 6.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { // change volume
																				// with keys

		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			int index = volumeSeekbar.getProgress();

			imageView2.setImageResource(R.drawable.volume);
			volumeSeekbar.setProgress(index + 1);

		}

		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			int index = volumeSeekbar.getProgress();

			volumeSeekbar.setProgress(index - 1);
		}

		else {
			// Every other key, such as back, keeps its default handling.
			res = super.onKeyDown(keyCode, event);
		}

		return res;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
