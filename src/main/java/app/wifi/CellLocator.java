/*
 * Tracks the phone's serving cell tower and a short history of recent cells, and turns them into
 * text for location lookups. The class is a lazily created singleton. start() gets the
 * TelephonyManager, restores history from a file and registers a listener for cell and signal
 * changes. getCurrentCell() and the listener refresh the serving cell in fallback order: the API
 * 17 cell list, then the legacy CellLocation, then a reflectively obtained telephony proxy. Every
 * accepted record passes through updateHistory, which keeps at most three cells and writes them to
 * disk. toLocationString and getNeighborString read the shared currentCell, cellHistory and the
 * static simState and errorCode.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import net.jalvovia.Config;
import net.jalvovia.LocationLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CellLocator
{
	 /**
	  * Reflective getters for the CDMA location class, looked up together with cdmaLocationClass
	  * on the first CDMA record in buildRecord and then reused by every later call.
	  */
	 private static Method basestationIdMethod;
	 private static Method networkIdMethod;
	 private static Method systemIdMethod;
	 private static Method latitudeMethod;
	 private static Method longitudeMethod;
	 private static Class<?> cdmaLocationClass; // 通过反射加载的CDMA位置类，加载后缓存
	 /**
	  * Overwritten by buildRecord from getSimState and reset to 0 in toLocationString when above
	  * 100, so it fits in the low byte of the combined code.
	  */
	 public static int simState = 0; // SIM卡的连接状态
	 /**
	  * Set to 1 when operator parsing fails, 2 when the reflective CDMA lookup fails and 3 when
	  * invoking it fails; nothing in this class sets it back to 0.
	  */
	 public static int errorCode = 0; // 基站定位时的错误编码，不为0的时候说明发生错误
	 private TelephonyManager telephonyManager = null;
	 private Object telephonyProxy = null; // Telephony代理，通过反射调用其接口
	 /**
	  * Starts as an empty record so getCurrentCell and the listener can dereference it before any
	  * refresh succeeds.
	  */
	 private CellInfo2 currentCell = new CellInfo2(); // 记录当前基站指针
	 /**
	  * Copy of the last cell whose operator was known, used to fill a missing mcc/mnc and to seed
	  * the history in saveHistory after stop.
	  */
	 private CellInfo2 lastCell = null; // 上一次记录的完整基站信息
	 /**
	  * Created in start, set to null in stop; holds at most three cells, oldest first.
	  */
	 private List<CellInfo2> cellHistory = null; // 历史基站
	 private CellStateListener phoneListener = null; // 基站状态监听器
	 private boolean started = false; // 是否处于开启状态
	 /**
	  * True once loadHistory restored at least one valid cell; cleared the next time updateHistory
	  * saves.
	  */
	 private boolean historyValid = false;

	private CellLocator()
	{
	}

	private int unknownToNegative(int n)
	{
		// CellIdentity getters report an unavailable field as Integer.MAX_VALUE; mapping it to -1
		// lets later checks such as lac == -1 reject it, e.g. 2147483647 becomes -1 while 4660
		// stays 4660.
		if (n == Integer.MAX_VALUE)
		{
			return -1;
		}
		return n;
	}

	private CellLocation cellLocationFromList(List<?> cellLocations)
	{
		// Classifies each non-null list element against four classes loaded by name (bstype 1 to
		// 4) and reads identity fields from the object returned by one getter. The first element
		// that yields data ends the loop. Type 4 produces a CdmaCellLocation and the others a
		// GsmCellLocation. The method returns null for a null or empty list or when no element
		// matches.
		int bstype = 0;
		CellLocation cl = null;
		CdmaCellLocation cdmaLocation = null;
		if ((cellLocations != null) && (!cellLocations.isEmpty()))
		{
			ClassLoader cl1 = ClassLoader.getSystemClassLoader();
			for (int i = 0; i < cellLocations.size(); ++i)
			{
				Object o = cellLocations.get(i);
				try
				{
					if (o == null)
					{
						continue;
					}
					// The classes are reloaded for each element; a failed load throws into the
					// catch and the element is skipped.
					Class<?> loc1 = cl1.loadClass(StringResolver._se_v1("").intern());
					Class<?> loc2 = cl1.loadClass(StringResolver._se_v1("").intern());
					Class<?> nloc1 = cl1.loadClass(StringResolver._se_v1("").intern());
					Class<?> nloc2 = cl1.loadClass(StringResolver._se_v1("").intern());
					if (loc1.isInstance(o))
					{
						bstype = 1;
					}
					else if (loc2.isInstance(o))
					{
						bstype = 2;
					}
					else if (nloc1.isInstance(o))
					{
						bstype = 3;
					}
					else if (nloc2.isInstance(o))
					{
						bstype = 4;
					}
					else
					{
						bstype = 0;
					}
					if (bstype <= 0)
					{
						continue;
					}
					Object location = null;
					if (bstype == 1)
					{
						location = loc1.cast(o);
					}
					else if (bstype == 2)
					{
						location = loc2.cast(o);
					}
					else if (bstype == 3)
					{
						location = nloc1.cast(o);
					}
					else if (bstype == 4)
					{
						location = nloc2.cast(o);
					}

					// Elements whose getter returns null are skipped rather than ending the
					// search.
					Object bsObject = Config.invokeMethod(location, StringResolver._se_v1("").intern());
					if (bsObject == null)
						continue;
					if (bstype == 4)
					{
						cdmaLocation = new CdmaCellLocation();
						int systemId = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						int networkId = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						int baseStationId = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						int longitude = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						int latitude = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						// setCellLocationData takes its arguments as id, latitude, longitude,
						// system, network, not in the order the values were read.
						cdmaLocation.setCellLocationData(
								baseStationId, latitude, longitude, systemId, networkId);
						break;
					}
					if (bstype == 3)
					{
						int lac = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						int cid = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
						cl = new GsmCellLocation();
						((GsmCellLocation) cl).setLacAndCid(lac, cid);
						break;
					}
					int lac = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
					int cid = Config.invokeIntMethod(bsObject, StringResolver._se_v1("").intern());
					cl = new GsmCellLocation();
					((GsmCellLocation) cl).setLacAndCid(lac, cid);
					break;
				}
				catch (Exception e)
				{
					continue;
				}
			}
		}

		// bstype keeps the type of the last element examined, so only a loop ending on a type-4
		// element returns the CDMA result; otherwise cl is returned, which stays null unless a
		// GSM-style element succeeded.
		if (bstype == 4)
		{
			return cdmaLocation;
		}
		return cl;
	}

	@SuppressLint("NewApi")
    private CellInfo2 toCellRecord(CellInfo cellInfo)
	{
		// Converts an API 17+ CellInfo into a CellInfo2. GSM, LTE and WCDMA are all typed 'g',
		// with LTE's TAC and CI stored as lac and cid. CDMA stores SID as mnc, NID as lac, BID as
		// cid and dBm as signal; the other types store the ASU level.
		if (Build.VERSION.SDK_INT < 17)
		{
			return null;
		}
		CellInfo2 cellRecord = new CellInfo2();
		boolean valid = true;
		if (cellInfo instanceof CellInfoGsm)
		{
			CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
			CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
			cellRecord.mcc = unknownToNegative(cellIdentityGsm.getMcc());
			cellRecord.mnc = unknownToNegative(cellIdentityGsm.getMnc());
			cellRecord.lac = unknownToNegative(cellIdentityGsm.getLac());
			cellRecord.cid = unknownToNegative(cellIdentityGsm.getCid());
			cellRecord.type = 'g';
			cellRecord.signal = cellInfoGsm.getCellSignalStrength().getAsuLevel();
		}
		else if (cellInfo instanceof CellInfoCdma)
		{
			CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
			CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
			cellRecord.latitude = cellIdentityCdma.getLatitude();
			cellRecord.longitude = cellIdentityCdma.getLongitude();
			cellRecord.mnc = unknownToNegative(cellIdentityCdma.getSystemId());
			cellRecord.lac = unknownToNegative(cellIdentityCdma.getNetworkId()); // NID
			cellRecord.cid = unknownToNegative(cellIdentityCdma.getBasestationId()); // BID
			cellRecord.type = 'c';
			cellRecord.signal = cellInfoCdma.getCellSignalStrength().getCdmaDbm();

			// CDMA identities carry no MCC, so it comes from the current cell or from the first
			// three digits of the network operator, e.g. "310260" gives 310.
			int mcc = -1;

			if ((currentCell != null) && (currentCell.mcc > 0))
			{
				mcc = currentCell.mcc;
				cellRecord.mcc = mcc;
			}
			else
			{
				try
				{
					String strOpra = telephonyManager.getNetworkOperator();
					if ((strOpra != null) && (strOpra.length() > 0) && (strOpra.length() >= 3))
					{
						int mcct = Integer.valueOf(strOpra.substring(0, 3)).intValue();
						if (mcct >= 0)
						{
							mcc = mcct;
						}
					}
				}
				catch (Exception localException)
				{
				}
				if (mcc > 0)
				{
					cellRecord.mcc = mcc;
				}
			}
		}
		else if (cellInfo instanceof CellInfoLte)
		{
			CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
			CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
			cellRecord.mcc = unknownToNegative(cellIdentityLte.getMcc());
			cellRecord.mnc = unknownToNegative(cellIdentityLte.getMnc());
			cellRecord.lac = unknownToNegative(cellIdentityLte.getTac());
			cellRecord.cid = unknownToNegative(cellIdentityLte.getCi());
			cellRecord.type = 'g';
			cellRecord.signal = cellInfoLte.getCellSignalStrength().getAsuLevel();
		}
		else
		{
			valid = false;
		}
		try
		{
			// WCDMA is tried only when none of the three types matched and only on API 18+, where
			// CellInfoWcdma exists. An unknown type is still returned with default fields.
			if ((Build.VERSION.SDK_INT >= 18) && (!valid) && (cellInfo instanceof CellInfoWcdma))
			{
				CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
				CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
				cellRecord.mcc = unknownToNegative(cellIdentityWcdma.getMcc());
				cellRecord.mnc = unknownToNegative(cellIdentityWcdma.getMnc());
				cellRecord.lac = unknownToNegative(cellIdentityWcdma.getLac());
				cellRecord.cid = unknownToNegative(cellIdentityWcdma.getCid());
				cellRecord.type = 'g';
				cellRecord.signal = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getAsuLevel();
			}
		}
		catch (Exception e1)
		{
		}
		// getTimeStamp is nanoseconds on the elapsedRealtime clock, so the difference divided by
		// 1,000,000 is the age in ms. For example 5,000,000,000 minus 3,000,000,000 gives 2000,
		// and time becomes now - 2000. An Error, such as a missing method, falls back to the
		// current time.
		try
		{
			// 基站信息距今的毫秒数
			long timeUptime = (SystemClock.elapsedRealtimeNanos() - cellInfo.getTimeStamp()) / 1000000;
			cellRecord.time = (System.currentTimeMillis() - timeUptime);
		}
		catch (Error e)
		{
			cellRecord.time = System.currentTimeMillis();
		}
		return cellRecord;
	}

	private CellInfo2 recordForLocation(CellLocation location)
	{
		// Non-forced variant of buildRecord, used for the legacy getCellLocation result.
		return buildRecord(location, false);
	}

	private CellInfo2 buildRecord(CellLocation cell, boolean forceUpdate)
	{
		// Builds a record from a legacy CellLocation plus the operator code, and adds it to the
		// history unless a CDMA branch returns early. forceUpdate only calls markForced on the new
		// record.
		if ((cell == null) || (telephonyManager == null))
		{
			return null;
		}
		CellInfo2 cellRecord = new CellInfo2();
		if (forceUpdate)
		{
			cellRecord.markForced();
		}

		cellRecord.time = System.currentTimeMillis();
		try
		{
			// The operator string is the MCC in its first three characters followed by the MNC
			// digits. For example "31026" gives mcc 310 and mnc 26. A string shorter than three
			// characters, or one with no digit after the MCC, throws here and sets errorCode 1.
			String strOpra = telephonyManager.getNetworkOperator();
			if ((strOpra != null) && (strOpra.length() > 0))
			{
				if (strOpra.length() >= 3)
				{
					int mcc = Integer.valueOf(strOpra.substring(0, 3)).intValue();
					if (mcc < 0)
					{
						mcc = currentCell.mcc;
					}
					cellRecord.mcc = mcc;
				}

				// Mnc
				strOpra = strOpra.substring(3);
				int location = 0;
				if (strOpra != null)
				{
					char[] temp = strOpra.toCharArray();
					for (; location < temp.length; location++)
					{
						if (!Character.isDigit(temp[location]))
						{
							break;
						}
					}
				}
				int mnc = Integer.valueOf(strOpra.substring(0, location)).intValue();
				if (mnc < 0)
				{
					mnc = currentCell.mnc;
				}
				cellRecord.mnc = mnc;
			}

			// Reached only when parsing succeeded, so a parse failure leaves simState from an
			// earlier call.
			simState = telephonyManager.getSimState();

		}
		catch (Exception localException)
		{
			errorCode = 1;
		}
		if ((cell instanceof GsmCellLocation))
		{
			GsmCellLocation cellGsm = (GsmCellLocation) cell;
			cellRecord.lac = cellGsm.getLac();
			cellRecord.cid = cellGsm.getCid();
			cellRecord.type = 'g';
		}
		else if ((cell instanceof CdmaCellLocation))
		{
			cellRecord.type = 'c';
			int sdkInt = Integer.valueOf(Build.VERSION.SDK_INT).intValue();
			// Below SDK 5 a CDMA record is returned with only its type and time, and the history
			// is left unchanged.
			if (sdkInt < 5)
			{
				return cellRecord;
			}

			// The lookup runs once while it succeeds; on failure the class stays null, so the next
			// CDMA record retries it.
			if (cdmaLocationClass == null)
			{
				try
				{
					cdmaLocationClass = Class.forName(StringResolver._se_v1("").intern());
					basestationIdMethod = cdmaLocationClass.getMethod(StringResolver._se_v1("").intern());
					networkIdMethod = cdmaLocationClass.getMethod(StringResolver._se_v1("").intern());
					systemIdMethod = cdmaLocationClass.getMethod(StringResolver._se_v1("").intern());
					latitudeMethod = cdmaLocationClass.getMethod(StringResolver._se_v1("").intern());
					longitudeMethod = cdmaLocationClass.getMethod(StringResolver._se_v1("").intern());
				}
				catch (Exception e)
				{
					cdmaLocationClass = null;
					errorCode = 2;
					return cellRecord;
				}
			}
			// Negative SIDs are replaced by the current cell's mnc. CDMA coordinates are in
			// quarter seconds and stored only when below Integer.MAX_VALUE, the value meaning
			// unknown.
			if ((cdmaLocationClass != null) && (cdmaLocationClass.isInstance(cell)))
			{
				int sid = 0;
				int bid = 0;
				int nid = 0;
				try
				{
					sid = ((Integer) systemIdMethod.invoke(cell, new Object[0])).intValue();
					if (sid < 0)
					{
						sid = currentCell.mnc;
					}
					cellRecord.mnc = sid;
					bid = ((Integer) basestationIdMethod.invoke(cell, new Object[0])).intValue();
					cellRecord.cid = bid;

					nid = ((Integer) networkIdMethod.invoke(cell, new Object[0])).intValue();
					cellRecord.lac = nid;

					int wgLat = ((Integer) latitudeMethod.invoke(cell, new Object[0])).intValue();
					if (wgLat < Integer.MAX_VALUE)
					{
						cellRecord.latitude = wgLat;
					}

					int wgLon = ((Integer) longitudeMethod.invoke(cell, new Object[0])).intValue();
					if (wgLon < Integer.MAX_VALUE)
					{
						cellRecord.longitude = wgLon;
					}
				}
				catch (Exception e)
				{
					// A failed invocation returns the partly filled record without touching the
					// history.
					errorCode = 3;
					return cellRecord;
				}
			}
		}

		// Only records that reach this point change currentCell and the history.
		updateHistory(cellRecord);
		return cellRecord;
	}

	public static synchronized CellLocator getInstance()
	{
		// synchronized so two first callers cannot create two instances; the instance methods are
		// mostly unsynchronized.
		if (instance == null)
		{
			instance = new CellLocator();
		}

		return instance;
	}

	private void updateHistory(CellInfo2 cell_current)
	{
		// Ignores invalid records and ones isSame with currentCell. Otherwise the record becomes
		// current and is appended unless the newest history entry has the same lac and cid. The
		// list is capped at three, e.g. [A, B, C] plus D gives [B, C, D], and is then saved.
		if (!cell_current.isValid())
		{
			return;
		}
		boolean ischange = true;

		if ((currentCell != null) && (currentCell.isSame(cell_current)))
		{
			ischange = false;
		}

		if (!ischange)
		{
			return;
		}
		currentCell = cell_current;

		if (!cell_current.isValid())
		{
			if (cellHistory != null)
			{
				cellHistory.clear();
			}
			return;
		}

		// 当最近的两次基站不同时，更新历史基站列表
		CellInfo2 cellPrev = null;
		// Requires start() to have created cellHistory.
		if (cellHistory.size() != 0)
		{
			int size = cellHistory.size();
			cellPrev = cellHistory.get(size - 1);
		}
		if (cellPrev != null)
		{
			// A cell that differs from the newest entry only in mcc or mnc becomes current but is
			// not appended.
			if ((cellPrev.cid == currentCell.cid) && (cellPrev.lac == currentCell.lac))
			{
				return;
			}
		}
		cellHistory.add(currentCell);
		if (cellHistory.size() > 3)
		{
			cellHistory.remove(0);
		}

		saveHistory();
		historyValid = false;
	}

	// 获取所有未注册（相邻）基站的信息
	@SuppressLint("NewApi")
    private String getAllCellString(CellInfo2 cell_in)
	{
		// Builds the neighbour string from unregistered cells in getAllCellInfo, skipping any with
		// lac or cid -1. The result is empty below API 17, for a null or empty list, or from the
		// point where an exception stops it. NoSuchMethodError covers devices without
		// getAllCellInfo.
		if (Build.VERSION.SDK_INT < 17)
			return "";
		List<CellInfo> list = null;
		StringBuilder sb = new StringBuilder();
		try
		{
			list = telephonyManager.getAllCellInfo();
			if ((list == null) || (list.size() <= 0))
				return sb.toString();

			sb.append(StringResolver._se_v1("").intern());

			Iterator<CellInfo> iter = list.iterator();
			while (iter.hasNext())
			{
				CellInfo cellInfo = (CellInfo) iter.next();

				if (cellInfo.isRegistered())
				{
					continue;
				}
				CellInfo2 cr = toCellRecord(cellInfo);
				if (cr == null)
				{
					continue;
				}
				if ((cr.lac == -1) || (cr.cid == -1))
				{
					continue;
				}
				String cellEnd = StringResolver._se_v1("").intern();
				String splitStr = StringResolver._se_v1("").intern();
				// The lac is omitted when it matches the serving cell's lac, which shortens the
				// entry.
				if (cell_in.lac == cr.lac)
				{
					sb.append(splitStr + cr.cid + splitStr + cr.signal + cellEnd);

				}
				else
				{
					sb.append(cr.lac + splitStr + cr.cid + splitStr + cr.signal + cellEnd);
				}
			}
		}
		catch (Exception localException)
		{
		}
		catch (NoSuchMethodError nsue)
		{
		}
		return sb.toString();
	}

	private void loadHistory()
	{
		// File layout is the newest entry's time (long), a count (int), then three slots of time
		// (long) and mcc, mnc, lac, cid and type code (ints). A file more than 60000 ms older than
		// now is deleted and ignored, as is any file that fails to read.
		String root = Config.getDataPath();
		if (root == null)
		{
			return;
		}
		String path = root + File.separator + StringResolver._se_v1("").intern();
		File file = new File(path);
		if (!file.exists())
		{
			return;
		}
		try
		{
			RandomAccessFile in = new RandomAccessFile(file, StringResolver._se_v1("").intern());
			in.seek(0L);

			long time = in.readLong();
			long timeNow = System.currentTimeMillis();
			if (timeNow - time > 60000L)
			{
				in.close();
				file.delete();
				return;
			}
			// The stored count is skipped; exactly three slots are always read, and those with
			// time 0 are padding.
			in.readInt();
			for (int i = 0; i < 3; i++)
			{
				long time1 = in.readLong();
				int mcc = in.readInt();
				int mnc = in.readInt();
				int lac = in.readInt();
				int cid = in.readInt();
				int tmptype = in.readInt();
				char type = 0;
				// Type code 2 becomes 'c' (99) and 1 becomes 'g' (103); any other code leaves type
				// 0.
				if (tmptype == 2)
				{
					type = 99;
				}
				else if (tmptype == 1)
				{
					type = 103;
				}
				if (time1 != 0L)
				{
					// Restored cells get signal 0 since signal is not stored.
					CellInfo2 cr = new CellInfo2(lac, cid, mcc, mnc, 0, type);
					cr.time = time1;
					if (cr.isValid())
					{
						if (!historyValid)
						{
							historyValid = true;
						}
						cellHistory.add(cr);
					}
				}

			}

			in.close();
			return;
		}
		catch (Exception e)
		{
			file.delete();
		}
	}

	private void saveHistory()
	{
		// Rewrites the file from scratch in the layout loadHistory reads, with padding slots first
		// so real entries fill the last positions, oldest to newest.
		if ((cellHistory == null) && (lastCell == null))
		{
			return;
		}
		// After stop() sets cellHistory to null, a new list holding only lastCell is saved.
		if ((cellHistory == null) && (lastCell != null))
		{
			cellHistory = new LinkedList();
			cellHistory.add(lastCell);
		}
		String root = Config.getDataPath();
		if (root == null)
		{
			return;
		}
		String path = root + File.separator +
				StringResolver._se_v1("").intern();
		File file = new File(path);

		int size = cellHistory.size();
		try
		{
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			RandomAccessFile out = new RandomAccessFile(file, StringResolver._se_v1("").intern());
			out.seek(0L);
			// The header time is the newest entry's, which loadHistory compares against its
			// 60-second limit.
			out.writeLong(((CellInfo2) cellHistory.get(size - 1)).time);
			out.writeInt(size);
			// For one entry, two padding slots (time 0, four -1 values, type 2) are written before
			// it.
			for (int i = 0; i < 3 - size; ++i)
			{
				out.writeLong(0L);
				out.writeInt(-1);
				out.writeInt(-1);
				out.writeInt(-1);
				out.writeInt(-1);
				out.writeInt(2);
			}
			for (int i = 0; i < size; ++i) {
				out.writeLong(cellHistory.get(i).time);
				out.writeInt(cellHistory.get(i).mcc);
				out.writeInt(cellHistory.get(i).mnc);
				out.writeInt(cellHistory.get(i).lac);
				out.writeInt(cellHistory.get(i).cid);
				if (cellHistory.get(i).type == 'g')
				{
					out.writeInt(1);
				} else if (cellHistory.get(i).type == 'c')
				{
					out.writeInt(2);
				} else
				{
					// Types other than 'g' and 'c' are stored as 3, which loadHistory restores as
					// type 0.
					out.writeInt(3);
				}
			}
			out.close();
		}
		catch (Exception localException)
		{
		}
	}

	private void refreshCell()
	{
		// Tries three sources in turn and moves to the next only when the previous one gave no
		// valid record. The results take effect through updateHistory, directly or inside
		// buildRecord, so the forced record built last is not used here.
		CellInfo2 cellRecord = fetchRegisteredCell();
		if (cellRecord != null)
		{
			updateHistory(cellRecord);
		}
		if ((cellRecord == null) || (!cellRecord.isValid()))
		{
			CellLocation location = telephonyManager.getCellLocation();
			cellRecord = recordForLocation(location);
			if ((cellRecord == null) || (!cellRecord.isValid()))
			{
				location = fetchCellLocation();
				if (location != null)
				{
					Log.i(LocationLog.tag, StringResolver._se_v1("").intern());
					buildRecord(location, true);
				}
			}
		}
	}

	// 通过Telephony代理对象反射获取基站位置
	private CellLocation fetchCellLocation()
	{
		// Without a proxy from start() there is nothing to query.
		if (telephonyProxy == null)
		{
			return null;
		}
		CellLocation cellLocation = null;
		try
		{
			// If findTelephonyClass returns null, isInstance throws and the outer catch returns
			// null.
			Class<?> telephonyClass = findTelephonyClass();
			Object result;
			if (telephonyClass.isInstance(telephonyProxy))
			{
				Object handle = telephonyClass.cast(telephonyProxy);
				// In order, it tries a no-argument getter, the same name with int 1, a second name
				// with int 1, and then a list getter decoded by cellLocationFromList. The first
				// non-null result wins and each attempt's exception is ignored.
				String methodName = StringResolver._se_v1("").intern();
				result = null;
				try
				{
					result = Config.invokeMethod(handle, methodName);
				}
				catch (Exception e)
				{
				}
				if (result == null)
				{
					try
					{
						result = Config.invokeMethodWithInt(handle, methodName, 1);
					}
					catch (Exception e)
					{
					}
				}
				if (result == null)
				{
					String otherMethodName = StringResolver._se_v1("").intern();
					try
					{
						result = Config.invokeMethodWithInt(handle, otherMethodName, 1);
					}
					catch (Exception e)
					{
					}
				}
				if (result == null)
				{
					String listMethodName = StringResolver._se_v1("").intern();
					List list = null;
					try
					{
						list = (List) Config.invokeMethod(handle, listMethodName);
					}
					catch (Exception e)
					{
					}
					result = cellLocationFromList(list);
				}
			}
			else
			{
				result = null;
			}

			if (result != null)
			{
				// A result that is not a CellLocation throws here and the method returns null.
				cellLocation = (CellLocation) result;
			}
		}
		catch (Exception localException)
		{
		}
		return cellLocation;
	}

	// 根据检测到的Telephony实现类型加载对应的类
	private Class<?> findTelephonyClass()
	{
		// Loads one of three class names chosen by detectTelephonyVariant's 0, 1 or 2 through the
		// system class loader, returning null if loading fails.
		Class<?> telephonyClass = null;
		ClassLoader classloader = ClassLoader.getSystemClassLoader();
		int detectType = detectTelephonyVariant();
		String classCreated = null;
		if (detectType == 0)
		{
			classCreated = StringResolver._se_v1("").intern();
		}
		else if (detectType == 1)
		{
			classCreated = StringResolver._se_v1("").intern();
		}
		else if (detectType == 2)
		{
			classCreated = StringResolver._se_v1("").intern();
		}
		try
		{
			telephonyClass = classloader.loadClass(classCreated);
		}
		catch (Exception localException)
		{
		}
		return telephonyClass;
	}

	// 通过系统API获取当前注册的基站，需要API 17以上
	@SuppressLint("NewApi")
    private CellInfo2 fetchRegisteredCell()
	{
		// Returns the first registered cell from getAllCellInfo, or null when that cell is
		// invalid, none is registered, or NoSuchMethodError is thrown.
		if (Build.VERSION.SDK_INT < 17)
		{
			return null;
		}

		List<CellInfo> list = null;
		CellInfo2 fetchedCell = null;
		try
		{
			list = telephonyManager.getAllCellInfo();
			if ((list == null) || (list.size() <= 0))
			{
				return fetchedCell;
			}

			Iterator<CellInfo> iter = list.iterator();
			while (iter.hasNext())
			{
				CellInfo cellInfo = (CellInfo) iter.next();
				if (cellInfo.isRegistered())
				{
					fetchedCell = toCellRecord(cellInfo);
					if (fetchedCell == null)
					{
						continue;
					}
					if (!fetchedCell.isValid())
					{
						fetchedCell = null;
					}
					return fetchedCell;
				}

				continue;
			}

		}
		catch (Exception localException)
		{
		}
		catch (NoSuchMethodError nsme)
		{
			return null;
		}

		return fetchedCell;
	}

	// 检测可用的Telephony实现类型
	private int detectTelephonyVariant()
	{
		// Probes two class names: 1 if the first exists, 2 if only the second exists, 0 if
		// neither; the second is probed only when the first is missing.
		boolean firstFound = false;
		try
		{
			Class.forName(StringResolver._se_v1("").intern());
			firstFound = true;
		}
		catch (Exception localException1)
		{
		}
		if (!firstFound)
		{
			try
			{
				Class.forName(StringResolver._se_v1("").intern());
				return 2;
			}
			catch (Exception localException2)
			{
			}
		}
		if (firstFound)
			return 1;
		return 0;
	}

	// 返回包含相邻基站的字符串
	public String getNeighborString(CellInfo2 cell_in)
	{
		// Prefers getAllCellString. When that is empty or only the separator, it falls back to
		// getNeighboringCellInfo and uses RSSI as the signal. A result equal to the bare separator
		// becomes null, meaning no usable neighbours.
		String result = "";
		String cellSplit = StringResolver._se_v1("").intern();
		try
		{
			String allCellInfoString = getAllCellString(cell_in);
			if ((allCellInfoString != null) && !(allCellInfoString.equals("")) && (!allCellInfoString.equals(cellSplit)))
			{
				return allCellInfoString;
			}
			List<NeighboringCellInfo> cells = telephonyManager.getNeighboringCellInfo();
			if ((cells == null) || (cells.isEmpty()))
			{
				// With no legacy neighbours the getAllCellString result, possibly empty, is
				// returned.
				result = allCellInfoString;
			}
			else
			{
				int len = 0;
				Iterator<NeighboringCellInfo> iter = cells.iterator();
				StringBuffer strBuffer = new StringBuffer(cellSplit);
				while (iter.hasNext())
				{
					NeighboringCellInfo cell = (NeighboringCellInfo) iter.next();
					int lac = cell.getLac();
					if ((lac != -1) && (cell.getCid() != -1))
					{
						String cellEnd = StringResolver._se_v1("").intern();
						String splitStr = StringResolver._se_v1("").intern();
						if (cell_in.lac == lac)
						{
							strBuffer.append(splitStr + cell.getCid() + splitStr + cell.getRssi() + cellEnd);
						}
						else
						{
							strBuffer.append(lac + splitStr + cell.getCid() + splitStr + cell.getRssi() + cellEnd);
						}
					}

					// 无效基站同样计入数量上限
					len++;
					// Cells are counted whether or not they were appended, e.g. with 10 neighbours
					// the loop stops after the 8th even if 3 were skipped.
					if (len < 8)
						continue;
					break;
				}
				result = strBuffer.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if ((result != null) && (result.equals(cellSplit)))
			return null;
		return result;
	}

	/**
	 * 生成包含当前基站及历史基站的位置信息字符串
	 */
	 public String toLocationString(CellInfo2 cell)
	{
		// Appends the type, the formatted identity and signal, the coordinates, the time, each
		// history cell and the combined code. A fixed locale keeps the number format the same on
		// every device.
		StringBuffer sb = new StringBuffer(128);
		sb.append(StringResolver._se_v1("").intern());

		sb.append(cell.type);
		sb.append(String.format(Locale.CHINA, StringResolver._se_v1("").intern(), new Object[]{
				Integer.valueOf(cell.mcc), Integer.valueOf(cell.mnc),
				Integer.valueOf(cell.lac), Integer.valueOf(cell.cid),
				Integer.valueOf(cell.signal)
		}));
		// Coordinates in quarter seconds are divided by 14400 (4 x 3600) to get degrees, e.g.
		// 576000 gives 40.0; they are appended only when both are below Integer.MAX_VALUE.
		if (cell.latitude < 2147483647 && cell.longitude < 2147483647)
		{
			sb.append(String.format(Locale.CHINA, StringResolver._se_v1("").intern(), new Object[]{
					Double.valueOf(cell.longitude / 14400.0D),
					Double.valueOf(cell.latitude / 14400.0D)
			}));
		}
		sb.append(StringResolver._se_v1("").intern());
		sb.append(cell.time);
		if ((cellHistory != null) && (cellHistory.size() > 0))
		{
			int size = cellHistory.size();
			sb.append(StringResolver._se_v1("").intern());
			for (int i = 0; i < size; ++i) {
				CellInfo2 cellHistoryItem = (CellInfo2) cellHistory.get(i);
				// History fields equal to the current cell's are left empty between separators to
				// shorten the string.
				if (cellHistoryItem.mcc != cell.mcc) {
					sb.append(cellHistoryItem.mcc);
				}
				String splitStr = StringResolver._se_v1("").intern();
				sb.append(splitStr);
				if (cellHistoryItem.mnc != cell.mnc) {
					sb.append(cellHistoryItem.mnc);
				}
				sb.append(splitStr);
				if (cellHistoryItem.lac != cell.lac) {
					sb.append(cellHistoryItem.lac);
				}
				sb.append(splitStr);
				if (cellHistoryItem.cid != cell.cid) {
					sb.append(cellHistoryItem.cid);
				}
				sb.append(splitStr);
				// Age in whole seconds, e.g. an item 125400 ms old gives 125.
				long timediff =
						(System.currentTimeMillis() - cellHistoryItem.time) / 1000L;
				sb.append(timediff);
				sb.append(StringResolver._se_v1("").intern());
			}
		}
		if (simState > 100)
		{
			simState = 0;
		}
		// errorCode fills the bits above the low 8 and simState the low byte, e.g. errorCode 2 and
		// simState 5 give 512 + 5 = 517.
		int tryint = errorCode << 8;
		int fullerrcode = tryint + simState;
		sb.append(StringResolver._se_v1("").intern() + fullerrcode);
		return sb.toString();
	}

	public synchronized void start()
	{
		// Repeated calls do nothing once started. The method returns without starting when the
		// flag checked next is false or no TelephonyManager is available, so started stays false
		// and a later call retries.
		if (started)
		{
			return;
		}
		if (!com.baidu.location.f_2.f)
		{
			return;
		}
		telephonyManager = (TelephonyManager) com.baidu.location.f_2.b()
				.getSystemService(StringResolver._se_v1("").intern());
		// The list must exist before loadHistory, which appends restored cells to it.
		cellHistory = new LinkedList();
		phoneListener = new CellStateListener();
		loadHistory();
		if ((telephonyManager == null) || (phoneListener == null))
		{
			return;
		}
		try
		{
			// Mask 272 is LISTEN_CELL_LOCATION (16) plus LISTEN_SIGNAL_STRENGTHS (256), matching
			// the two listener callbacks.
			telephonyManager.listen(phoneListener, 272);
		}
		catch (Exception localException1)
		{
		}
		try
		{
			// Uses the same variant detection as findTelephonyClass, so the proxy matches the
			// class fetchCellLocation checks; any Throwable leaves no proxy.
			int detected = detectTelephonyVariant();
			if (detected == 0)
			{
				telephonyProxy = Config.getService(com.baidu.location.f_2.b(), StringResolver._se_v1("").intern());
			}
			else if (detected == 1)
			{
				telephonyProxy = Config.getService(com.baidu.location.f_2.b(), StringResolver._se_v1("").intern());
			}
			else if (detected == 2)
			{
				telephonyProxy = Config.getService(com.baidu.location.f_2.b(), StringResolver._se_v1("").intern());
			}
		}
		catch (Throwable localThrowable)
		{
			telephonyProxy = null;
		}
		started = true;
	}

	public synchronized void stop()
	{
		// Mask 0 unregisters the listener. cellHistory is set to null before saveHistory, so only
		// lastCell, if any, is written to the file.
		if (!started)
		{
			return;
		}
		if ((phoneListener != null) && (telephonyManager != null))
		{
			telephonyManager.listen(phoneListener, 0);
		}
		phoneListener = null;
		telephonyManager = null;
		cellHistory.clear();
		cellHistory = null;
		saveHistory();
		started = false;
	}

	// number of cells in the history
	public int getCellCount()
	{
		return cellHistory == null ? 0 : cellHistory.size();
	}

	// the SIM's operator and state
	public String getCellParams()
	{
		// Integer plus String concatenation, so the operator code is followed directly by the SIM
		// state text.
		return getSimOperator() + getSimStateString();
	}

	public boolean isHistoryValid()
	{
		// True only between a successful loadHistory and the next save in updateHistory.
		return historyValid;
	}
	public int getNetworkType()
	{
		// 0, NETWORK_TYPE_UNKNOWN, is returned before start or when the call throws.
		if (telephonyManager == null)
		{
			return 0;
		}
		int type = 0;
		try
		{
			type = telephonyManager.getNetworkType();
		}
		catch (Exception localException)
		{
		}
		return type;
	}

	public CellInfo2 getCurrentCell()
	{
		// Refreshes only while started and when the current cell is missing, not recent per
		// isRecent, or invalid; refresh failures are ignored. The returned object is the shared
		// currentCell, so the listener's signal updates show up in it.
		if (((currentCell == null) || (!currentCell.isRecent()) || (!currentCell.isValid())) && (telephonyManager != null))
		{
			try
			{
				refreshCell();
			}
			catch (Exception localException)
			{
			}
		}

		// A cell with a known operator is copied into lastCell. A later 'g' cell missing its
		// operator borrows mcc and mnc from that copy.
		if (currentCell.isOperatorKnown())
		{
			lastCell = null;
			lastCell = new CellInfo2(currentCell.lac, currentCell.cid, currentCell.mcc, currentCell.mnc, currentCell.signal, currentCell.type);
		}

		if ((currentCell.isOperatorMissing()) && (lastCell != null) && (currentCell.type == 'g'))
		{
			currentCell.mnc = lastCell.mnc;
			currentCell.mcc = lastCell.mcc;
		}

		return currentCell;
	}

	 public String getSimStateString()
	{
		// -1 is reported before start or when getSimState throws.
		int state = -1;
		try
		{
			if (telephonyManager != null)
			{
				state = telephonyManager.getSimState();
			}
		}
		catch (Exception localException)
		{
		}

		return StringResolver._se_v1("").intern() + state;
	}


    public int getSimOperator()
	{
		// Fetches its own TelephonyManager, so it works without start(); a null manager or a
		// thrown exception leaves operator null.
		TelephonyManager tm = (TelephonyManager) com.baidu.location.f_2.b()
				.getSystemService(StringResolver._se_v1("").intern());

		String operator = null;
		try
		{
			operator = tm.getSubscriberId();
		}
		catch (Exception localException)
		{
		}
		if (operator != null)
		{
			// The subscriber ID (IMSI) is matched by prefix into codes 1, 2 or 3; an unmatched or
			// unavailable ID gives 0.
			if ((operator.startsWith(StringResolver._se_v1("").intern()))
					|| (operator.startsWith(StringResolver._se_v1("").intern()))
					|| (operator.startsWith(StringResolver._se_v1("").intern())))
			{
				return 1;
			}
			if (operator.startsWith(StringResolver._se_v1("").intern()))
			{
				return 2;
			}
			if (operator.startsWith(StringResolver._se_v1("").intern()))
			{
				return 3;
			}
		}
		return 0;
	}


	/**
	 * Non-static inner class, so its callbacks read and change the enclosing locator's currentCell
	 * and history.
	 */
	private class CellStateListener extends PhoneStateListener
    {
		public CellStateListener()
		{
		}

		public void onCellLocationChanged(CellLocation location)
		{
			// Any non-null change triggers a full refresh; the reported location itself is not
			// used.
			if (location == null)
				return;
			try
			{
				refreshCell();
			}
			catch (Exception localException)
			{
			}
		}

		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// Updates the current record in place. 'g' records, which include LTE and WCDMA, get
			// the GSM value (ASU 0 to 31, 99 unknown), and 'c' records get CDMA dBm.
			if (currentCell == null)
			{
				return;
			}
			if (currentCell.type == 'g')
				currentCell.signal = signalStrength.getGsmSignalStrength();
			else if (currentCell.type == 'c')
				currentCell.signal = signalStrength.getCdmaDbm();
		}
	}
	/**
	 * Set once by getInstance.
	 */
	private static CellLocator instance;
	
}
