/*
 * Adapter for ranked user lists. Each row shows the user's name, a rank number and the score
 * formatted by ScoreFormatter. Its background marks the row whose id equals the player id. That id
 * is read from StateManager once, when the adapter is built, so a later change to it does not
 * reach rows drawn by this adapter.
 */
package viral.farkle.farklemobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.models.UserModel;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class UsersArrayAdapter extends ArrayAdapter<UserModel> {

	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	private String myID;
	public UsersArrayAdapter(Context context, int resource,
			int textViewResourceId, List<UserModel> objects) {
		super(context, resource, textViewResourceId, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		myID = StateManager.getInstance().getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.friends_list_item, null);
		}
		UserModel um = getItem(position);
		TextView tv = (TextView) v.findViewById(R.id.UserNameTextView);
		tv.setText(um.name);

		// A rank of -1 means none was given, so the list order is used instead. At position 0 with
		// rank -1 the row shows "1.", while a model with rank 57 shows "57." wherever it sits in
		// the list.
		int pos = (um.position == -1) ? (position + 1) : um.position;
		tv = (TextView) v.findViewById(R.id.UserNumberTextView);
		tv.setText(Integer.toString(pos) + ".");

		tv = (TextView) v.findViewById(R.id.UserValueTextView);
		tv.setText(ScoreFormatter.format(um.score));

		ImageView iv2 = (ImageView) v.findViewById(R.id.UserItemBackground);
		// The match is on the id string, so a different model object with the same id also gets
		// the highlighted background.
		iv2.setBackgroundResource(um.id.equals(myID) ? R.drawable.list_item_me_background
				: R.drawable.list_item_background);

		return v;
	}
}
