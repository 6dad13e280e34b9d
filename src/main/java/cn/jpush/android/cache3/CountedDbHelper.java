/*
 * Shares one writable and one read-only SQLite connection, and counts their users instead of
 * letting callers close them. Callers pair acquire(writable) with release(writable). The matching
 * connection is closed when its count reaches zero or when it is found already closed. Opening the
 * read-only connection first opens the writable one through the framework helper, so creation and
 * upgrade run before the file is reopened by path. close() does nothing, so release is the only
 * path here that closes a connection.
 */
package cn.jpush.android.cache3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.StringResolver;

public abstract class CountedDbHelper extends SQLiteOpenHelper {

	/**
	 * These fields are volatile so that the getters' unlocked null and isOpen checks see
	 * connections published under the locks.
	 */
	private volatile SQLiteDatabase readDatabase;
    private volatile SQLiteDatabase writeDatabase;
    private volatile int readRefCount = 0;
    private volatile int writeRefCount = 0;
    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private final Object writeLock = new Object();
    private final Object readLock = new Object();
    
	/**
	 * The constructor keeps its own copies of the arguments because getReadableDatabase opens the
	 * file itself by path and checks the version.
	 */
	public CountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
		this.context = context;
        this.name = name;
        this.version = version;
        this.factory = factory;
	}
	
	// Opens the requested database and counts one more user of it.
	public boolean acquire(boolean writable)
	{
		try {
			if (writable) {
				synchronized (writeLock) {
					getWritableDatabase();
					writeRefCount++;
					return true;
				}
			}
			synchronized (readLock) {
				getReadableDatabase();
				readRefCount++;
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	// Drops one user; the database is closed once no user is left.
	public void release(boolean writable)
	{
		boolean isClose = false;
		if (writable)
		{
			synchronized (writeLock) {
				// For example, two acquires give a count of 2. The first release lowers it to 1
				// and keeps the connection open; the second reaches 0 and closes it. If no
				// connection is open, the count is not lowered, only reset to 0.
				isClose = writeDatabase == null
						|| !writeDatabase.isOpen()
						|| --writeRefCount <= 0;
				if (isClose) {							
					writeRefCount = 0;
					if (writeDatabase != null) {
						writeDatabase.close();
					}				
					writeDatabase = null;
				}
			}
		} else {
			synchronized (readLock) {
				isClose = readDatabase == null
						|| !readDatabase.isOpen()
						|| --readRefCount <= 0;
				if (isClose) {
					readRefCount = 0;
					if (readDatabase != null) {
						readDatabase.close();
					}
					readDatabase = null;
				}		
			}
		}
		
	}
	
	// Closing is handled through release().
	@Deprecated
	@Override
	public void close()
	{
		
	}

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (readDatabase == null || !readDatabase.isOpen()) {
            synchronized (readLock) {
                if (readDatabase == null || !readDatabase.isOpen()) {
                    // open write first!
                	try {
                		// Failures here are ignored, so the read-only open is still attempted.
                		getWritableDatabase();
                    } catch (SQLiteException e) {
                    	
                    }
                    String path = context.getDatabasePath(name).getPath();
                    
                    readDatabase = SQLiteDatabase.openDatabase(path, factory, SQLiteDatabase.OPEN_READONLY);
                    if (readDatabase.getVersion() != version) {
                        throw new SQLiteException(
                                StringResolver._se_v1("").intern() + readDatabase.getVersion()
                                        + StringResolver._se_v1("").intern() + version
                                        + StringResolver._se_v1("").intern() + path);
                    }
                    // A freshly opened connection starts with no counted users.
                    readRefCount = 0;
                    onOpen(readDatabase);
                }
            }
		}
        
        return readDatabase;
    }

    @Override
	public SQLiteDatabase getWritableDatabase() {
		if (writeDatabase == null || !writeDatabase.isOpen()) {
			synchronized (writeLock) {
				if (writeDatabase == null || !writeDatabase.isOpen()) {
					// A reopened connection drops any stale count left from one closed elsewhere.
					writeRefCount = 0;
					writeDatabase = super.getWritableDatabase();
					// Write-ahead logging lets the separate read-only connection read while writes
					// are in progress.
					writeDatabase.enableWriteAheadLogging();
				}
			}
		}
		return writeDatabase;
	}
}
