/*
 * Describes a delete on one table. execute checks that the table exists, registers a HashIndex
 * built from the table and the where columns under the alias, and reports zero rows processed.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Set;

public class DeleteCommand extends Statement2 {
    private Columns where  = null;
    private String alias    = null;  // alias the table is registered under
    private String tableName  = null;
    /**
     * @param alias the alias name associated with the table
     * @param tableName the name of the referenced table
     * @param where the columns passed to the hash index
     */
    public DeleteCommand(String alias, String tableName, Columns where) {
        this.where = where;
        this.alias = alias;
        this.tableName      = tableName;
    }

    /**
     * Returns the alias name associated with this statement.
     * @return the alias name
     */
    public String getTableName() {
        return alias;
    }

    /**
    * Returns the names of the tables referenced by this command.
    */
    public Set getReferencedTables() {
        // The set always holds the real table name, never the alias that getTableName returns.
        HashSet set = new HashSet();
		set.add(tableName);
        return set;
    }

	void execute(Database db) throws Exception {
        Table targetTable = db.getTable(tableName);
        // A missing table throws before any index is registered.
        if (targetTable == null) {
            throw new SqlEngineException("Table '" + this.tableName  + "' not found");
        }
		db.addHashIndex(new HashIndex(targetTable, where),alias);
		db.setRowsProcessed(0);

    }
}
