/*
 * Lists themes as cards, each showing the name and a badge (free, pro or purchased). A card also
 * shows a tick when the theme is selected, a background image or fallback colour, and five colour
 * swatches from the theme. `createCompactView` inflates and styles a card when no view is
 * supplied, then binds the theme at the position every time. The badge reads the premium state
 * from `SettingsPrefs` on each bind, so redrawing the list picks up a purchase. Taps on the image
 * area go to the `ThemeSelectListener` with that card's theme.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.ThemeObject;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

public class ThemeAdapter extends ObjectListAdapter implements MenuResources
{
    public static final String TAG = ThemeAdapter.class.getSimpleName();
    private Typeface titleTypeface;
    /**
     * Checked at tap time; null means image taps are ignored.
     */
    private ThemeSelectListener onThemeSelectListener;

    public ThemeAdapter(DBFragmentActivity context, ArrayList<ThemeObject> listData, Typeface titleTypeface)
    {
        super(context, listData);
        this.titleTypeface = titleTypeface;
    }

    @Override
    public View createDetailView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View createCompactView(int position, View convertView, ViewGroup parent)
    {
        // Unlike the other adapters here, it gets a `LayoutInflater` for each new card instead of
        // keeping one.
        final ThemeViewHolder viewHolder;

        // A recycled view is assumed to carry a `ThemeViewHolder` tag.
        if (convertView == null)
        {
            viewHolder = new ThemeViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_theme, null);
            convertView.setTag(viewHolder);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_theme_name);
            viewHolder.titleView.setTypeface(titleTypeface);
            viewHolder.proView = (TextView) convertView
                    .findViewById(R.id.tv_pro_version);
            viewHolder.proView.setTypeface(titleTypeface);
            viewHolder.titleView
                    .setTextColor((((DBFragmentActivity) context).textHeadlineColor));
            viewHolder.titleView.setSelected(true);
            viewHolder.selectedIcon = (MaterialDesignIconView) convertView
                    .findViewById(R.id.icon_selected);
            viewHolder.selectedIcon
                    .setTextColor((((DBFragmentActivity) context).textHeadlineColor));
            viewHolder.bgImage = (ImageView) convertView
                    .findViewById(R.id.img_bg);
            // The ripple listener is attached once per inflated card, with a null second argument.
            viewHolder.rippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.layout_ripple_theme);
            
            ((DBFragmentActivity) context).setRippleLayoutListener(viewHolder.rippleLayout, null);
            viewHolder.rootLayout = (LinearLayout) convertView
                    .findViewById(R.id.layout_root);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_img);
            viewHolder.color1View = convertView
                    .findViewById(R.id.img_color1);
            viewHolder.color2View = convertView
                    .findViewById(R.id.img_color2);
            viewHolder.color3View = convertView
                    .findViewById(R.id.img_color3);
            viewHolder.color4View = convertView
                    .findViewById(R.id.img_color4);
            viewHolder.color5View = convertView
                    .findViewById(R.id.img_color5);
        }
        else
        {
            viewHolder = (ThemeViewHolder) convertView.getTag();
        }
        // `items` must hold `ThemeObject` entries, or this cast throws.
        final ThemeObject themeObj = (ThemeObject) items.get(position);
        viewHolder.titleView.setText(themeObj.getName());
        // Chooses among three badges. A theme that needs no purchase shows the free badge on red.
        // A paid theme shows the pro badge on gold if the user is not premium, or the purchased
        // badge on green if they are.
        if (!themeObj.isNeedPurchase())
        {
            viewHolder.proView.setText(R.string.title_free);
            viewHolder.proView.setBackgroundColor(context.getResources()
                    .getColor(R.color.red));
        }
        else
        {
            if (!SettingsPrefs.isPremium(context))
            {
                viewHolder.proView.setText(R.string.title_pro);
                viewHolder.proView.setBackgroundColor(context.getResources()
                        .getColor(R.color.golden));
            }
            else
            {
                viewHolder.proView.setText(R.string.title_purchased);
                viewHolder.proView.setBackgroundColor(context.getResources()
                        .getColor(R.color.green_premium));
            }
        }
        if (themeObj.isSelected())
        {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // `INVISIBLE` keeps the tick's space, so titles line up whether or not a theme is
            // selected.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        String imgUrl = themeObj.getBg();

        // A non-empty background URL is loaded with a transparent placeholder. Otherwise the image
        // is cleared to transparent so that the theme's dark main colour, set as the view
        // background, shows through.
        if (!TextUtils.isEmpty(imgUrl))
        {
                ImageLoader.loadImage(context, viewHolder.bgImage, imgUrl,
                        R.drawable.background_transparent);
        }
        else
        {
            viewHolder.bgImage
                    .setImageResource(R.drawable.background_transparent);
            viewHolder.bgImage.setBackgroundColor(themeObj
                    .getMainColorDark());
        }
        // Swatches map by id: `img_color1` shows all songs, 2 artist, 3 album, 4 recent and 5
        // playlist.
        viewHolder.color1View.setBackgroundColor(themeObj
                .getHomeAllSongColor());
        viewHolder.color2View.setBackgroundColor(themeObj.getHomeArtistColor());
        viewHolder.color3View.setBackgroundColor(themeObj.getHomeAlbumColor());
        viewHolder.color5View.setBackgroundColor(themeObj.getHomePlaylistColor());
        viewHolder.color4View.setBackgroundColor(themeObj.getHomeRecentColor());
        // The handler is rebound on each bind so that it captures this card's theme.
        viewHolder.imageLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(onThemeSelectListener!=null){
                    onThemeSelectListener.onThemeClick(themeObj);
                }
            }
        });
        return convertView;
    }

    public void setOnThemeSelectListener(ThemeSelectListener onThemeSelectListener)
    {
        this.onThemeSelectListener = onThemeSelectListener;
    }

    private static class ThemeViewHolder
    {
        public TextView titleView;
        public TextView proView;
        public MaterialDesignIconView selectedIcon;
        public ImageView bgImage;
        public LinearLayout rootLayout;
        public View color1View;
        public View color3View;
        public View color2View;
        public View color4View;
        public View color5View;
        public MaterialRippleLayout rippleLayout;
        public RelativeLayout imageLayout;
    }
    public interface ThemeSelectListener {
        public void onThemeClick(ThemeObject entry);
    }
}
