package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.mylibrary.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceFormTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theServiceFormShowsWhatTheLauncherHandsIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLauncher.startServiceActivity("rank", "feature", "channel", "", "1.0", "nick", "game", "server", "",
                "input", game);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ServiceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10001, started.requestCode);

        ServiceActivity form = Robolectric.buildActivity(ServiceActivity.class, started.intent).setup().get();
        InfoDialogFragment info = (InfoDialogFragment) form.getSupportFragmentManager().getFragments().get(0);
        // the ten extras' keys are hidden, so they land under one key and the last of them fills each value
        assertEquals("input", text(info.requireDialog(), IdRes.nameView));
        assertEquals("input", text(info.requireDialog(), IdRes.phoneView));
    }

    @Test
    public void theInfoDialogShowsItsValueAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InfoDialogFragment info = InfoDialogFragment.newInstance("value");
        info.show(activity.getSupportFragmentManager(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = info.requireDialog();
        assertTrue(dialog.isShowing());
        assertEquals("value", text(dialog, IdRes.titleView));
        assertEquals("value", text(dialog, IdRes.detailView));
        // copying asks for the clipboard under a hidden service name, which gives none
        assertThrows(NullPointerException.class, () -> dialog.findViewById(IdRes.copyButton).performClick());
        dialog.findViewById(IdRes.closeButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
