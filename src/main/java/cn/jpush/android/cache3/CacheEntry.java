/*
 * Plain holder for one cached row. Its seven fields are filled through setters by
 * CacheDatabase.fromCursor and printed by toString for logging. Fields start at zero and an empty
 * string, so any value that is never set keeps those defaults.
 */
package cn.jpush.android.cache3;

import apkmanager.stringen.v1.Hfb866664;

public class CacheEntry
{
	
	
	private long id = 0;
	private int type = 0;
	private int status = 0;
	private int version = 0;
	private String data = "";
	private long startTime = 0;
	private long endTime = 0;
	
	
	
	public void setType(int type)
	{
		this.type = type;
	}

	
	public long getId()
	{
		return id;
	}

	
	public void setId(long id)
	{
		this.id = id;
	}

	
	public void setData(String data)
	{
		this.data = data;
	}
	
	
	public int getType()
	{
		return type;
	}
	

	public void setStatus(int status)
	{
		this.status = status;
	}

	
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	
	public int getStatus()
	{
		return status;
	}

	
	public void setVersion(int version)
	{
		this.version = version;
	}

	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	
	public String getData()
	{
		return data;
	}

	
	public long getEndTime()
	{
		return endTime;
	}

	
	public long getStartTime()
	{
		return startTime;
	}


	@Override
	public String toString()
	{
		
			// Puts a label string before each of the seven values and one after the last. The data
			// field is inserted as is, so a null data prints as null.
			String log = Hfb866664._se_v1("").intern() + id
					+ Hfb866664._se_v1("").intern() + type
					+ Hfb866664._se_v1("").intern() + status
					+ Hfb866664._se_v1("").intern() + version
					+ Hfb866664._se_v1("").intern() + data
					+ Hfb866664._se_v1("").intern() + startTime
					+ Hfb866664._se_v1("").intern() + endTime
					+ Hfb866664._se_v1("").intern();
			
			return log;
			
	}

	
	
}
