/*
 * Shows preset names from a string array in a spinner-style widget. `getView` renders the
 * collapsed selection and `getDropDownView` renders each row of the open drop-down. Tapping a
 * drop-down row sends a synthetic back key press down and up to the root view, then reports the
 * row's index to the `PresetSelectListener`. Both views use one typeface and the activity's
 * headline colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.theme.view.MaterialRippleLayout;

public class PresetNameAdapter extends ArrayAdapter<String>
{
    private DBFragmentActivity activity;
    /**
     * This is the same array handed to `ArrayAdapter`, and both view methods index it directly by
     * position, so each position must be below its length.
     */
    private String[] presetNames;
    private Typeface typeface;
    private final LayoutInflater inflater;
    private PresetSelectListener listener;

    public PresetNameAdapter(DBFragmentActivity context, int resource, String[] objects, Typeface typeface)
    {
        super(context, resource, objects);
        this.activity = context;
        this.presetNames = objects;
        this.typeface = typeface;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PresetViewHolder viewHolder;

        // A recycled view is assumed to carry a `PresetViewHolder`, because only views from this
        // method are passed back here.
        if (convertView == null)
        {
            viewHolder = new PresetViewHolder();
            convertView = inflater.inflate(R.layout.item_preset_name, null);
            convertView.setTag(viewHolder);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.nameView.setTypeface(typeface);
            viewHolder.nameView.setTextColor(activity.textHeadlineColor);
        }
        else
        {
            viewHolder = (PresetViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(presetNames[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        PresetDropDownHolder viewHolder;

        if (convertView == null)
        {
            viewHolder = new PresetDropDownHolder();
            convertView = inflater.inflate(R.layout.item_drop_down, null);
            convertView.setTag(viewHolder);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.nameView.setTypeface(typeface);
            viewHolder.nameView.setTextColor(activity.textHeadlineColor);
            viewHolder.rippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.layout_root);
            // Drop-down rows take the activity's dark main colour, read once when each row is
            // inflated.
            viewHolder.rippleLayout.setBackgroundColor(activity.mainColorDark);
            
            activity.setRippleLayoutListener(viewHolder.rippleLayout, null);
        }
        else
        {
            viewHolder = (PresetDropDownHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(presetNames[position]);
        // The handler is on the name text, not the whole row, and is rebound each time so that it
        // carries this row's final position.
        viewHolder.nameView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // simulate a back press to close the drop-down
                v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // The up event completes the down event, so the pair is handled as a full back key
                // press.
                v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                // The listener is notified only after both key events have been dispatched; with
                // no listener set, the tap still sends them.
                if (listener != null)
                {
                    listener.onPresetSelected(position);
                }
            }
        });
        return convertView;
    }

    public void setOnPresetSelectListener(PresetSelectListener listener)
    {
        this.listener = listener;
    }

    private static class PresetViewHolder
    {
        public TextView nameView;
    }

    private static class PresetDropDownHolder
    {
        public TextView nameView;
        public MaterialRippleLayout rippleLayout;
    }

    public interface PresetSelectListener
    {
        public void onPresetSelected(int position);
    }
}
