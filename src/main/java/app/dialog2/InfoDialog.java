/*
 * Untitled dialog that cannot be cancelled. Its constructor builds every piece of the layout and
 * publishes the pieces in static fields for DialogBuilder to assemble. The header centers a title
 * and puts a close button at the top right. The body row shows a label on the left and a red price
 * on the right. buttonRow starts empty to hold the caller's content, and the footer holds a
 * centered message. Because the fields are static, a second InfoDialog replaces the views of the
 * first, and the close listener acts on whichever callback was stored last.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apkmanager.stringen.v1.StringResolver;

import app.callbacks.ProgressSink;
import app.device.DisplayUtil;
import app.device.NinePatchUtil;
import app.logging.LogFactory;
import app.logging.Logger2;

public class InfoDialog extends Dialog {

	static LinearLayout.LayoutParams buttonParams;
	static LinearLayout.LayoutParams headerParams;
	static LinearLayout.LayoutParams messageParams;
	static RelativeLayout headerBar;
	static RelativeLayout bodyBar;
	static TextView priceText;
	static LinearLayout buttonRow;
	static LinearLayout footerRow;
	/**
	 * Set by DialogBuilder before construction; CloseClickListener calls close on it.
	 */
	static ProgressSink callback;
	static LinearLayout rootLayout;
	private static ImageView closeButton;
	private static Logger2 logger=LogFactory.getLogger(InfoDialog.class.getSimpleName());
	
	/**
	 * Shared listener that checks the clicked view's tag; the tag is set on closeButton below.
	 */
	private static View.OnClickListener closeListener=new CloseClickListener();
	
	public InfoDialog(Context context) {
		
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With both settings off, neither the back key nor a touch outside the window dismisses
		// the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		rootLayout=new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern()));
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// DialogBuilder uses headerParams and messageParams when it adds headerBar and footerRow
		// to rootLayout.
		headerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.leftMargin=DisplayUtil.dp(context, 5);
		messageParams.topMargin=DisplayUtil.dp(context, 10);
		messageParams.rightMargin=DisplayUtil.dp(context, 5);
		messageParams.bottomMargin=DisplayUtil.dp(context, 10);
		
		buttonParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity=Gravity.CENTER;
		
		headerBar=new RelativeLayout(getContext());
		
		TextView tv=new TextView(getContext());
		tv.setPadding(DisplayUtil.dp(context, 5), DisplayUtil.dp(context, 10), DisplayUtil.dp(context, 5), DisplayUtil.dp(context, 10));
		tv.setTextColor(Color.BLACK);
		tv.setText(StringResolver._se_v1("").intern());
		tv.setTextSize(20f);
		
		// This local shadows the static headerParams of the same name; it positions only the title
		// inside headerBar.
		RelativeLayout.LayoutParams headerParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		headerBar.addView(tv, headerParams);

		closeButton=new ImageView(getContext());
		// CloseClickListener compares this tag with its own resolved string, so the two must stay
		// equal for a click to close the dialog.
		closeButton.setTag(StringResolver._se_v1("").intern());
		closeButton.setPadding(0, DisplayUtil.dp(context, 2), DisplayUtil.dp(context, 2), DisplayUtil.dp(context, 2));
		// The 30 dp minimum keeps the close icon large enough to tap even when the drawable is
		// small.
		closeButton.setMinimumWidth(DisplayUtil.dp(context, 30));
		closeButton.setMinimumHeight(DisplayUtil.dp(context, 30));
		closeButton.setImageDrawable(NinePatchUtil.loadDrawable(context, StringResolver._se_v1("").intern()));
		closeButton.setOnClickListener(closeListener);
		
		RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		headerBar.addView(closeButton, closeParams);
		
		bodyBar=new RelativeLayout(getContext());
		bodyBar.setGravity(RelativeLayout.CENTER_VERTICAL);
		
		TextView labelView=new TextView(getContext());
		labelView.setTextColor(Color.BLACK);
		labelView.setText(StringResolver._se_v1("").intern());
		labelView.setTextSize(18f);
		
		RelativeLayout.LayoutParams labelParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		bodyBar.addView(labelView, labelParams);
		
		// DialogBuilder fills in the text from its price argument.
		priceText=new TextView(getContext());
		priceText.setTextColor(Color.RED);
		priceText.setTextSize(20f);
		priceText.setGravity(Gravity.RIGHT);
		
		RelativeLayout.LayoutParams priceParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		priceParams.rightMargin=DisplayUtil.dp(context, 10);
		priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		bodyBar.addView(priceText, priceParams);
		
		// Left empty here; DialogBuilder adds the caller's content view to it.
		buttonRow=new LinearLayout(getContext());
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		
		footerRow=new LinearLayout(getContext());
		footerRow.setOrientation(LinearLayout.HORIZONTAL);
		footerRow.setGravity(Gravity.CENTER);
		
		TextView messageView=new TextView(getContext());
		messageView.setTextColor(Color.BLACK);
		messageView.setText(StringResolver._se_v1("").intern());
		messageView.setTextSize(18f);
		
		footerRow.addView(messageView, textParams);
		
	}
	
}
