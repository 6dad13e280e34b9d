package app.dialog2;

import android.view.View;
import android.view.ViewGroup;

// Click listener of the chooser's items: hands the place of the tapped item among them to the dialog's callback.
final class Settings2 implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		ViewGroup list = (ViewGroup) view.getParent();
		int choice = 0;
		for (int i = 0; i < list.indexOfChild(view); i++) {
			if (list.getChildAt(i) instanceof IconItemView) {
				choice++;
			}
		}
		DialogHelper.handler.obtainMessage(choice).sendToTarget();
	}

}
