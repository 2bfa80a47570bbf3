/*
 * List adapter for lobby table rows, each built from a SmartFoxServer User. A row shows the user's
 * fullName and pd variables and one button. getView reads the shared sitting flag to choose that
 * button's label and visibility. onTableClick flips the flag, asks FoxManager to sit or stand, and
 * then redraws every row.
 */
package viral.farkle.farklemobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import sfs2x.client.entities.User;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.managers.FoxManager;

public class LobbyTablesArrayAdapter extends ArrayAdapter<User> {

	private LayoutInflater inflater;
	private boolean sitting = false;
	/**
	 * Fixed for the adapter's lifetime. It shows or hides the pd panel on every row, using
	 * INVISIBLE rather than GONE so each row keeps its layout.
	 */
	private final boolean pd;
	public LobbyTablesArrayAdapter(Context context, int resource,
			int textViewResourceId, List<User> objects, boolean pd) {
		super(context, resource, textViewResourceId, objects);
		this.pd = pd;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.lobby_table_item, null);
		}
		User user = getItem(position);
		TextView value = (TextView) v.findViewById(R.id.name_tv);
		value.setText(user.getVariable("fullName").getStringValue());
		
		TextView pd_tv = (TextView) v.findViewById(R.id.pd_tv);
		pd_tv.setText(Integer.toString(user.getVariable("pd").getIntValue()));
		FrameLayout ll = (FrameLayout) v.findViewById(R.id.pd_ll);
		ll.setVisibility(pd ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
		
		StyledButton btn = ((StyledButton) v.findViewById(R.id.table_btn));
		// The row index is stored on the button again on every bind, because a recycled view may
		// still carry another row's index.
		btn.setTag(position);		
		if (position == 0) {
			// A recycled row may come with the hidden JOIN button of another row.
			btn.setVisibility(View.VISIBLE);
			btn.setText(sitting ? "STAND" : "SIT");
		}
		else {
			// While sitting, the JOIN buttons on the other rows are hidden but keep their space.
			btn.setVisibility(sitting ? View.INVISIBLE : View.VISIBLE);
			btn.setText("JOIN");
		}
		return v;
	}
	
	/**
	 * Only row 0 toggles the flag. A click on any other row leaves the flag as it is and repeats
	 * the sit or stand call that matches it. For example, the first click on row 0 sets sitting to
	 * true and calls sit(). The rebind then shows STAND on row 0 and hides JOIN on every other
	 * row.
	 */
	public void onTableClick(int position) {		
		if (position == 0) {
			sitting = !sitting;
		}
		if (sitting)
			FoxManager.getInstance().sit();
		else
			FoxManager.getInstance().stand();
		this.notifyDataSetChanged();
	}
}
