/*
 * The adapter keeps the caller's list itself, so changes made to that list show after
 * notifyDataSetChanged with no copy. Every row comes from createCompactView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter over a list kept by reference: the list's size is the row count, and each row is
 * built by the subclass's createCompactView.
 */
public abstract class ObjectListAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<?> items;

	public ObjectListAdapter(Context context, ArrayList<?> items) {
		this.context = context;
		this.items = items;
	}

	public ArrayList<?> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createCompactView(position, convertView, parent);
	}

	public abstract View createDetailView(int position, View convertView, ViewGroup parent);

	public abstract View createCompactView(int position, View convertView, ViewGroup parent);
}
