/*
 * Statement naming a table; executing it only sets the database's processed row count to zero.
 */
package com.brasalor;

public class TableRef extends SqlStatement {
    String tableName =null;
	TableRef(String tableName) {
		super();
		this.tableName=tableName;
	}

	public String getTableName(){
		return tableName;
	}
	 void execute(Database db) throws Exception {
        db.setRowsProcessed(0); 
	}
}
