/*
 * Builds compact grid cells for music groups, each showing a title, a song count and a glyph
 * chosen by group type. The constructor picks the glyph, and `bindRow` does the rest. When a cell
 * is first inflated, `bindRow` applies the theme colours, typefaces, glyph and optional row height
 * once. On every call it rebinds the title, the count and the click handler for that position.
 * Taps on the image area go to the registered `MusicGroupClickListener` with the group bound to
 * that cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

public class MusicGroupAdapter extends ObjectListAdapter implements
		MenuResources
{
	public static final String TAG = MusicGroupAdapter.class.getSimpleName();
	private final LayoutInflater inflater;
	private final int groupType;
	private final ThemeObject theme;
	private Typeface titleTypeface;
	private Typeface numberTypeface;
	private int iconRes;
	/**
	 * Read when a tap happens rather than when the cell is bound, so a listener set after cells
	 * exist still receives taps; null means taps are ignored.
	 */
	private MusicGroupClickListener onGroupClickListener;
	/**
	 * A fixed pixel height for each cell's root layout; 0 or a negative value keeps the height
	 * from the layout file.
	 */
	private final int rowHeight;

	public MusicGroupAdapter(DBFragmentActivity context, int groupType,
			ArrayList<MusicGroupObject> listData, Typeface titleTypeface,
			Typeface numberTypeface, int rowHeight)
	{
		super(context, listData);
		this.groupType = groupType;
		this.titleTypeface = titleTypeface;
		this.numberTypeface = numberTypeface;
		this.rowHeight = rowHeight;
		this.theme = context.theme;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The icon glyph depends on groupType: 4 uses the account icon, 3 the album icon and 2 the
		// folder icon. Any other value leaves iconRes at 0, so no glyph text is set.
		if (this.groupType == 4)
		{
			this.iconRes = R.string.icon_account;
		}
		else if (this.groupType == 3)
		{
			this.iconRes = R.string.icon_album;
		}
		else if (this.groupType == 2)
		{
			this.iconRes = R.string.icon_folder;
		}
	}

	@Override
	public View createDetailView(int position, View convertView,
			ViewGroup parent)
	{
		return null;
	}

	/**
	 * All compact cells are produced by `bindRow`, which both creates and recycles views.
	 */
	@Override
	public View createCompactView(int position, View convertView,
			ViewGroup parent)
	{
		return bindRow(convertView, position);
	}

	/**
	 * Theme styling is applied only on the inflate path, so a recycled view keeps the colours it
	 * had when first inflated. A recycled view is assumed to carry a `MusicGroupViewHolder` tag.
	 */
	private View bindRow(View convertView, int position)
	{
		final MusicGroupViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new MusicGroupViewHolder();
			convertView = inflater.inflate(R.layout.item_music_group, null);
			convertView.setTag(viewHolder);

			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.titleView.setTypeface(titleTypeface);
			viewHolder.titleView.setTextColor(theme.getGridHeadlineColor());
			// Selecting the title lets a marquee-ellipsized `TextView` scroll long names without
			// user focus.
			viewHolder.titleView.setSelected(true);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.tv_number_music);
			viewHolder.countView.setTypeface(numberTypeface);
			viewHolder.countView.setTextColor(theme.getGridBodyColor());
			viewHolder.rippleLayout = (MaterialRippleLayout) convertView
					.findViewById(R.id.layout_ripple_img);

			((DBFragmentActivity) context).setRippleLayoutListener(
					viewHolder.rippleLayout, null);

			viewHolder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_root);
			viewHolder.rootLayout.setBackgroundColor(theme.getGridItemColor());

			viewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_img);
			viewHolder.bottomLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_bottom);
			viewHolder.bottomLayout.setBackgroundColor(theme
					.getTextOverlayColor());
			viewHolder.iconView = (MaterialDesignIconView) convertView
					.findViewById(R.id.icon_default);
			viewHolder.iconView.setTextColor(theme.getGridIconColor());
			// An `iconRes` of 0, from an unrecognised group type, leaves the glyph view with
			// whatever text the layout gives it.
			if (this.iconRes != 0)
			{
				viewHolder.iconView.setText(Html.fromHtml(context
						.getString(this.iconRes)));
			}
			if (this.rowHeight > 0)
			{
				// The cast requires the parent of `layout_root` in `item_music_group` to be a
				// `FrameLayout`; any other parent throws `ClassCastException`. With `rowHeight`
				// 240 the root becomes 240 px tall.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.rootLayout
						.getLayoutParams();
				params.height = this.rowHeight;
				viewHolder.rootLayout.setLayoutParams(params);
			}
		}
		else
		{
			viewHolder = (MusicGroupViewHolder) convertView.getTag();
		}
		// `items` comes from `ObjectListAdapter` and must hold only `MusicGroupObject` entries at
		// this position, or the cast fails.
		final MusicGroupObject musicGroup = (MusicGroupObject) items
				.get(position);
		String title = musicGroup.getTitle();

		// Null, empty and any casing of "<unknown>" all fall back to the localized unknown title,
		// so "<UNKNOWN>" is not shown as-is.
		if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("<unknown>"))
		{
			viewHolder.titleView.setText(title);
		}
		else
		{
			viewHolder.titleView.setText(R.string.title_unknown);
		}

		viewHolder.countView.setText(musicGroup.getStrNumberSongs(context));

		// The listener is rebound on every bind so that it captures this position's group;
		// otherwise a recycled cell would report the group it showed before.
		viewHolder.imageLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onGroupClickListener != null)
				{
					onGroupClickListener.onGroupClick(musicGroup);
				}
			}
		});
		return convertView;
	}

	public void setOnGroupClickListener(
			MusicGroupClickListener onGroupClickListener)
	{
		this.onGroupClickListener = onGroupClickListener;
	}

	/**
	 * Caches the child views found at inflate time so that rebinding a recycled cell needs no
	 * further `findViewById` lookups.
	 */
	private static class MusicGroupViewHolder
	{
		public TextView titleView;
		public TextView countView;
		public MaterialRippleLayout rippleLayout;
		public RelativeLayout rootLayout;
		public MaterialDesignIconView iconView;
		public RelativeLayout bottomLayout;
		public RelativeLayout imageLayout;
	}

	public interface MusicGroupClickListener
	{
		public void onGroupClick(MusicGroupObject entry);
	}
}
