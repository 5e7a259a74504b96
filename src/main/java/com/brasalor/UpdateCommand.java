package com.brasalor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * UPDATE: sets the assigned columns in the rows of the named table for which
 * the conditions hold.
 */
public class UpdateCommand extends SqlStatement {
  Vector arguments = null;
  Vector groups = null;
  String tableName = null;

  UpdateCommand(Vector arguments, Vector groups, String tableName) {
    this.arguments = arguments;
    this.groups = groups;
    this.tableName = tableName;
  }

  /**
   * The rows that the update changed become the database result table.
   */
  void execute(Database database) throws Exception {
    Table table = database.getTable(tableName);

    Table result;
    result = table.update(arguments, groups);
    database.setResultTable(result);

  }

  public String getTableName() {
    return this.tableName;
  }

  /**
   * {@inheritDoc}
   * @return Set
   */
  public Set getReferencedTables() {
    // Dependencies are the function's own table plus every table read by subqueries inside the
    // assigned values and the group conditions. Each group must be a CompositeCondition, and each
    // KIND_GROUP node must be a SubqueryExpression, or the casts throw.
    Set deps = new HashSet();
    deps.add(getTableName());
    for (int i = 0; arguments != null && i < arguments.size(); i++) {
      Vector vSubQueries = ((ColumnAssignment) arguments.get(i)).getExpression().getArgs(Expression.KIND_GROUP);
      for (int j = 0; j < vSubQueries.size(); j++) {
        deps.addAll(((SubqueryExpression) vSubQueries.get(j)).getQuery().getReferencedTables());
      }
    }
    if (groups != null)
    for (int i = 0; i < groups.size(); i++) {
      CompositeCondition cnd = (CompositeCondition) groups.get(i);
      Vector vSubQueries = cnd.collectNodes(Expression.KIND_GROUP);
      for (int j = 0; j < vSubQueries.size(); j++) {
        SubqueryExpression sq = (SubqueryExpression) vSubQueries.get(j);
        Set subDeps = sq.getQuery().getReferencedTables();
        deps.addAll(subDeps);     
      }
    }
    return deps;
  }
}
