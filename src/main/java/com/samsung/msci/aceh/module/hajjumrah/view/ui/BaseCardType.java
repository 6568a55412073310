package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.basecardadapter.model.CardType;
import com.samsung.msci.aceh.module.hajjumrah.R;

/**
 * Base for the button-style card actions: it holds the ids of a container, icon and label,
 * defaulting to the centre-button layout, plus the icon drawable and label text to show.
 * initBehaviour finds those views inside a card, makes the container visible, fills icon and
 * label, and routes container clicks to the subclass's invokeAction. The setters only change
 * fields, so a change reaches the screen only through a later initBehaviour call.
 */
public abstract class BaseCardType implements CardType {

	private int viewId = R.id.bt_viewcontainer_centerbutton;
	private int iconId = R.id.iv_viewcontainer_centerbutton_icon;
	private int labelId = R.id.tv_viewcontainer_centerlabel;
	private int iconDrawableId;
	private int labelTextId;
	/**
	 * Null when the two-argument constructor is used, in which case the label keeps the background
	 * its layout gives it.
	 */
	private Drawable labelBackground;

	/**
	 * Set only by initBehaviour, so getIcon and getLabel return null before it runs.
	 */
	ImageView icon;
	TextView label;

	public BaseCardType(int iconDrawableId, int labelTextId) {
		this.iconDrawableId = iconDrawableId;
		this.labelTextId = labelTextId;
	}

	public BaseCardType(int iconDrawableId, int labelTextId,
			Drawable labelBackgound) {
		this.iconDrawableId = iconDrawableId;
		this.labelTextId = labelTextId;
		this.labelBackground = labelBackgound;
	}

	/**
	 * The parameter order is container, label, icon, unlike the field order; mixing them up finds
	 * the wrong views.
	 */
	public void adjustLayout(int viewId, int labelId, int iconId) {
		this.viewId = viewId;
		this.labelId = labelId;
		this.iconId = iconId;
	}

	@Override
	public void initBehaviour(Context context, View containerView) {

		// Each of the three ids must exist in containerView, or a lookup returns null and the
		// following call fails.
		ViewGroup container = (ViewGroup) containerView.findViewById(viewId);
		container.setVisibility(View.VISIBLE);

		icon = (ImageView) containerView.findViewById(iconId);
		Drawable iconD = context.getResources().getDrawable(iconDrawableId);
		icon.setImageDrawable(iconD);

		label = (TextView) containerView.findViewById(labelId);
		label.setText(labelTextId);
		if (labelBackground != null) {
			label.setBackgroundDrawable(labelBackground);
		}

		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				invokeAction();
			}
		});
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getLabelId() {
		return labelId;
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getLabel() {
		return label;
	}
	
	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}
	
	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}
	
	public int getLabelTextId() {
		return labelTextId;
	}
	
	public void setLabelTextId(int labelTextId) {
		this.labelTextId = labelTextId;
	}
	
	protected abstract void invokeAction();

}
