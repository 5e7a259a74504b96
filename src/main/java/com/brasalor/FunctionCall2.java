package com.brasalor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Statement that sets the result table from a named table's function
 * applied to the given arguments and groups.
 */
public class FunctionCall2 extends Statement2 {
  Vector arguments = null;
  Vector groups = null;
  String functionName = null;

  FunctionCall2(Vector arguments, Vector groups, String functionName) {
    this.arguments = arguments;
    this.groups = groups;
    this.functionName = functionName;
  }

  /**
   * The function is looked up as a table named functionName, and its output becomes the database
   * result table.
   */
  void execute(Database database) throws Exception {
    Table tableUdf = database.getTable(functionName);

    Table result;
    result = tableUdf.applyFunction(arguments, groups);
    database.setResultTable(result);

  }

  public String getTableName() {
    return this.functionName;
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
