/*
 * Builds MainActivity under Robolectric and prints what a user would see on launch. It prints the
 * activity title, then an indented tree of the content view, then the title and message of any
 * alert dialog still showing. Each line of the tree gives a view's class, its resource entry name
 * when it has an id, its enabled state and, for a seek bar, its progress and maximum.
 */
package abdelrahman.shakthifm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: does a phone launcher's part with Robolectric as the phone, and prints what
 * the screen shows. Not a test; run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// setup() runs create, start, postCreate, resume and visible, so the tree is printed from
		// a resumed screen.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
		// Only the most recent dialog is read; it is null when the launch created none.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}

	/**
	 * Walks the tree depth-first and adds two spaces per level, so a grandchild of the content
	 * view prints with four spaces of indent.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// NO_ID views have no resource entry to name, so they print with class and state only.
		if (view.getId() != View.NO_ID) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		line += view.isEnabled() ? " enabled" : " disabled";
		if (view instanceof SeekBar) {
			line += " progress " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax();
		}
		System.out.println(line);
		// Only a ViewGroup has children, so leaf views end the recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
