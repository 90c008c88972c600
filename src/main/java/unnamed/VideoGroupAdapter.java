/*
 * Builds grid cells for video albums on top of ObjectListAdapter, whose context and items fields
 * it reads. createCompactView goes through bindView, which inflates and themes a cell only when
 * there is no view to reuse and stores a ViewHolder in the view's tag so recycled cells skip the
 * lookups. Each bind sets the album name and label, and shows a thumbnail from the album's last
 * video or, when there is none, a default icon glyph. Taps on the image area go to the Listener
 * given to setListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

public class VideoGroupAdapter extends ObjectListAdapter implements MenuResources {

    public static final String TAG = VideoGroupAdapter.class.getSimpleName();
    private Typeface titleTypeface;
    private Typeface countTypeface;
    private final LayoutInflater inflater;
    /**
     * Cell height in pixels; zero or less keeps the height from the layout.
     */
    private final int itemHeight;
    private final ThemeObject theme;
    /**
     * A string resource holding an icon glyph shown when an album has no usable thumbnail; zero
     * skips setting the glyph.
     */
    private int defaultIconRes;
    private Listener listener;

    public VideoGroupAdapter(DBFragmentActivity context, ArrayList<VideoAlbum> list, Typeface titleTypeface, Typeface countTypeface, int itemHeight) {
        super(context, list);
        this.titleTypeface = titleTypeface;
        this.countTypeface = countTypeface;
        this.itemHeight = itemHeight;
        // The theme is read once here, so grid colors applied to new cells do not follow later
        // theme changes.
        theme = context.theme;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultIconRes = R.string.icon_album;
    }

    @Override
    public View createDetailView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View createCompactView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    /**
     * Any non-null convertView is assumed to carry this class's ViewHolder in its tag; a view
     * inflated elsewhere would fail the cast.
     */
    private View bindView(View convertView, int position) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout params used below come from the inflated
            // root view itself.
            view = inflater.inflate(R.layout.item_video_group, null);
            view.setTag(holder);
            holder.title = (TextView) view.findViewById(R.id.tv_name);
            holder.title.setTypeface(titleTypeface);
            holder.title.setTextColor(theme.getGridHeadlineColor());
            // Selecting the title lets a marquee-style TextView scroll a long album name.
            holder.title.setSelected(true);
            holder.count = (TextView) view.findViewById(R.id.tv_number_music);
            holder.count.setTypeface(countTypeface);
            holder.count.setTextColor(theme.getGridBodyColor());
            holder.image = (ImageView) view.findViewById(R.id.img_view);
            holder.ripple = (MaterialRippleLayout) view.findViewById(R.id.layout_ripple_img);
            ((DBFragmentActivity) context).setRippleLayoutListener(holder.ripple, null);
            holder.root = (RelativeLayout) view.findViewById(R.id.layout_root);
            holder.root.setBackgroundColor(theme.getGridItemColor());

            holder.imageLayout = (RelativeLayout) view.findViewById(R.id.layout_img);
            holder.bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
            holder.bottom.setBackgroundColor(theme.getTextOverlayColor());

            holder.defaultIcon = (MaterialDesignIconView) view.findViewById(R.id.icon_default);
            holder.defaultIcon.setTextColor(theme.getGridIconColor());
            if (defaultIconRes != 0) {
                holder.defaultIcon.setText(Html.fromHtml(context.getString(defaultIconRes)));
            }
            if (itemHeight > 0) {
                // The cast requires the root's layout params to be FrameLayout params, otherwise
                // it throws ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.root.getLayoutParams();
                layoutParams.height = itemHeight;
                holder.root.setLayoutParams(layoutParams);
            }
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final VideoAlbum album = (VideoAlbum) items.get(position);
        holder.title.setText(album.getName());

        final ArrayList<VideoObject> videos = album.getVideos();
        // A null video list counts as empty, so such an album falls through to the default icon.
        int size = 0;
        if (videos != null) {
            size = videos.size();
        }
        holder.count.setText(album.getLabel(context));
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(album);
                }
            }
        });
        // The thumbnail comes from the album's last video; with 3 videos, index 2 is used.
        if (size > 0) {
            VideoObject video = videos.get(size - 1);
            String path = video.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Image and default icon are toggled in every branch because a recycled cell may
                // arrive in either state.
                holder.image.setVisibility(View.VISIBLE);
                holder.defaultIcon.setVisibility(View.GONE);
                ImageLoader.loadImage(context, holder.image, path, R.drawable.ic_video_default);
            } else {
                holder.image.setVisibility(View.GONE);
                holder.defaultIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.image.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onGroupClick(VideoAlbum album);
    }

    private static class ViewHolder {
        public TextView title;
        public TextView count;
        public RelativeLayout bottom;
        public RelativeLayout root;
        public RelativeLayout imageLayout;
        public ImageView image;
        public MaterialDesignIconView defaultIcon;
        public MaterialRippleLayout ripple;
    }
}
