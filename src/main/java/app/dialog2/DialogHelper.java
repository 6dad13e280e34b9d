/*
 * Builds a vertical list of three icon-and-text rows and holds static state for the package: the
 * progress callback set by DialogBuilder, one click listener shared by every row, and a handler.
 * Each row gets its icon, label and tag from resolved strings, so the shared listener can tell
 * rows apart only by tag. A one-pixel gray divider follows each row, the last one included.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import apkmanager.stringen.v1.StringResolver;

import app.callbacks.ProgressSink;
import app.device.DisplayUtil;
import app.device.NinePatchUtil;
import app.logging.LogFactory;
import app.logging.Logger2;

public class DialogHelper {

	/**
	 * Set through setCallback, which DialogBuilder.createDialog calls; it stays null until a
	 * dialog has been built.
	 */
	static ProgressSink callback;
	/**
	 * A single Settings2 instance serves all three rows, so the rows differ only by the tags set
	 * on them.
	 */
	private static View.OnClickListener itemClickListener=new Settings2();
	private static Logger2 logger;
	static Handler handler=new CallbackHandler();
	
	static {
		logger=LogFactory.getLogger(DialogHelper.class.getSimpleName());
	}
	
	/**
	 * Returns a new container on each call, with every child view created from the given context.
	 */
	public static View buildItemList(Context context) {
		
		LinearLayout container=new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		
		IconItemView firstItem=new IconItemView(context, null);
		// setIcon runs before setContent because each setter adds its child view, which places the
		// icon to the left of the text.
		firstItem.setIcon(NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern()));
		firstItem.setContent(StringResolver._se_v1("").intern());
		firstItem.setTag(StringResolver._se_v1("").intern());
		firstItem.setOnClickListener(itemClickListener);
		
		container.addView(firstItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(ViewFactory.createColorView(context, Color.GRAY), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DisplayUtil.dp(context, 1)));
		
		IconItemView secondItem=new IconItemView(context, null);
		secondItem.setIcon(NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern()));
		secondItem.setContent(StringResolver._se_v1("").intern());
		secondItem.setTag(StringResolver._se_v1("").intern());
		secondItem.setOnClickListener(itemClickListener);
		
		container.addView(secondItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(ViewFactory.createColorView(context, Color.GRAY), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DisplayUtil.dp(context, 1)));
		
		IconItemView thirdItem=new IconItemView(context, null);
		thirdItem.setIcon(NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern()));
		thirdItem.setContent(StringResolver._se_v1("").intern());
		thirdItem.setTag(StringResolver._se_v1("").intern());
		thirdItem.setOnClickListener(itemClickListener);
		
		container.addView(thirdItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(ViewFactory.createColorView(context, Color.GRAY), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DisplayUtil.dp(context, 1)));
		
		return container;
		
	}
	
	
	public static void setCallback(ProgressSink ps) {
		callback=ps;
	}
	
}
