/*
 * Checkbox that reads Material checkbox attributes and can tint its button from theme colors. The
 * constructor wraps the context in a Material theme overlay, applies an explicit buttonTint if one
 * is given, and records useMaterialThemeColors. When the view attaches to a window with that flag
 * set and no tint already applied, it builds a four-state tint list from the theme. The list is
 * computed once and cached in tintList.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A general themed {@link AppCompatCheckBox} that allows users to apply material
 * themes.
 */
public class ThemedCheckBox extends AppCompatCheckBox {
	private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
	/**
	 * The order must match the colors array built below: enabled checked, enabled unchecked,
	 * disabled checked, disabled unchecked. A minus sign means the state is absent.
	 */
	private static final int[][] stateSpecs = {
		{android.R.attr.state_enabled, android.R.attr.state_checked},
		{android.R.attr.state_enabled, -android.R.attr.state_checked},
		{-android.R.attr.state_enabled, android.R.attr.state_checked},
		{-android.R.attr.state_enabled,-android.R.attr.state_checked}
	};
	private ColorStateList tintList;
	private boolean useMaterialThemeColors;

	public ThemedCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.checkboxStyle);
	}

	public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
		// Get the theming on CheckBox set by the parent material theme.
		context = getContext();
		// Attributes resolve against the overlay-wrapped context returned by getContext, falling
		// back to defaultStyleRes.
		TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defaultStyleRes);
		if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
			CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialCheckBox_buttonTint));
		}
		useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
		a.recycle();
	}


	private ColorStateList getMaterialThemeColorsTintList() {
		if (tintList == null) {
			int[][] states=stateSpecs;
			int[] colors=new int[states.length];
			int baseThumbColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
			int background = MaterialColors.getColor(this, R.attr.colorSurface);
			int leafColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
			int i=0;
			
			// The enabled checked state uses the activated color at full opacity. Enabled
			// unchecked layers onSurface at 54% over surface, and both disabled states use 38%.
			colors[i++]=MaterialColors.layer(background, baseThumbColor, 1.0f);
			colors[i++]=MaterialColors.layer(background, leafColor, .54f);
			colors[i++]=MaterialColors.layer(background, leafColor, .38f);
			colors[i++]=MaterialColors.layer(background, leafColor, .38f);
			tintList = new ColorStateList(states, colors);
		}
		return tintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An explicit buttonTint from XML takes precedence: the theme tint is applied only when no
		// tint is set.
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
		// Passing false sets the tint to null rather than restoring an earlier XML tint.
		CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
	}
}
