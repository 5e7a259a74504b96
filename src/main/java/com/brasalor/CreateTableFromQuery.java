package com.brasalor;

import java.util.Set;

/**
 * Runs a query and registers its rows as a new table under the name.
 */
class CreateTableFromQuery extends SqlStatement {
  private String name;
  private SelectQuery source = null;

  /**
   *
 * @param name String
   * @param query SelectQuery
   */
  CreateTableFromQuery(String name, SelectQuery query) {
    this.source = query;
    this.name = name;
  }

  /**
   *
 * @param db Database
   * @throws Exception
   */
  void execute(Database db) throws Exception {
    // Runs the subquery and registers its rows as a new table under this name. The new table uses
    // the result's Columns object.
    Table table = db.runQuery(source);
    Columns columns = table.getColumns();
    Table dest = new Table(columns);
    dest.initFrom(columns, table);
    db.addTable(dest, this.name);
  }

  public String getTableName() {
    return name;
  }

  /**
   * {@inheritDoc}
   * @return Set
   */
  public Set getReferencedTables() {
    // Dependencies are those of the subquery plus this statement's own name.
    Set deps = source.getReferencedTables();
    deps.add(name);
    return deps;
  }
}
