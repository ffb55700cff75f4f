// Small replacement for the rate-prompt library AppRater, which no registry here serves, written
// from MainActivity's calls. It keeps the launch count and the first launch's time in
// SharedPreferences and asks once both thresholds are reached, until the user rates or refuses.
package im.delight.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public class AppRater {

	private static final String PREFS = "apprater";
	private static final String LAUNCHES = "launches";
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String NEVER = "never";

	private final Context context;
	private final SharedPreferences prefs;
	private int launchesBeforePrompt;
	private int daysBeforePrompt;
	private String targetUri;
	private String title, explanation, buttonNow, buttonLater, buttonNever;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setLaunchesBeforePrompt(int launches) {
		launchesBeforePrompt = launches;
	}

	public void setDaysBeforePrompt(int days) {
		daysBeforePrompt = days;
	}

	public void setTargetUri(String uri) {
		targetUri = uri;
	}

	public void setPhrases(String title, String explanation, String buttonNow, String buttonLater, String buttonNever) {
		this.title = title;
		this.explanation = explanation;
		this.buttonNow = buttonNow;
		this.buttonLater = buttonLater;
		this.buttonNever = buttonNever;
	}

	/** Counts this launch, then shows the prompt if it is due. */
	public void show() {
		if (prefs.getBoolean(NEVER, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
		int launches = prefs.getInt(LAUNCHES, 0) + 1;
		prefs.edit().putLong(FIRST_LAUNCH, firstLaunch).putInt(LAUNCHES, launches).apply();
		if (launches < launchesBeforePrompt || now - firstLaunch < daysBeforePrompt * DateUtils.DAY_IN_MILLIS) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(explanation)
				.setPositiveButton(buttonNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(NEVER, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri)));
					}
				})
				.setNeutralButton(buttonLater, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).apply();
					}
				})
				.setNegativeButton(buttonNever, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(NEVER, true).apply();
					}
				})
				.show();
	}
}
