/*
 * Click handler for the dialog's close button; when the clicked view's tag matches the resolved
 * string, it closes the dialog through InfoDialog's static callback.
 */
package app.dialog2;

import android.view.View;

import apkmanager.stringen.v1.StringResolver;

final class CloseClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		
		if(((String)view.getTag()).equals(StringResolver._se_v1("").intern())) {			
			InfoDialog.callback.close();
		}		
		
	}

}
