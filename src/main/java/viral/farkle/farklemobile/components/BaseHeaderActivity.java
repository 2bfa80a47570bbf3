/*
 * Base for screens with a title header. setHeader must run after the activity's layout is set,
 * because it looks up header views in that layout.
 */
package viral.farkle.farklemobile.components;

import android.os.Bundle;
import android.view.View;

import viral.farkle.farklemobile.R;

public class BaseHeaderActivity extends BaseActivity {
	protected static final int GO_BACK = 1;

	protected int clickType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private StyledTextView tv;
	private View screenHeader;

	protected void setHeader(String title) {
		tv = (StyledTextView) findViewById(R.id.HeaderTitle);
		tv.setText(title);
		screenHeader = findViewById(R.id.ScreenHeader);
	}

	/**
	 * Wired to a view click handler and ends this screen.
	 */
	public void onBack(View group) {
		finish();
	}

	protected void hideScreen() {
	}
}
