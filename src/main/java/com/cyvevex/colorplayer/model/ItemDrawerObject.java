/*
 * A navigation-drawer row that inflates its own ripple layout in the constructor and tints its
 * label, icon and divider with the activity's theme colors. The icon is either a drawable
 * resource, when iconRes is non-zero, or a text glyph from a string resource shown in an icon
 * view. setSelected later recolors the same widgets with the accent color, unless color changes
 * have been turned off.
 */
package com.cyvevex.colorplayer.model;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevex.colorplayer.DBFragmentActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.theme.view.MaterialDesignIconView;
import com.cyvevex.theme.view.MaterialRippleLayout;

public class ItemDrawerObject {
	private String name;
	private boolean isSelected;
	private int id;
	private int iconRes;
	private Drawable mDrawable;
	private View mRootlayout;
	private ImageView mImgView;
	private MaterialDesignIconView mIconView;
	private TextView mTextView;
	private boolean isShowDivider;
	private View mDivider;
	private boolean isAllowChangeColor = true;
	private MaterialRippleLayout view;
	private DBFragmentActivity mContext;

	public ItemDrawerObject(DBFragmentActivity context, int idItem, String name, int iconRes, int textIcon) {
		this.id = idItem;
		this.name = name;
		this.iconRes = iconRes;
		mContext = context;
		// Inflated with a null parent, so the caller adds getView() to the drawer container
		// itself.
		view = (MaterialRippleLayout) LayoutInflater.from(context).inflate(R.layout.item_drawer, null);
		mRootlayout = view.findViewById(R.id.layout_root);
		view.setRippleColor(context.getResources().getColor(R.color.db_ripple_material_dark));

		mImgView = (ImageView) view.findViewById(R.id.img_options);
		mIconView = (MaterialDesignIconView) view.findViewById(R.id.icon_options);
		mTextView = (TextView) view.findViewById(R.id.tv_name_setting);
		mDivider = view.findViewById(R.id.divider);
		// isShowDivider is still false at this point, so the divider starts hidden until
		// setShowDivider(true) is called.
		mDivider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
		mDivider.setBackgroundColor(context.textHeadlineColor);
		mDivider.setAlpha(0.5f);
		mTextView.setText(name);
		mTextView.setTypeface(context.fontRegular);
		mTextView.setTextColor(context.textHeadlineColor);
		// mDrawable stays null in the glyph branch, and setSelected uses that to choose which
		// widget to recolor.
		if (iconRes != 0) {
			mIconView.setVisibility(View.GONE);
			mImgView.setVisibility(View.VISIBLE);
			mDrawable = context.getResources().getDrawable(iconRes);
			mImgView.setImageDrawable(mDrawable);
			mDrawable.setColorFilter(context.textHeadlineColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			mIconView.setVisibility(View.VISIBLE);
			mImgView.setVisibility(View.GONE);
			// textIcon is read only when iconRes is 0, and the string resource is parsed as HTML
			// before it is shown.
			mIconView.setText(Html.fromHtml(context.getString(textIcon)));
			mIconView.setTextColor(context.textHeadlineColor);
		}
	}

	public void setShowDivider(boolean isShowDivider) {
		this.isShowDivider = isShowDivider;
		mDivider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
	}

	public String getName() {
		return name;
	}

	/**
	 * Updates only the field; the text view keeps the label set in the constructor.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		if (mRootlayout != null) {
			mRootlayout.setOnClickListener(onClickListener);
		}
	}

	public void setSelected(boolean isSelected) {
		// When color changes are disabled the whole call is ignored, including the isSelected
		// flag.
		if (isAllowChangeColor) {
			this.isSelected = isSelected;
			int color = isSelected ? mContext.accentColor : mContext.textHeadlineColor;
			mTextView.setTextColor(color);
			if (mDrawable != null) {
				mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			} else {
				mIconView.setTextColor(color);
			}
		}
	}

	public boolean isAllowChangeColor() {
		return isAllowChangeColor;
	}

	public void setIsAllowChangeColor(boolean isAllowChangeColor) {
		this.isAllowChangeColor = isAllowChangeColor;
	}

	public int getIconRes() {
		return iconRes;
	}

	/**
	 * Changes only the stored value; the icon already shown is not reloaded.
	 */
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public View getView() {
		return view;
	}

	public View getRootlayout() {
		return mRootlayout;
	}
}
