/*
 * Inserts a row of values into a named table of the Database and stores the inserted count as the
 * database's rows-processed figure. An explicit column list targets those columns; otherwise the
 * table's full column list is used.
 */
package com.brasalor;

import java.util.Vector;

public class InsertCommand extends SqlStatement {
    Columns source  = null;
    Vector values = null;
    String tableName = null;

    public InsertCommand(Columns source, Vector values, String tableName) {
        this.source = source;
        this.values = values;
        this.tableName = tableName;
    }

    public InsertCommand(Vector values, String tableName) {
        this.values = values;
        this.tableName = tableName;
    }

    void execute(Database db) throws Exception {
        Table svTable = db.getTable(tableName);
        // An unknown table fails before anything is written.
        if (svTable == null) {
            throw new SqlEngineException("Table '" + this.tableName + "' does not exist");
        }
		int rows=0;
        if (source != null) {
			rows=svTable.insertValues(source, this.values);
		} else {
            rows= svTable.insertValues(svTable.getColumns(), this.values);
        }
		db.setRowsProcessed(rows);
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The target table plus every table read by subqueries in the values.
     */
    public java.util.Set getReferencedTables() {
        java.util.Set tabs = super.getReferencedTables();
        for (int i = 0; i < values.size(); i++) {
            Vector vector = ((Expression) values.get(i)).getArgs(Expression.KIND_SUBQUERY);
            for (int j = 0; j < vector.size(); j++) {
                tabs.addAll(((SubqueryExpression) vector.get(j)).getQuery().getReferencedTables());
            }
        }
        return tabs;
    }

    public Vector getValues() {
        return values;
    }
}
