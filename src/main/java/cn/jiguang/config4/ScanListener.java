package cn.jiguang.config4;

import android.net.wifi.ScanResult;

import java.util.List;

// Receives the filtered scan results of WifiScanner.
public interface ScanListener {
    void onResults(List<ScanResult> results);
}
