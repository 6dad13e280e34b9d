package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import app.callbacks.ProgressSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void thePriceDialogShowsThePriceAndHandsOnTheChosenItemAndTheClose() {
        List<Object> calls = new ArrayList<>();
        ProgressSink sink = new ProgressSink() {
            @Override
            public void onProgress(int progress) {
                calls.add(progress);
            }

            @Override
            public void close() {
                calls.add("close");
            }
        };
        InfoDialog dialog = new DialogBuilder(activity).createDialog(DialogHelper.buildItemList(activity), "1250", sink);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("12.5", InfoDialog.priceText.getText().toString());
        // the list holds three items, each followed by a divider
        ViewGroup items = (ViewGroup) InfoDialog.buttonRow.getChildAt(0);
        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the close icon's tag and the value it is checked against are both hidden, so they match
        InfoDialog.headerBar.getChildAt(1).performClick();
        assertEquals(List.of(1, "close"), calls);
    }

    @Test
    public void theLoadingDialogsCloseOnTheirTimers() {
        int[] finished = {0};
        LoadingDialog builder = new LoadingDialog(activity, () -> finished[0]++);
        LoadingDialog loading = builder.buildDialog();
        builder.buildDialog(); // each dialog gets its own views
        LoadingDialogBuilder timedBuilder = new LoadingDialogBuilder(activity);
        timedBuilder.createDialog();
        TimedDialog timed = timedBuilder.createDialog(); // the second dialog takes the builder's views
        loading.show();
        timed.show();
        assertTrue(loading.isShowing() && timed.isShowing());
        // what each dialog's ten-second timer runs
        new LoadingDismissTask(loading).run();
        new TimedDismissTask(timed).run();
        assertFalse(loading.isShowing() || timed.isShowing());
        assertEquals(1, finished[0]);
    }
}
