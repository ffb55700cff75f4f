/*
 * Drives MainActivity under Robolectric and checks its behaviour through views, shadows and
 * private fields read by reflection. It covers the player controls, the no-network dialog, opening
 * and stopping the stream, the volume bar, icon and keys, the options menu and the rate prompt.
 * Each test gets fresh activities from launch(), which runs the full lifecycle. Tests that open
 * the stream first register the stream address with ShadowMediaPlayer and make background tasks
 * run inline. The rate-prompt tests count launches and move the system clock, so they rely on
 * prompt state that persists across launches within one test.
 */
package abdelrahman.shakthifm;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Reads back which drawable resource the volume icon was last built from; this uses
	 * Robolectric's record of the source resource id.
	 */
	private static int iconOf(MainActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsThePlayerReadyToPlay() {
		// Volume 6 is set before launch so that the bar's starting progress can be shown to come
		// from the music stream and not from a default.
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(STREAM_MUSIC, 6, 0);
		MainActivity activity = launch();
		SeekBar bar = activity.findViewById(R.id.Seek_bar);

		assertTrue(activity.findViewById(R.id.button_play).isEnabled());
		assertFalse(activity.findViewById(R.id.button_stop).isEnabled());
		assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), bar.getMax());
		assertEquals(6, bar.getProgress());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutNetworkADialogOffersOnlyExit() {
		// A null active network is how the app is made to see no connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue(dialog.isShowing());
		// Not cancelable, so Back cannot dismiss the dialog and its positive button is the way
		// out.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Shakthi FM", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Unable to connect"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is handled through a message on the main looper; idling runs it
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playStreamsTheStationAndStopEndsIt() {
		// An empty MediaInfo registered for this exact address lets setDataSource and prepare()
		// succeed on the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestingAdmobActivity.STREAM_URL), new MediaInfo());
		// Running AsyncTask work inline on the calling thread lets the blocking open finish during
		// the click. Work posted back to the main thread still waits for the idle that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = launch();
		// Read before any click so that its loaded flag can be compared after play and again after
		// stop.
		InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitial");

		activity.findViewById(R.id.button_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertFalse(activity.findViewById(R.id.button_play).isEnabled());
		assertTrue(activity.findViewById(R.id.button_stop).isEnabled());
		// Loaded after play but no longer loaded after stop is how the test infers that stop
		// showed the interstitial.
		assertTrue(interstitial.isLoaded());

		activity.findViewById(R.id.button_stop).performClick();
		// END is the state after release(), so stop must have released the player, not merely
		// stopped it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(activity.findViewById(R.id.button_play).isEnabled());
		assertFalse(activity.findViewById(R.id.button_stop).isEnabled());
		assertFalse("the interstitial was shown", interstitial.isLoaded());
	}

	@Test
	public void aStreamThatFailsToOpenStillStopsAndPlaysAgain() {
		// An IOException registered for the address makes the stream fail to open. Stop then runs
		// on a player that never prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TestingAdmobActivity.STREAM_URL), new IOException());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = launch();

		activity.findViewById(R.id.button_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		activity.findViewById(R.id.button_stop).performClick();
		// Even without a prepared stream, the player ends released and play becomes available
		// again.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(activity.findViewById(R.id.button_play).isEnabled());
	}

	@Test
	public void volumeBarIconAndKeysSetTheMusicVolume() {
		MainActivity activity = launch();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		SeekBar bar = activity.findViewById(R.id.Seek_bar);

		// The bar sets the music stream volume directly. At 5 and 1 the icon shows volume, and at
		// 0 it shows mute.
		bar.setProgress(5);
		assertEquals(5, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.volume, iconOf(activity));
		bar.setProgress(0);
		assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.mute, iconOf(activity));

		// Volume keys return true, which means they were consumed, and move bar and stream by one
		// step: from 0 up to 1 and back to 0. Other keys return false and are left to the system.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(1, bar.getProgress());
		assertEquals(1, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.volume, iconOf(activity));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(0, bar.getProgress());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// Clicking the icon mutes from any level, here from 7, setting both bar and stream to 0.
		bar.setProgress(7);
		activity.findViewById(R.id.imageView2).performClick();
		assertEquals(0, bar.getProgress());
		assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.mute, iconOf(activity));
	}

	@Test
	public void optionsMenuHasItsTwoItems() {
		MainActivity activity = launch();
		// A PopupMenu supplies a real Menu to inflate into without needing an action bar.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.button_play)).getMenu();

		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		assertEquals("About", menu.findItem(R.id.action_settings2).getTitle().toString());
	}

	/**
	 * Returns the latest dialog of the whole test, which may be one shown earlier if these
	 * launches showed none; hence the assertSame checks below.
	 */
	private static AlertDialog launchTimes(int launches) {
		for (int i = 0; i < launches; i++) {
			launch();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click lets the button's handler run before the next assertion.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(instrumentedPackages = "im.delight.apprater")
	public void ratePromptAfterFourLaunchesAndTwoDaysOpensTheStore() {
		// Launch 1 records the first launch and the clock then moves two days. Launches 2 and 3
		// show nothing, and launch 4 meets both the four-launch and the two-day threshold.
		launch();
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		assertNull("not before the 4th launch", launchTimes(2));
		AlertDialog dialog = launchTimes(1);

		assertEquals("Rate Us on GooglePlay !", shadowOf(dialog).getTitle());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=abdelrahman.shakthifm", store.getDataString());
	}

	@Test
	@Config(instrumentedPackages = "im.delight.apprater")
	public void ratePromptWaitsTwoDaysNotNowCountsAgainNoEndsIt() {
		// Four launches within the first two days give no prompt; with two days gone, the fifth
		// launch prompts.
		assertNull("not before 2 days", launchTimes(4));
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		AlertDialog first = launchTimes(1);
		press(first, AlertDialog.BUTTON_NEUTRAL);
		// Not Now resets the count: three more launches show no new dialog, so the latest is still
		// the first one.
		assertSame("Not Now starts the count again", first, launchTimes(3));

		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		// With two more days gone, this is the fourth launch since the reset, and a new prompt
		// appears.
		AlertDialog second = launchTimes(1);
		assertNotSame(first, second);
		press(second, AlertDialog.BUTTON_NEGATIVE);
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		// After No, four launches and two more days still bring no new dialog.
		assertSame("No never asks again", second, launchTimes(4));
	}
}
