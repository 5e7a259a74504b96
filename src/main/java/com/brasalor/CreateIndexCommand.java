/*
 * CREATE INDEX on one table. execute checks that the table exists, registers a HashIndex
 * built from the table and the columns under the index name, and reports zero rows processed.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Set;

public class CreateIndexCommand extends SqlStatement {
    private Columns where  = null;
    private String indexName    = null;  // name the index is registered under
    private String tableName  = null;
    /**
     * @param indexName the name of the index on the table
     * @param tableName the name of the referenced table
     * @param where the columns passed to the hash index
     */
    public CreateIndexCommand(String indexName, String tableName, Columns where) {
        this.where = where;
        this.indexName = indexName;
        this.tableName      = tableName;
    }

    /**
     * Returns the index name associated with this statement.
     * @return the index name
     */
    public String getTableName() {
        return indexName;
    }

    /**
    * Returns the names of the tables referenced by this command.
    */
    public Set getReferencedTables() {
        // The set always holds the real table name, never the index name that getTableName returns.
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
		db.addHashIndex(new HashIndex(targetTable, where),indexName);
		db.setRowsProcessed(0);

    }
}
