/*
 * Drops a named table, throws SqlEngineException if no table of that name exists, and reports zero
 * rows processed.
 */
package com.brasalor;

public class DropTableCommand extends SqlStatement
{
	String tableName;

	DropTableCommand(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	void execute(Database db)
		throws Exception
	{
		if(db.getTable(tableName) == null)
			throw new SqlEngineException("Can't drop table '" + tableName + "'. The table doesn't exists");
		
		db.dropTable(tableName);
		db.setRowsProcessed(0);
	}
}
