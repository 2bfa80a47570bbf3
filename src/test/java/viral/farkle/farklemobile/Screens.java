package viral.farkle.farklemobile;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** What a user sees and taps: the texts shown on a screen and the views that carry them. */
final class Screens {
	private Screens() {
	}

	/** Adds the text of every shown TextView under root, in layout order. */
	static void texts(View root, List<String> out) {
		if (root.getVisibility() != View.VISIBLE)
			return;
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts(((ViewGroup) root).getChildAt(i), out);
	}

	static View withText(View root, String text) {
		View found = find(root, text);
		assertNotNull("no view shows " + text, found);
		return found;
	}

	private static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	static void tap(View root, String text) {
		withText(root, text).performClick();
	}
}
