/*
 * Shows search suggestions through a `CursorAdapter`, but the text comes from a parallel
 * `suggestions` list indexed by the cursor's current row, not from cursor columns. The cursor
 * drives only how many rows there are and which row is being built.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevex.colorplayer.R;

import java.util.ArrayList;

public class SuggestionCursorAdapter extends CursorAdapter implements
		MenuResources
{
	public static final String TAG = SuggestionCursorAdapter.class
			.getSimpleName();
	private ArrayList<String> suggestions;

	public SuggestionCursorAdapter(Context context, Cursor cursor,
			ArrayList<String> suggestions)
	{
		// Passing false turns off automatic requery when the cursor's content changes.
		super(context, cursor, false);
		this.suggestions = suggestions;
	}

	/**
	 * Needs `suggestions` to have an entry for every cursor row; a shorter list throws on the
	 * missing positions.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		((TextView) view.findViewById(R.id.tv_name_options))
				.setText(suggestions.get(cursor.getPosition()));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Positions outside the list's range produce a null view instead of an exception.
		if (cursor.getPosition() >= 0
				&& cursor.getPosition() < suggestions.size())
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.item_suggestion, parent, false);
			((TextView) v.findViewById(R.id.tv_name_options))
					.setText(suggestions.get(cursor.getPosition()));
			return v;

		}
		else
		{

			return null;
		}
	}
}
