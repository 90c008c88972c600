/*
 * Builds list rows for videos on top of ObjectListAdapter, using its context and items fields.
 * createCompactView goes through bindView, which inflates and styles a row only when the offered
 * view lacks this class's ViewHolder tag, then fills title, duration, favorite heart, elapsed-time
 * label and thumbnail for the position. Row and heart taps are forwarded to the Listener set
 * through setListener, and the adapter changes no video state itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Date;

public class VideoListAdapter extends ObjectListAdapter implements MenuResources {

  public static final String TAG = VideoListAdapter.class.getSimpleName();
  private Typeface titleTypeface;
  private Typeface durationTypeface;
  private LayoutInflater inflater;
  private Listener listener;
  /**
   * Fixed at construction; elapsed times are measured from adapter creation, not from each bind.
   */
  private final Date now;

  public VideoListAdapter(DBFragmentActivity context, ArrayList<VideoObject> list, Typeface titleTypeface, Typeface durationTypeface) {
    super(context, list);
    this.titleTypeface = titleTypeface;
    this.durationTypeface = durationTypeface;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    now = new Date();
  }

  @Override
  public View createDetailView(int position, View convertView, ViewGroup parent) {
    return null;
  }

  @Override
  public View createCompactView(int position, View convertView, ViewGroup parent) {
    return bindView(convertView, position);
  }

  public View bindView(View convertview, int position) {
    ViewHolder holder;
    View view;
    // A recycled view is reused only when its tag is this adapter's ViewHolder; otherwise a fresh
    // row is inflated rather than risking a failed cast.
    if (convertview == null || convertview != null && !(convertview.getTag() instanceof ViewHolder)) {
      holder = new ViewHolder();
      view = inflater.inflate(R.layout.item_video, null);
      view.setTag(holder);

      holder.title = (TextView) view.findViewById(R.id.tv_song);
      holder.title.setTypeface(titleTypeface);
      holder.duration = (TextView) view.findViewById(R.id.tv_duration);
      holder.duration.setTypeface(durationTypeface);
      holder.time = (TextView) view.findViewById(R.id.tv_time);
      holder.time.setTypeface(durationTypeface);
      holder.favorite = (MaterialDesignIconView) view.findViewById(R.id.img_favorite);
      holder.favoriteLayout = (MaterialRippleLayout) view.findViewById(R.id.layout_favorite);
      holder.image = (ImageView) view.findViewById(R.id.img_video);
      holder.root = (RelativeLayout) view.findViewById(R.id.layout_root);

      // Colors come from the activity, so the context passed to the constructor must remain a
      // DBFragmentActivity for these casts.
      holder.favorite.setTextColor(((DBFragmentActivity) context).textHeadlineColor);
      holder.title.setTextColor(((DBFragmentActivity) context).textHeadlineColor);
      holder.favoriteLayout.setRippleColor(context.getResources().getColor(R.color.db_ripple_material_dark));
      holder.root.setBackgroundResource(R.drawable.bg_ripple_dark_selector);
    } else {
      view = convertview;
      holder = (ViewHolder) view.getTag();
    }

    final VideoObject video = (VideoObject) items.get(position);
    holder.title.setText(Html.fromHtml(video.getTitle(context)));
    holder.duration.setText(((DBFragmentActivity) context).formatDuration(video.getDuration()));

    boolean selected = video.isSelected();
    // The heart reflects isSelected at bind time; the row shows a change only after it is bound
    // again.
    holder.favorite.setText(Html.fromHtml(context.getString(selected ? R.string.icon_heart : R.string.icon_heart_outline)));

    final Date dateModified = video.getDateModified();
    if (dateModified != null) {
      holder.time.setVisibility(View.VISIBLE);
      // Elapsed milliseconds are divided into seconds; a date 3600000 ms before adapter creation
      // passes 3600 to the formatter.
      final long elapsed = now.getTime() - dateModified.getTime();
      String timeText = DateFormatter.formatTimeAgo(context, elapsed / 1000);
      holder.time.setText(timeText);
    } else {
      holder.time.setVisibility(View.GONE);
    }

    String path = video.getPath();
    // An empty or null path sets the default image directly, clearing any thumbnail left from a
    // recycled row.
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.loadImage(context, holder.image, path, R.drawable.ic_video_default);
    } else {
      holder.image.setImageResource(R.drawable.ic_video_default);
    }

    // Click handlers are set again on every bind so they capture the video at this position rather
    // than one from a previous use of the row.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(video);
        }
      }
    });

    holder.favorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onFavoriteClick(video);
        }
      }
    });

    return view;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {

    void onItemClick(VideoObject item);

    void onFavoriteClick(VideoObject item);
  }

  private static class ViewHolder {

    public MaterialDesignIconView favorite;
    public MaterialRippleLayout favoriteLayout;
    public RelativeLayout root;
    public TextView title;
    public TextView duration;
    public ImageView image;
    public TextView time;
  }
}
