package velvinex.jdbc.common.h2;

import java.util.Hashtable;

import velvinex.database.columns.ColumnInfo;
import velvinex.database.columns.SimpleColumnInfo;

/**
 * Holds cached entries keyed by their cache table name.
 */
public class TableCache {
	/**
	 * Keys are always the result of OperationTables.getCacheTableName, so any two names that map
	 * to the same key share one entry.
	 */
	private Hashtable entries = new Hashtable();
	
	/**
	 * Adding an entry whose name maps to an existing key replaces the old entry.
	 */
	void addEntry(ColumnInfo entry)
	{
		entries.put(OperationTables.getCacheTableName(entry.getName()), entry);
	}
	
	public boolean containsTable(String name)
	{
		return entries.containsKey(OperationTables.getCacheTableName(name));
	}
	
	public ColumnInfo getEntry(String name)
	{
		return (ColumnInfo)entries.get(OperationTables.getCacheTableName(name));
	}
	
	public void removeEntry(String name)
	{
		entries.remove(OperationTables.getCacheTableName(name));
	}
	
	/**
	 * After clear the map is null, so every later call except clear throws NullPointerException. A
	 * second clear does nothing.
	 */
	void clear()
	{
		if (entries != null)
			entries.clear();
		entries = null;
	}
	
	/**
	 * Shows that an entry can be looked up by the name it was added under, including a non-ASCII
	 * name.
	 */
	public static void demo(String[] args) throws Throwable
	{
		velvinex.jdbc.common.h2.TableCache cache = new velvinex.jdbc.common.h2.TableCache();
		cache.addEntry(new SimpleColumnInfo("дубликаты", "select * from test"));
		System.out.println(cache.containsTable("дубликаты"));
		System.out.println(cache.getEntry("дубликаты").getType());
		cache.addEntry(new SimpleColumnInfo("a", "select * from test2"));
		System.out.println(cache.containsTable("a"));
		System.out.println(cache.getEntry("a").getType());
	}
}
