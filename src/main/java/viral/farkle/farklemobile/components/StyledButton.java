package viral.farkle.farklemobile.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import viral.farkle.farklemobile.utils.FontManager;

/**
 * A button that uses the shared FontManager typeface. The font is skipped in the layout editor's
 * edit mode.
 */
public class StyledButton extends Button {

	public StyledButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode())
			this.setTypeface(FontManager.getInstance().getFont());
	}
}
