package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import color.ColorUtil;
import material.Attr;
import material.Style;
import material.Styleable;
import resources.ResourceUtil;
import theme.ThemeOverlay;

/**
 * A general themed {@link AppCompatCheckBox} that allows users to apply material
 * themes.
 */
public class ThemedCheckBox extends AppCompatCheckBox {
	private static final int defaultStyleRes = Style.checkBoxWidget;
	private static final int[][] stateSpecs = {
		{android.R.attr.state_enabled, android.R.attr.state_checked},
		{android.R.attr.state_enabled, -android.R.attr.state_checked},
		{-android.R.attr.state_enabled, android.R.attr.state_checked},
		{-android.R.attr.state_enabled,-android.R.attr.state_checked}
	};
	private ColorStateList tintList;
	private boolean useMaterialThemeColors;

	public ThemedCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, Attr.checkBoxStyle);
	}

	public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
		// Get the theming on CheckBox set by the parent material theme.
		context = getContext();
		TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, Styleable.checkBox, defStyleAttr, defaultStyleRes);
		if (a.hasValue(Styleable.checkBoxButtonTint)) {
			CompoundButtonCompat.setButtonTintList(this, ResourceUtil.getColorStateList(context, a, Styleable.checkBoxButtonTint));
		}
		useMaterialThemeColors = a.getBoolean(Styleable.checkBoxUseMaterialThemeColors, false);
		a.recycle();
	}


	private ColorStateList getMaterialThemeColorsTintList() {
		if (tintList == null) {
			int[][] states=stateSpecs;
			int[] colors=new int[states.length];
			int baseThumbColor = ColorUtil.getColor(this, Attr.colorChecked);
			int background = ColorUtil.getColor(this, Attr.colorBase);
			int leafColor = ColorUtil.getColor(this, Attr.colorContent);
			int i=0;
			
			colors[i++]=ColorUtil.layer(background, baseThumbColor, 1.0f);
			colors[i++]=ColorUtil.layer(background, leafColor, .54f);
			colors[i++]=ColorUtil.layer(background, leafColor, .38f);
			colors[i++]=ColorUtil.layer(background, leafColor, .38f);
			tintList = new ColorStateList(states, colors);
		}
		return tintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	/**
	 * Sets whether or not to override the default styling, using theme colors
	 * specific to component.
	 *
	 * @param useMaterialThemeColors Whether to apply material-themed coloring to the button
	 */
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
	}
}
