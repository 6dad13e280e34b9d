/*
 * Horizontal row with an icon and a text label; its background switches between two loaded
 * drawables while pressed. The constructor creates the child views and their layout parameters but
 * adds neither. setIcon and setContent each attach their view, so the order of those calls sets
 * the left-to-right order. Call each setter once per item: addView on a view that already has a
 * parent throws IllegalStateException.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apkmanager.stringen.v1.StringResolver;

import app.device.DisplayUtil;
import app.device.NinePatchUtil;

/**
 * Kustom LinearLayout implementation that builds into a custom
 * layout item.
 */
public class IconItemView extends LinearLayout {

	private ImageView iconView;
	private TextView contentView;
	private LinearLayout.LayoutParams iconParams;
	private LinearLayout.LayoutParams contentParams;
	private Context context;
	/**
	 * Backgrounds for the normal and pressed states, loaded by resource name in the constructor;
	 * they are protected, so subclasses can reach them.
	 */
	protected Drawable enabledDrawable, pressedDrawable;
	
	public IconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		enabledDrawable=NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern());
		pressedDrawable=NinePatchUtil.loadDrawable(this.context, StringResolver._se_v1("").intern());
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Adds 5 dp of padding above and below the row, with no horizontal padding.
		setPadding(0, DisplayUtil.dp(this.context, 5), 0, DisplayUtil.dp(this.context, 5));
		setBackgroundDrawable(buildStateDrawable(enabledDrawable, pressedDrawable));
		
		iconView=new ImageView(this.context);
		
		contentView=new TextView(this.context);
		contentView.setTextSize(18f);
		contentView.setTextColor(Color.BLACK);
		
		// The icon is fixed at 50×50 dp, with 10 dp side margins and 5 dp vertical margins.
		iconParams=new LayoutParams(DisplayUtil.dp(getContext(), 50),DisplayUtil.dp(getContext(), 50));
		iconParams.setMargins(DisplayUtil.dp(getContext(), 10), DisplayUtil.dp(getContext(), 5), DisplayUtil.dp(getContext(), 10), DisplayUtil.dp(getContext(), 5));
		
		contentParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(DisplayUtil.dp(getContext(), 10), DisplayUtil.dp(getContext(), 5), DisplayUtil.dp(getContext(), 10), DisplayUtil.dp(getContext(), 5));
		
	}
	
	/**
	 * StateListDrawable picks the first state set that matches, so the pressed state is listed
	 * first. The empty set matches every state and serves as the fallback.
	 */
	public StateListDrawable buildStateDrawable(Drawable enabled, Drawable pressed) {
		StateListDrawable drawable=new StateListDrawable();
		
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[]{android.R.attr.state_enabled}, enabled);
		drawable.addState(new int[]{}, enabled);
		
		return drawable;
	}
	
	public void setContent(String content) {
		if(contentView!=null) {
			contentView.setText(content);
			addView(contentView, contentParams);
		} else {
			throw new RuntimeException(StringResolver._se_v1("").intern());
		}
	}
	
	public void setIcon(Drawable icon) {
		
		if(iconView!=null) {
			iconView.setImageDrawable(icon);
			addView(iconView, iconParams);
		} else {
			throw new RuntimeException(StringResolver._se_v1("").intern());
		}
	}
	
}
