package com.brasalor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * UPDATE: sets the assigned columns in the rows of the named table for which
 * the conditions hold.
 */
public class UpdateCommand extends SqlStatement {
  Vector assignments = null;
  Vector conditions = null;
  String tableName = null;

  UpdateCommand(Vector assignments, Vector conditions, String tableName) {
    this.assignments = assignments;
    this.conditions = conditions;
    this.tableName = tableName;
  }

  /**
   * The rows that the update changed become the database result table.
   */
  void execute(Database database) throws Exception {
    Table table = database.getTable(tableName);

    database.setResultTable(table.update(assignments, conditions));

  }

  public String getTableName() {
    return this.tableName;
  }

  /**
   * {@inheritDoc}
   * @return Set
   */
  public Set getReferencedTables() {
    // Dependencies are the target table plus every table read by subqueries inside the
    // assigned values and the conditions. Each condition must be a CompositeCondition, and each
    // KIND_SUBQUERY node must be a SubqueryExpression, or the casts throw.
    Set deps = new HashSet();
    deps.add(getTableName());
    for (int i = 0; assignments != null && i < assignments.size(); i++) {
      Vector vSubQueries = ((ColumnAssignment) assignments.get(i)).getExpression().getArgs(Expression.KIND_SUBQUERY);
      for (int j = 0; j < vSubQueries.size(); j++) {
        deps.addAll(((SubqueryExpression) vSubQueries.get(j)).getQuery().getReferencedTables());
      }
    }
    if (conditions != null)
    for (int i = 0; i < conditions.size(); i++) {
      CompositeCondition cnd = (CompositeCondition) conditions.get(i);
      Vector vSubQueries = cnd.collectNodes(Expression.KIND_SUBQUERY);
      for (int j = 0; j < vSubQueries.size(); j++) {
        deps.addAll(((SubqueryExpression) vSubQueries.get(j)).getQuery().getReferencedTables());
      }
    }
    return deps;
  }
}
