/*
 * Builds an InfoDialog around caller-supplied content and a price string, first storing the
 * progress callback in the statics of InfoDialog and DialogHelper. The InfoDialog constructor
 * fills static views. createDialog then stacks them into rootLayout in this order: header, gray
 * divider, price row, gray divider, the button row holding the content, and the footer. Because
 * those views live in static fields, each call replaces the ones left by the previous dialog.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import apkmanager.stringen.v1.StringResolver;

import app.callbacks.ProgressSink;
import app.device.DisplayUtil;

public class DialogBuilder {

	private Context context;
	
	public DialogBuilder(Context context) {
		this.context=context;
	}
	
	public InfoDialog createDialog(View content, String price, ProgressSink callback) {
		
		// Stored before the dialog exists, so the close button's listener and the list items'
		// listener reach this callback.
		InfoDialog.callback=callback;
		DialogHelper.setCallback(callback);
		
		// Must run before any InfoDialog static is used, because this constructor creates
		// rootLayout, buttonRow and the other views referenced below.
		InfoDialog dialog=new InfoDialog(context);

		InfoDialog.buttonRow.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout.LayoutParams containerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		dialog.addContentView(InfoDialog.rootLayout, containerParams);
		
		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.leftMargin=DisplayUtil.dp(context, 20);
		layout.topMargin=DisplayUtil.dp(context, 10);
		layout.rightMargin=DisplayUtil.dp(context, 20);
		layout.bottomMargin=DisplayUtil.dp(context, 10);
		
		// The price arrives in hundredths: "1999" gives 19.99f. Text that is not an integer throws
		// NumberFormatException.
		float toUsd=(Integer.parseInt(price)/100.0f);
		InfoDialog.priceText.setText(toUsd+StringResolver._se_v1("").intern());
		
		InfoDialog.rootLayout.addView(InfoDialog.headerBar, InfoDialog.headerParams);
		InfoDialog.rootLayout.addView(ViewFactory.createColorView(context, Color.GRAY), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DisplayUtil.dp(context, 1)));
		InfoDialog.rootLayout.addView(InfoDialog.bodyBar, layout);
		InfoDialog.rootLayout.addView(ViewFactory.createColorView(context, Color.GRAY), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DisplayUtil.dp(context, 1)));
		InfoDialog.rootLayout.addView(InfoDialog.buttonRow, InfoDialog.buttonParams);
		InfoDialog.rootLayout.addView(InfoDialog.footerRow, InfoDialog.messageParams);
		
		Window window=dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams wlmp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The window takes 80% of the screen width; for example, 1080 px gives 864 px.
		wlmp.width=(int) (DisplayUtil.screenWidth(context)*0.8);
		window.setAttributes(wlmp);
		
		dialog.setContentView(InfoDialog.rootLayout);
		
		return dialog;
		
	}
	
}
