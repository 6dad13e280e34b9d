/*
 * Keeps a single process-wide SQLite helper for cached entries and maps its rows to CacheEntry
 * objects. Insert, update, delete, findEntry and queryIds put their database work between acquire
 * and release from CountedDbHelper. They pass true around writes and false around reads, and they
 * release in finally so that a failed statement still gives the count back. The two
 * cursor-returning queries hand the open cursor to the caller. findEntry closes its own cursor
 * after fromCursor has copied the first row.
 */
package cn.jpush.android.cache3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;

public class CacheDatabase extends CountedDbHelper
{

	/**
	 * Volatile, so a thread that skips the lock in getInstance sees a fully constructed helper.
	 */
	private static volatile CacheDatabase instance = null;
	private static final Object lock = new Object();

	/**
	 * Projection for entry queries. Its eight positions line up with the cursor indices that
	 * fromCursor reads: index 0 is skipped and indices 1 to 7 fill the entry.
	 */
	private static final String[] columns = new String[]{ Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern(),
			Hfb866664._se_v1("").intern() };

	
	// Ensure a hidden private constructor
	private CacheDatabase(Context context)
	{
		super(context, Hfb866664._se_v1("").intern(), null, 1);
	}

	/**
	 * Double-checked locking. The unsynchronized test avoids the lock once the instance exists,
	 * and the second test inside the lock stops two racing first callers from each creating one.
	 * The application context is stored so that the singleton does not keep a shorter-lived
	 * context alive.
	 */
	public static CacheDatabase getInstance(Context ctx)
	{
		
		if( instance == null )
		{
			synchronized( lock )
			{
				if( instance == null )
				{
					instance = new CacheDatabase( ctx.getApplicationContext() );
				}
			}
		}
				
		return instance;
	}
	

	/**
	 * Copies the row the cursor currently points at, so the caller must first move it onto a row,
	 * as findEntry does with moveToFirst. Returns null for a null cursor, an empty cursor or any
	 * read error, and null does not tell these cases apart.
	 */
	public static CacheEntry fromCursor(Cursor cursor)
	{
		
		String TAG = Hfb866664._se_v1("").intern();
		
		if( (null == cursor) || (cursor.getCount() == 0) )
		{
			Logger.d( TAG, "" );		
			return null;
		}
		
		try
		{
			
			CacheEntry entry = new CacheEntry();
			
			entry.setId( cursor.getLong(1) );
			entry.setType( cursor.getInt(2) );
			entry.setStatus( cursor.getInt(3) );
			entry.setVersion( cursor.getInt(4) );
			entry.setData( cursor.getString(5) );
			entry.setStartTime( cursor.getLong(6) );
			entry.setEndTime( cursor.getLong(7) );
			
			Logger.i( TAG, entry.toString() );
			
			return entry;
		}
		catch(Exception e)
		{
			e.getStackTrace();
			
			Logger.w( TAG, Hfb866664._se_v1("").intern() + e.getMessage() );
			
			return null;
		}
		
	}
	
	
	
	/**
	 * Return the number of rows deleted.
	 */
	public int deleteEntry(long id)
	{
		
		// If the count cannot be taken, nothing is deleted and 0 is returned, the same value as a
		// delete that matched no row.
		if( !acquire( true ) )
			return 0;
		
		try
		{
			
			// The id is appended directly to the selection text, so no selection arguments are
			// passed.
			String selection = Hfb866664._se_v1("").intern() + id;
			int deleted = this.getWritableDatabase().delete(Hfb866664._se_v1("").intern(), selection, null);

			return deleted;
			
		}
		catch(Exception e)
		{
			
			return 0;
			
		}
		finally
		{
			release( true );
		}
			
	}

	
	public long insertEntry(long _id, int type, int status, int version, String data, long startTime, long endTime)
	{
		
		// Returns 0 without inserting when acquire fails or the insert throws.
		// SQLiteDatabase.insert itself returns -1 on a failed insert without throwing, so callers
		// may see either value.
		if( !acquire( true ) )
			return 0;
		
		try
		{

			ContentValues values = new ContentValues();
			values.put(Hfb866664._se_v1("").intern(), _id );
			values.put(Hfb866664._se_v1("").intern(), type );
			values.put(Hfb866664._se_v1("").intern(), status );
			values.put(Hfb866664._se_v1("").intern(), version );
			values.put(Hfb866664._se_v1("").intern(), data );
			values.put(Hfb866664._se_v1("").intern(), startTime );
			values.put(Hfb866664._se_v1("").intern(), endTime );
			
			// Performing action on database
			long insertId = this.getWritableDatabase().insert(Hfb866664._se_v1("").intern(), null, values);

			return insertId;

			
		}
		catch(Exception e)
		{
			
			return 0;
			
		}
		finally
		{
			release( true );
		}
	        
	}
	
	

    /**
     * Query for the entries matching the given type and id; returns null on failure.
     */
    public Cursor queryByTypeAndId(int type, long id )
    {

		String TAG = Hfb866664._se_v1("").intern();
    	// The selection is built by concatenating type and id into the text. The caller must close
    	// the returned cursor, and null means the query threw.
    	String where = Hfb866664._se_v1("").intern() + type
    			+ Hfb866664._se_v1("").intern()
    			+ Hfb866664._se_v1("").intern()
    			+ Hfb866664._se_v1("").intern() + id;
    	
		// Setting up the query
		try
		{
			Cursor cursor = this.getReadableDatabase().query(true, Hfb866664._se_v1("").intern(), columns, where, null, null, null, null, null);
			return cursor;
		}
		catch(Exception e)
		{
			
			String msg = Hfb866664._se_v1("").intern() + e.getMessage();
			Logger.w( TAG, msg );
			
			return null;
		}
			
    }
    
    /**
     * Query for the entries matching the given times; returns null on failure.
     */
    public Cursor queryBetween(long startTime, long endTime )
    {

    	String TAG = "";
    	String where = Hfb866664._se_v1("").intern() + (startTime + endTime) + "" + startTime;
    	
		// Setting up the query
		try
		{
			Cursor cursor = this.getReadableDatabase().query(true, Hfb866664._se_v1("").intern(), columns, where, null, null, null, null, null);
			return cursor;
		}
		catch(Exception e)
		{
			
			Logger.w( TAG, "" + e.getMessage() );
			
			return null;
		}
			
    }
    
    
    

	/**
	 * Return the CacheEntry matching the given id and type.
	 */
	public CacheEntry findEntry(long id, int type) throws Exception
	{
		
		// Here a failure to acquire is reported by throwing rather than by a sentinel value.
		if( !acquire( false ) )
			throw new Exception(Hfb866664._se_v1("").intern());
		
		Cursor targetCursor = null;
		
		try
		{
			
			String where = Hfb866664._se_v1("").intern() + id
					+ Hfb866664._se_v1("").intern()
					+ Hfb866664._se_v1("").intern()
					+ Hfb866664._se_v1("").intern() + type;

			// Setting up the query
			targetCursor = this.getReadableDatabase().query(true, Hfb866664._se_v1("").intern(), columns, where, null, null, null, null, null);
			
			// Moves onto the first matching row before fromCursor reads it. With several matches,
			// only the first is returned.
			if( targetCursor != null )
				targetCursor.moveToFirst();
			
			CacheEntry entry = CacheDatabase.fromCursor( targetCursor );
			
			return entry;
			
		}
		finally
		{
			
			// Runs on both return and exception, so the cursor is closed and the read count
			// released even when the query throws; the exception then propagates to the caller.
			if( null != targetCursor )
				targetCursor.close();
			
			release( false );
			
		}
        
	}
	
	
	/**
	 * Returns null if acquire fails or no row matches; otherwise it returns one int per row in
	 * cursor order.
	 */
	public int[] queryIds()
	{

		String where = Hfb866664._se_v1("").intern();

		Cursor cx = null;
		
		if( !acquire( false ) )
			return null;
		
		int[] ids = null;
		boolean writeAcquired = false;
		
		try
		{
		
			String[] columns = new String[]{ Hfb866664._se_v1("").intern() };

			// Setting up the query
			cx = this.getReadableDatabase().query(true, Hfb866664._se_v1("").intern(), columns, where, null, null, null, null, null);
			
			if(( null != cx ) && ( cx.getCount() > 0 ))
			{
				
				// Sized from the row count: with 3 rows, n runs 0, 1, 2, and the loop ends when
				// moveToNext returns false after the third.
				ids = new int[ cx.getCount() ];
					
				cx.moveToFirst();
				
				int n = 0;
				do
				{
					ids[ n ] = cx.getInt( 0 );
					n++;
				}
				while( cx.moveToNext() );
				
			}
			
			// Once the ids are read, run a write statement on the table
			writeAcquired = acquire( true );
			// The read count is still held here, so both counts are held at once. If the write
			// count is not obtained, the statement is skipped, not retried, and the ids are still
			// returned.
			if( writeAcquired )
			{
				this.getWritableDatabase().execSQL( Hfb866664._se_v1("").intern() );
			}
			
			return ids;
		
		}
		catch(Exception e)
		{
			
			// Whatever ids were read so far are returned
			return ids;
			
		}
		finally
		{
			
			if( null != cx )
				cx.close();
			
			release( false );
			
			// Releases the write count only when it was actually taken, keeping each acquire
			// paired with one release.
			if( writeAcquired )
				release( true );
			
		}
			
	}
	
	
	/**
	 * Return the number of rows updated.
	 */
	public long updateEntry(long _id, int type, int status, int version, String data, long startTime, long endTime)
	{
		
		// Returns 0 when acquire fails or the update throws, which callers cannot tell apart from
		// an update that matched no row.
		if( !acquire( true ) )
			return 0;

		try
		{
			
			// Only the row whose id equals _id is targeted, and the id column is rewritten with
			// that same value.
			String where = Hfb866664._se_v1("").intern() + _id ;
			
			ContentValues values = new ContentValues();
			values.put(Hfb866664._se_v1("").intern(), _id );
			values.put(Hfb866664._se_v1("").intern(), type );
			values.put(Hfb866664._se_v1("").intern(), status );
			values.put(Hfb866664._se_v1("").intern(), version );
			values.put(Hfb866664._se_v1("").intern(), data );
			values.put(Hfb866664._se_v1("").intern(), startTime );
			values.put(Hfb866664._se_v1("").intern(), endTime );

			// Performing action on database
			long updateCount = this.getWritableDatabase().update(Hfb866664._se_v1("").intern(), values, where, null);
			
			return updateCount;
			
		}
		catch(Exception e)
		{
			
			return 0;
			
		}
		finally
		{
			release( true );
		}
	        
	}

	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
		// A failure to create the table is logged at verbose level and swallowed rather than
		// rethrown.
		try
		{
			
			String newTable = Hfb866664._se_v1("").intern();
			db.execSQL( newTable );
			
		}
		catch(Exception e)
		{
			Logger.v(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
		}
		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		// Runs one statement and then onCreate, so every version change repeats the same table
		// creation whatever the old and new versions are.
		db.execSQL(Hfb866664._se_v1("").intern());
		onCreate( db );
		
	}

}
