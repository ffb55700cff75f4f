package abdelrahman.shakthifm;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** The player screen's base: the banner ad and the station's stream. */
public class TestingAdmobActivity extends Activity {

	// The station's stream address: set it to the station's own.
	public static final String STREAM_URL = "http://stream.example.com/live";

	private MediaPlayer mediaPlayer;

	protected void SetupAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	// Runs off the UI thread: prepare() blocks until the stream has opened.
	protected void SetupRadio() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(STREAM_URL);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void SetupRadioStart() {
		try {
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void SetupRadioStop() {
		// Stop can come before SetupRadio has ever run, when there is no player yet.
		if (mediaPlayer == null) {
			return;
		}
		try {
			// stop() throws on a player whose prepare() failed; catching it lets release() below
			// still run, so a stream that failed to open can be played again.
			mediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.release();
	}
}
