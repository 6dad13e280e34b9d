package app.wifi;

/**
 * A cell the phone sees: operator (mcc, mnc), area and cell id, signal, type ('g' for GSM-like networks, 'c' for
 * CDMA, whose base station may also give its position in quarter seconds), and when it was read.
 */
public class CellInfo2 {
    public int mcc = -1;
    public int mnc = -1;
    public int lac = -1;
    public int cid = -1;
    public int signal = -1;
    public char type = 0;
    public int latitude = Integer.MAX_VALUE;
    public int longitude = Integer.MAX_VALUE;
    public long time = 0L;

    /** Set on a cell read through a vendor's telephony service: it is read again on each request */
    private boolean forced = false;

    public CellInfo2() {
    }

    public CellInfo2(int lac, int cid, int mcc, int mnc, int signal, char type) {
        this.lac = lac;
        this.cid = cid;
        this.mcc = mcc;
        this.mnc = mnc;
        this.signal = signal;
        this.type = type;
    }

    public void markForced() {
        forced = true;
    }

    /** True when the cell is identified by its area and id */
    public boolean isValid() {
        return lac > -1 && cid > -1;
    }

    /** True when nothing at all is known of the cell */
    public boolean isEmpty() {
        return mcc < 0 && mnc < 0 && lac < 0 && cid < 0;
    }

    public boolean isSame(CellInfo2 other) {
        return other != null && mcc == other.mcc && mnc == other.mnc && lac == other.lac && cid == other.cid
                && type == other.type;
    }

    /** True when the cell was read within the last 3 s */
    public boolean isRecent() {
        return !forced && System.currentTimeMillis() - time < 3000L;
    }

    public boolean isOperatorKnown() {
        return mcc > 0 && mnc >= 0;
    }

    public boolean isOperatorMissing() {
        return !isOperatorKnown();
    }

    public String describe() {
        return CellLocator.getInstance().toLocationString(this);
    }
}
