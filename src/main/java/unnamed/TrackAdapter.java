/*
 * Builds song rows with a title, an artist, artwork, a favourite heart and a menu icon. `bindRow`
 * inflates and styles a row only when the supplied view is missing or not tagged with a
 * `TrackViewHolder`, then binds the track on every call. Artwork comes from a stored artwork
 * string, then the track's embedded art, then a default image. A failed embedded load is recorded
 * on the track so later binds skip it. The heart adds the track to list 1 in `MusicLibrary` or
 * removes it, then reports `onTrackToggled` on the UI thread. Row and menu taps go straight to the
 * `TrackActionListener`.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

public class TrackAdapter extends ObjectListAdapter implements MenuResources
{
    public static final String TAG = TrackAdapter.class.getSimpleName();
    private Typeface titleTypeface;
    private Typeface artistTypeface;
    /**
     * Read when events fire, including inside the library callbacks, so whichever listener is
     * current at that moment is notified.
     */
    private TrackActionListener onTrackListener;
    private LayoutInflater inflater;

    public TrackAdapter(DBFragmentActivity context, ArrayList<TrackObject> listData, Typeface titleTypeface, Typeface artistTypeface)
    {
        super(context, listData);
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * The tag check makes views tagged with any other holder type get replaced instead of being
     * cast.
     */
    public View bindRow(View convertView, int position)
    {
        final TrackViewHolder viewHolder;

        if (convertView == null || !(convertView.getTag() instanceof TrackViewHolder))
        {
            viewHolder = new TrackViewHolder();
            convertView = inflater.inflate(R.layout.item_song, null);
            convertView.setTag(viewHolder);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.titleView.setTypeface(titleTypeface);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tv_artist);
            viewHolder.artistView.setTypeface(artistTypeface);
            viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
            viewHolder.menuRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_menu);
            viewHolder.favoriteIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_favorite);
            viewHolder.favoriteRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_favorite);
            viewHolder.artImage = (ImageView) convertView.findViewById(R.id.img_track);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            // Theme colours come from the activity only at inflate time; recycled rows keep the
            // colours they were created with.
            viewHolder.menuIcon.setTextColor(((DBFragmentActivity)context).textHeadlineColor);
            viewHolder.favoriteIcon.setTextColor(((DBFragmentActivity)context).textHeadlineColor);
            viewHolder.titleView.setTextColor(((DBFragmentActivity)context).textHeadlineColor);
            viewHolder.artistView.setTextColor(((DBFragmentActivity)context).textBodyColor);
            viewHolder.menuRipple.setRippleColor(context.getResources().getColor(R.color.db_ripple_material_dark));
            viewHolder.favoriteRipple.setRippleColor(context.getResources().getColor(R.color.db_ripple_material_dark));
            
        }
        else
        {
            viewHolder = (TrackViewHolder) convertView.getTag();
        }
        final TrackObject track = (TrackObject) items.get(position);
        viewHolder.titleView.setText(track.getTitle());
        // The heart handler uses this value captured at bind time. A row must be rebound after a
        // toggle, or a second tap repeats the same add or remove instead of reversing it.
        final boolean favorite = track.isFavorite();
        viewHolder.favoriteIcon.setText(Html.fromHtml(context.getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));
        String artist = track.getArtist();
        // Null, empty or any casing of "<unknown>" shows the localized unknown text.
        if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>"))
        {
            viewHolder.artistView.setText(artist);
        }
        else
        {
            viewHolder.artistView.setText(R.string.title_unknown);
        }
        // Artwork is chosen in order. A non-empty artwork string is loaded with the default image
        // as placeholder. Otherwise a URI is tried for embedded art unless an earlier attempt
        // failed. Otherwise the default image is shown.
        String artWorkStr = track.getArtWork();
        if (!TextUtils.isEmpty(artWorkStr))
        {
            ImageLoader.loadImage(context, viewHolder.artImage, artWorkStr, R.drawable.ic_rec_music_default);
        }
        else
        {
            Uri uri = track.getURI();
            if (uri != null && !track.isLoadImgFail())
            {
                boolean loadImgSuccess = ImageLoader.loadEmbeddedArtwork(context, viewHolder.artImage, uri, R.drawable.ic_rec_music_default);
                // Stores the outcome on the track. For example, if the first embedded load returns
                // false, `isLoadImgFail` becomes true and every later bind of that track goes
                // straight to the default image.
                track.setIsLoadImgFail(!loadImgSuccess);
            }
            else
            {
                viewHolder.artImage.setImageResource(R.drawable.ic_rec_music_default);
            }
        }
        // Tapping anywhere on the row selects the track bound at this position.
        viewHolder.rootLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onTrackListener != null)
                {
                    onTrackListener.onTrackSelected(track);
                }
            }
        });

        // Passes the tapped menu icon view along with its track to `onTrackMenuClick`.
        viewHolder.menuIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (onTrackListener != null)
                {
                    onTrackListener.onTrackMenuClick(v, track);
                }

            }
        });
        // Adds or removes the track from list 1 depending on its favourite state at bind time. The
        // listener is told the new state only when the library invokes the callback.
        // `runOnUiThread` delivers `onTrackToggled` on the UI thread whichever thread calls
        // `onAction`, and the cast requires `context` to be an `Activity`.
        viewHolder.favoriteIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!favorite)
                {
                    MusicLibrary.getInstance().addTrackToList(context,
                            track,
                            1,
                            new Callback()
                            {
                                @Override
                                public void onAction()
                                {
                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (onTrackListener != null)
                                            {
                                                onTrackListener.onTrackToggled(track, true);
                                            }
                                        }
                                    });
                                }
                            });
                }
                else
                {

                    MusicLibrary.getInstance().removeTrackFromList(context,
                            track,
                            1,
                            new Callback()
                            {
                                @Override
                                public void onAction()
                                {

                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (onTrackListener != null)
                                            {
                                                onTrackListener.onTrackToggled(track, false);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces any earlier listener; passing null silences every row and favourite callback.
     */
    public void setOnTrackListener(TrackActionListener onTrackListener)
    {
        this.onTrackListener = onTrackListener;
    }

    /**
     * Caches the row's child views from inflate time so that rebinding a recycled row needs no
     * further lookups.
     */
    private static class TrackViewHolder
    {
        public TextView titleView;
        public TextView artistView;
        public MaterialDesignIconView menuIcon;
        public MaterialDesignIconView favoriteIcon;
        public MaterialRippleLayout menuRipple;
        public MaterialRippleLayout favoriteRipple;
        public RelativeLayout rootLayout;
        public ImageView artImage;
    }

}
