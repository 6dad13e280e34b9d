/*
 * Makes a plain view painted a single color, which callers use as gray dividers; lastView holds
 * the most recent one.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;

public class ViewFactory {

	private static View lastView;
	
	public static View createColorView(Context context, int colorId) {		
		lastView=new View(context);
		lastView.setBackgroundColor(colorId);
		return lastView;
	}
	
}
