package cn.jiguang.config4;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.report.ErrorReporter;
import cn.jiguang.log3.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiScanner {
  private static String TAG = "";

  private WifiManager wifiManager;
  private Comparator<ScanResult> scanComparator;
  private Comparator<Long> longComparator;
  private ScanListener listener;
  private Context context;
  private SortedList<Long> sortedBssids;

  private List<ScanResult> results;
  protected int state;

  public WifiScanner(Context context) {
    this.context = context;
    setUp();
  }

  private void handleScanResults(List<ScanResult> scanResults) {
    try {
      List<Long> bssids = new ArrayList<Long>();
      if (scanResults != null && scanResults.size() != 0) {
        Collections.sort(scanResults, scanComparator);
        int count = 0;
        for (int i = 0; i < scanResults.size(); i++) {
          ScanResult result = scanResults.get(i);
          if (result != null) {
            long bssid =
                Long.parseLong(result.BSSID.replaceAll(StringResolver._se_v1("").intern(), ""), 16);
            if (bssid != 0 && result.level > ReportConfig.minRssi && !bssids.contains(bssid)) {
              if (count < ReportConfig.maxCount) {
                bssids.add(bssid);
                results.add(result);
                count++;
              } else {
                break;
              }
            }
          }
        }
        if (!bssids.isEmpty()) {
          Collections.sort(bssids, this.longComparator);
          if (ReportConfig.savedBssids.isEmpty() == false) {
            List<Long> matchingBssids = this.sortedBssids.findMatches(bssids, ReportConfig.savedBssids);
            if (matchingBssids != null && !matchingBssids.isEmpty()) {
              // share of current BSSIDs not returned by findMatches, in percent
              double percentDiff = (double) (bssids.size() - matchingBssids.size()) / (double) bssids.size() * 100.0D;
              if (((int) percentDiff) < ReportConfig.minPercent) {
                clearResults();
                this.state = 101;
                return;
              }
            }
          }
        }
      }
      if (!bssids.isEmpty()) {
        saveBssids(bssids);
      }
      listener.onResults(results);
    } catch (Throwable e) {
      ErrorReporter.report(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1);
      Logger2.debug(TAG, e + "");
    }
    this.state = 101;
  }

  private void setUp() {
    results = new ArrayList();
    scanComparator = this.new ScanResultComparator();
    longComparator = this.new LongComparator();
    sortedBssids = new SortedList(longComparator);

    this.state = 101;
    wifiManager = (WifiManager) context.getSystemService(StringResolver._se_v1("").intern());

    if (ReportConfig.savedBssids == null) {
      ReportConfig.savedBssids = new ArrayList<Long>();
    } else if (!ReportConfig.savedBssids.isEmpty()) {
      Collections.sort(ReportConfig.savedBssids, this.longComparator);
    }
  }

  private void clearResults() {
    try {
      results.clear();
      Logger2.debug(TAG, StringResolver._se_v1("").intern());
    } catch (Throwable e) {
      Logger2.debug(TAG, e + "");
    }
  }
  
  public Comparator<ScanResult> getComparator() {
    return scanComparator;
  }

  public void setListener(ScanListener listener) {
    this.listener = listener;
  }

  public void saveBssids(List<Long> bssids) {
    try {
      if (bssids != null && bssids.size() > 0) {
        ReportConfig.savedBssids.clear();
        for (int i = 0; i < bssids.size(); i++) {
          long bssid = bssids.get(i);
          ReportConfig.savedBssids.add(bssid);
          int lastInd = bssids.size() - 1;
        }
      }
    } catch (Throwable e) {
      Logger2.debug(TAG, e + "");
    }
  }

  protected void scan() {
    try {
      if (ReportConfig.enabled && this.state == 101) {
        boolean permittedByServer = ConfigManager.getInstance().isAllowed();
        boolean dangerous = this.context != null && CoreBridge.hasPermission(this.context, StringResolver._se_v1("").intern());
        Logger2.debug(TAG, StringResolver._se_v1("").intern() + permittedByServer + StringResolver._se_v1("").intern() + dangerous);
        if (!permittedByServer) {
          ErrorReporter.report(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 2);
        }

        if (!dangerous) {
          ErrorReporter.report(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -5);
        }

        if (permittedByServer && dangerous) {
          this.results.clear();
          this.state = 100;

          this.handleScanResults(this.wifiManager.getScanResults());
        } else {
          this.state = 101;
        }
      } else if (!ReportConfig.enabled) {
        ErrorReporter.report(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 1);
      }
    } catch (Throwable e) {
      Logger2.warn(TAG, StringResolver._se_v1("").intern() + e);
    }

  }

  class LongComparator implements  Comparator {
    LongComparator() {
    }

    public int compareLongs(Long object1, Long object2) {
      return object1.longValue() == object2.longValue() ? 0 : (object1.longValue() > object2.longValue() ? 1 : -1);
    }

    @Override
    public int compare(Object object1, Object object2) {
      return this.compareLongs((Long)object1, (Long)object2);
    }
  }

  class ScanResultComparator implements  Comparator {
    ScanResultComparator() {
    }

    public int compareBySignal(ScanResult object1, ScanResult object2) {
      return object2.level - object1.level;
    }

    @Override
    public int compare(Object object1, Object object2) {
      return this.compareBySignal((ScanResult)object1, (ScanResult)object2);
    }
  }
}
