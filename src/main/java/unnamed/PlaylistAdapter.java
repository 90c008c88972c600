/*
 * Builds playlist rows showing a name, a text drawable beside it, and a song count with a singular
 * or plural wording. `bindRow` inflates and styles a row when there is no reusable view, then
 * binds the playlist at the given position on every call. Taps go through the single
 * `PlaylistListener`. A tap on the row reports a plain click, and a tap on the menu icon reports
 * the icon view along with the playlist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

public class PlaylistAdapter extends ObjectListAdapter implements MenuResources
{
    public static final String TAG = PlaylistAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private Typeface titleTypeface;
    private Typeface countTypeface;
    /**
     * Checked at tap time, so it may be set or replaced after rows are shown; while it is null,
     * taps do nothing.
     */
    private PlaylistListener onPlaylistListener;

    public PlaylistAdapter(DBFragmentActivity context, ArrayList<PlaylistObject> listData, Typeface titleTypeface, Typeface countTypeface)
    {
        super(context, listData);
        this.titleTypeface = titleTypeface;
        this.countTypeface = countTypeface;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View createDetailView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View createCompactView(int position, View convertView, ViewGroup parent)
    {
        return bindRow(convertView, position);
    }

    /**
     * The tag check means a recycled view that does not hold a `PlaylistViewHolder` is discarded
     * and a fresh row is inflated instead of being cast.
     */
    private View bindRow(View convertView, int position)
    {
        final PlaylistViewHolder viewHolder;

        if (convertView == null || !(convertView.getTag() instanceof PlaylistViewHolder))
        {
            viewHolder = new PlaylistViewHolder();
            convertView = inflater.inflate(R.layout.item_playlist, null);
            convertView.setTag(viewHolder);

            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_playlist_name);
            viewHolder.titleView.setTypeface(titleTypeface);
            // Colours are read from the activity's fields only when a row is inflated, so a
            // recycled row keeps the colours current at that time.
            viewHolder.titleView
                    .setTextColor((((DBFragmentActivity) context).textHeadlineColor));
            viewHolder.countView = (TextView) convertView
                    .findViewById(R.id.tv_number_music);
            viewHolder.countView.setTypeface(countTypeface);
            viewHolder.countView
                    .setTextColor((((DBFragmentActivity) context).textBodyColor));
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_playlist);
            viewHolder.menuIcon = (MaterialDesignIconView) convertView
                    .findViewById(R.id.img_menu);
            viewHolder.menuIcon
                    .setTextColor((((DBFragmentActivity) context).textHeadlineColor));
            viewHolder.rootLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_root);
            viewHolder.rootLayout
                    .setBackgroundResource(R.drawable.bg_ripple_dark_selector);
            
            viewHolder.menuRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_menu);
            viewHolder.menuRipple.setRippleColor(context.getResources().getColor(R.color.db_ripple_material_dark));
        }
        else
        {
            viewHolder = (PlaylistViewHolder) convertView.getTag();
        }
        final PlaylistObject playlistObj = (PlaylistObject) items.get(position);
        viewHolder.titleView.setText(playlistObj.getTitle());
        // The drawable is replaced on every bind, so a recycled row never shows the previous
        // playlist's image.
        viewHolder.imageView.setBackgroundDrawable(playlistObj
                .getTextDrawable());
        // A null track list counts as 0 songs rather than failing.
        int countSongs = 0;

        if (playlistObj.getListTrackObjects() != null)
        {
            countSongs = playlistObj.getListTrackObjects().size();
        }
        String countStr;

        // Counts of 0 and 1 use the singular format string, and anything larger uses the plural
        // one. For example, 0 formats `format_number_music` with "0", and 5 formats
        // `format_number_musics` with "5".
        if (countSongs <= 1)
        {
            countStr = String.format(context
                    .getString(R.string.format_number_music), String
                    .valueOf(countSongs));
        }
        else
        {
            countStr = String.format(context
                    .getString(R.string.format_number_musics), String
                    .valueOf(countSongs));
        }
        viewHolder.countView.setText(countStr);
        // Rebound on each bind so that it captures this position's playlist object.
        viewHolder.rootLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onPlaylistListener != null)
                {
                    onPlaylistListener.onPlaylistClick(playlistObj);
                }
            }
        });

        // Passes the tapped icon view along with the playlist to `onPlaylistMenuClick`.
        viewHolder.menuIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (onPlaylistListener != null)
                {
                    onPlaylistListener.onPlaylistMenuClick(v, playlistObj);
                }
            }
        });
        return convertView;
    }

    public void setOnPlaylistListener(PlaylistListener onPlaylistListener)
    {
        this.onPlaylistListener = onPlaylistListener;
    }

    /**
     * Holds the row's child views, found once at inflate time and reused on every rebind.
     */
    private static class PlaylistViewHolder
    {
        public TextView titleView;
        public TextView countView;
        public ImageView imageView;
        public MaterialDesignIconView menuIcon;
        public RelativeLayout rootLayout;
        public MaterialRippleLayout menuRipple;
    }

    /**
     * Both callbacks receive the playlist bound to the row at the moment it was last bound.
     */
    public interface PlaylistListener
    {
        public void onPlaylistClick(PlaylistObject playlistObj);

        public void onPlaylistMenuClick(View v, PlaylistObject playlistObj);
    }
}
