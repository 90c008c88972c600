/*
 * Binds (id, video) pairs to reorderable rows in a drag-and-drop list, showing title, formatted
 * duration, an elapsed-time label, a thumbnail and a heart icon. It follows the same pattern as
 * the song adapter: setItemList keeps the local list and the base class on the same list object,
 * getItemId reads ids from the pair's first value, and VideoDragViewHolder styles each row once
 * when it is created. Row and heart taps go only to the Listener set through setListener; the
 * adapter itself does not change the favorite state.
 */
package unnamed;

import android.graphics.Typeface;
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
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoDragAdapter extends DragItemAdapter<Pair<Long, VideoObject>, VideoDragAdapter.VideoDragViewHolder> implements MenuResources {

    public static final String TAG = VideoDragAdapter.class.getSimpleName();
    private final DBFragmentActivity activity;
    private ArrayList<Pair<Long, VideoObject>> list;
    private Typeface titleTypeface;
    private Typeface durationTypeface;
    /**
     * Captured once at construction, so every elapsed-time label is measured from when the adapter
     * was created, not from when a row is bound.
     */
    private final Date now;

    public VideoDragAdapter(DBFragmentActivity activity, ArrayList<Pair<Long, VideoObject>> list, Typeface titleTypeface, Typeface durationTypeface, boolean dragOnLongPress) {
        super(dragOnLongPress);
        this.activity = activity;
        this.list = list;
        this.titleTypeface = titleTypeface;
        this.durationTypeface = durationTypeface;
        now = new Date();
        // Stable ids rely on the pair's Long being unique per item, as returned by getItemId.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public void setItemList(List list) {
        super.setItemList(list);
        // Requires an ArrayList; another List type throws ClassCastException after the base class
        // has already stored it.
        this.list = (ArrayList<Pair<Long, VideoObject>>) list;
    }

    @Override
    public VideoDragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_video, parent, false);
        return new VideoDragViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoDragViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final VideoObject video = list.get(position).second;
        // The title is parsed as HTML, so markup returned by getTitle is rendered rather than
        // shown literally.
        holder.title.setText(Html.fromHtml(video.getTitle(activity)));
        holder.duration.setText(activity.formatDuration(video.getDuration()));

        Date dateModified = video.getDateModified();

        // Without a modified date the time label is hidden, and it is made visible again in the
        // other branch because the row may be recycled from one that hid it.
        if (dateModified != null) {
            holder.time.setVisibility(View.VISIBLE);
            // Milliseconds, turned into seconds for the formatter; a video modified 90 seconds
            // before the adapter was created gives 90000 ms and passes 90.
            long elapsed = now.getTime() - dateModified.getTime();
            String timeText = DateFormatter.formatTimeAgo(activity, elapsed / 1000);
            holder.time.setText(timeText);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        String path = video.getPath();
        // A non-empty path is handed to ImageLoader with the default drawable as fallback; an
        // empty or null path sets the default directly so a recycled row drops its old thumbnail.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.loadImage(activity, holder.image, path, R.drawable.ic_video_default);
        } else {
            holder.image.setImageResource(R.drawable.ic_video_default);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(video);
                }
            }
        });

        // The heart only forwards the tap; the listener is expected to change the video's selected
        // state and rebind, since the icon below reflects isSelected at bind time.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteClick(video);
                }
            }
        });

        boolean selected = video.isSelected();
        // Filled heart when isSelected is true, outline otherwise.
        holder.favorite.setText(Html.fromHtml(activity.getString(selected ? R.string.icon_heart : R.string.icon_heart_outline)));
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Returns the id half of the pair, read from the base class's list.
        return mItemList.get(position).first;
    }

    public interface Listener {

        void onItemClick(VideoObject item);

        void onFavoriteClick(VideoObject item);
    }

    public class VideoDragViewHolder extends DragItemAdapter.ViewHolder {

        public RelativeLayout root;
        public LinearLayout dragLayout;
        public MaterialDesignIconView favorite;
        public MaterialRippleLayout favoriteLayout;
        public TextView title;
        public TextView duration;
        public TextView time;
        public ImageView image;

        public VideoDragViewHolder(View itemView) {
            // The drag handle id given to the base holder is the layout also stored in dragLayout.
            super(itemView, R.id.layout_drag_drop);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            dragLayout = (LinearLayout) itemView.findViewById(R.id.layout_drag_drop);
            favorite = (MaterialDesignIconView) itemView.findViewById(R.id.img_favorite);
            favoriteLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_favorite);
            favorite.setTextColor(activity.textHeadlineColor);
            title = (TextView) itemView.findViewById(R.id.tv_song);
            title.setTypeface(titleTypeface);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            duration.setTypeface(durationTypeface);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            // The time label shares the duration typeface.
            time.setTypeface(durationTypeface);
            image = (ImageView) itemView.findViewById(R.id.img_video);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);

            favoriteLayout.setRippleColor(activity.getResources().getColor(R.color.db_ripple_material_dark));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
