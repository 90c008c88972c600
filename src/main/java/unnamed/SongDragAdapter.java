/*
 * Binds a list of (id, track) pairs to reorderable rows in a drag-and-drop list, showing each
 * track's title, artist, favorite heart and, optionally, artwork. The constructor passes the list
 * through setItemList, so the local tracks reference and the base class receive the same list
 * object, and getItemId reads ids from the base class's mItemList. onCreateViewHolder inflates a
 * row, and SongViewHolder applies the typefaces and theme colors once. onBindViewHolder then fills
 * that row for a position and wires its clicks. Row and menu taps go to the listener given to
 * setListener, while the heart toggles favorite membership through MusicLibrary and then notifies
 * the activity.
 */
package unnamed;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

public class SongDragAdapter extends DragItemAdapter<Pair<Long, TrackObject>, SongDragAdapter.SongViewHolder> implements MenuResources {


    public static final String TAG = SongDragAdapter.class.getSimpleName();
    /**
     * Supplies strings, theme colors and the player action calls used by the favorite toggle, and
     * is the context for image loading.
     */
    private final DBFragmentActivity activity;
    private ArrayList<Pair<Long, TrackObject>> tracks;
    private Typeface titleTypeface;
    private Typeface artistTypeface;
    /**
     * Fixed at construction, so every bound row takes the same artwork branch and a hidden artwork
     * view is never shown again by this adapter.
     */
    private boolean showArtwork;

    public SongDragAdapter(DBFragmentActivity activity, ArrayList<Pair<Long, TrackObject>> tracks, Typeface titleTypeface, Typeface artistTypeface, boolean dragOnLongPress, boolean showArtwork) {
        super(dragOnLongPress);
        this.activity = activity;
        this.tracks = tracks;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.showArtwork = showArtwork;
        // Ids come from each pair's first value in getItemId, so that value must be unique within
        // the list for stable ids to stay consistent while rows are dragged.
        setHasStableIds(true);
        setItemList(tracks);
    }

    @Override
    public void setItemList(List list) {
        super.setItemList(list);
        tracks = (ArrayList<Pair<Long, TrackObject>>) list;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_drop_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only the track half of the pair is used for display; the Long half serves as the row id.
        final TrackObject track = tracks.get(position).second;
        // Captured at bind time, so the heart's click handler decides between adding and removing
        // from this value even if the track changes later, until the row is bound again.
        final boolean favorite = track.isFavorite();
        holder.favorite.setText(Html.fromHtml(activity.getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));

        // A null or empty title clears the text, so a recycled row never keeps the previous
        // track's title.
        if (!TextUtils.isEmpty(track.getTitle())) {
            holder.title.setText(track.getTitle());
        } else {
            holder.title.setText("");
        }
        String artist = track.getArtist();
        // Artists that are empty or literally "<unknown>" (any letter case) both show the
        // localized unknown label.
        if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
            holder.artist.setText(R.string.title_unknown);
        } else {
            holder.artist.setText(artist);
        }

        if (showArtwork) {
            // Artwork order: a stored artwork path is loaded first; failing that, embedded artwork
            // is read from the track URI; otherwise the default drawable is shown.
            String artWork = track.getArtWork();
            if (!TextUtils.isEmpty(artWork)) {
                ImageLoader.loadImage(activity, holder.artwork, artWork, R.drawable.ic_rec_music_default);
            } else {
                Uri uri = track.getURI();
                // A failed thumbnail load is recorded on the track, because loadEmbeddedArtwork
                // returning false sets the flag. Later binds of that track then go straight to the
                // default image instead of retrying.
                if (uri != null && !track.isLoadImgFail()) {
                    track.setIsLoadImgFail(!ImageLoader.loadEmbeddedArtwork(activity, holder.artwork, uri, R.drawable.ic_rec_music_default));
                } else {
                    holder.artwork.setImageResource(R.drawable.ic_rec_music_default);
                }
            }
        } else {
            holder.artwork.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so each row's closures refer to the track at its
        // current position rather than one from an earlier bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, in which case row taps do nothing.
                if (listener != null) {
                    listener.onItemClick(track);
                }
            }
        });

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(v, track);
                }
            }
        });

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not yet a favorite: the track is added to list 1, and the add-favorite action is
                // sent to the player from the callback. A favorite is removed from list 1 instead,
                // and the broadcast carries the track id as a string.
                if (!favorite) {
                    MusicLibrary.getInstance().addTrackToList(activity, track, 1, new Callback() {
                        @Override
                        public void onAction() {
                            activity.sendPlayerAction(".action.ACTION_ADD_FAVORITE");
                        }
                    });
                } else {
                    MusicLibrary.getInstance().removeTrackFromList(activity, track, 1, new Callback() {
                        @Override
                        public void onAction() {
                            activity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", String.valueOf(track.getId()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by every row's click handlers; it is read at click time, so setting it after binding
     * still takes effect.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Returns the Long from the pair at this position; with stable ids enabled this is the
        // identity that persists across reorders.
        return mItemList.get(position).first;
    }

    public interface OnItemClickListener {
        void onItemClick(TrackObject track);

        void onMenuClick(View v, TrackObject track);
    }

    /**
     * Non-static so its constructor can read the adapter's typefaces and the activity's theme
     * colors.
     */
    public class SongViewHolder extends DragItemAdapter.ViewHolder {

        public MaterialDesignIconView favorite;
        public TextView title;
        public TextView artist;
        public MaterialDesignIconView menu;
        public MaterialDesignIconView up;
        public MaterialDesignIconView down;
        public ImageView artwork;
        public RelativeLayout root;
        public LinearLayout dragLayout;
        public MaterialRippleLayout favoriteLayout;
        public MaterialRippleLayout menuLayout;

        public SongViewHolder(View itemView) {
            // The drag handle id passed to the base holder is the same layout that dragLayout
            // refers to below.
            super(itemView, R.id.layout_drag_drop);

            title = (TextView) itemView.findViewById(R.id.tv_song);
            title.setTypeface(titleTypeface);
            artist = (TextView) itemView.findViewById(R.id.tv_artist);
            artist.setTypeface(artistTypeface);
            menu = (MaterialDesignIconView) itemView.findViewById(R.id.img_menu);
            up = (MaterialDesignIconView) itemView.findViewById(R.id.img_up);
            down = (MaterialDesignIconView) itemView.findViewById(R.id.img_down);
            menuLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_menu);
            artwork = (ImageView) itemView.findViewById(R.id.img_track);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            dragLayout = (LinearLayout) itemView.findViewById(R.id.layout_drag_drop);
            favorite = (MaterialDesignIconView) itemView.findViewById(R.id.img_favorite);
            favoriteLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_favorite);

            // Headline color goes to the title and icons the user taps, and body color goes to the
            // artist and the up and down arrows.
            menu.setTextColor(activity.textHeadlineColor);
            favorite.setTextColor(activity.textHeadlineColor);
            up.setTextColor(activity.textBodyColor);
            down.setTextColor(activity.textBodyColor);
            title.setTextColor(activity.textHeadlineColor);
            artist.setTextColor(activity.textBodyColor);

            menuLayout.setRippleColor(activity.getResources().getColor(R.color.db_ripple_material_dark));

            favoriteLayout.setRippleColor(activity.getResources().getColor(R.color.db_ripple_material_dark));
        }

        /**
         * Reports every long click as handled to the drag library's holder.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
