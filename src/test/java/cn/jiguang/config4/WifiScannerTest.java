package cn.jiguang.config4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

// J7: the scan filter. The scanner's Wi-Fi service name and permission are hidden, so Robolectric's scan results
// go to the filter step directly (BSSIDs without separators: the separator is hidden too).
@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {
    private final List<List<ScanResult>> delivered = new ArrayList<>();

    private WifiScanner scanner;

    private List<ScanResult> scanOnce(Context context, WifiManager wifi) throws Exception {
        scanner = new WifiScanner(context);
        scanner.setListener(results -> delivered.add(new ArrayList<>(results)));
        scanner.state = 100; // scanning, as scan() sets it
        Method handle = WifiScanner.class.getDeclaredMethod("handleScanResults", List.class);
        handle.setAccessible(true);
        handle.invoke(scanner, wifi.getScanResults());
        return delivered.isEmpty() ? null : delivered.get(delivered.size() - 1);
    }

    @Test
    public void strongUniqueNewAccessPointsAreReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        ReportConfig.savedBssids = new ArrayList<>();
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("a", "00aa00000001", "", -70, 2412),
                ShadowScanResult.newInstance("b", "00aa00000002", "", -40, 2412),
                ShadowScanResult.newInstance("b2", "00aa00000002", "", -45, 2412),
                ShadowScanResult.newInstance("c", "00aa00000003", "", -250, 2412)));
        List<ScanResult> first = scanOnce(context, wifi);
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(first.get(0).SSID, first.get(1).SSID));
        assertEquals(Arrays.asList(0xaa00000001L, 0xaa00000002L), ReportConfig.savedBssids);

        scanOnce(context, wifi); // the same access points again: too close to the last report
        assertEquals(1, delivered.size());
        assertEquals(101, scanner.state); // ready for the next scan

        WifiScanner gated = new WifiScanner(context);
        gated.setListener(results -> delivered.add(results));
        gated.scan(); // without the server's rule (1601) nothing is scanned
        assertEquals(1, delivered.size());
    }
}
