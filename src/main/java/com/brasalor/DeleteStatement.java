package com.brasalor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Deletes the rows of the named table for which the conditions hold. The row count comes from
 * delete().
 */
public class DeleteStatement extends SqlStatement
{
    Vector conditions = null;
    String tableName = null;

    DeleteStatement(Vector conditions, String tableName)
    {
        this.conditions = conditions;
        this.tableName = tableName;
    }

    void execute(Database database) throws Exception
    {
        Table tab = database.getTable(tableName);
        if (tab == null) {
            throw new SqlEngineException("Table '" + this.tableName + "' does not exist");
        }
        database.setRowsProcessed(tab.delete(conditions));
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * The target table plus every table read by subqueries in the conditions.
     * Each condition must be a CompositeCondition.
     */
    public Set getReferencedTables()
    {
        HashSet tabs = new HashSet();
        tabs.add(getTableName());

        if (conditions != null)
        {
            for (int i = 0; i < conditions.size(); i++)
            {
                Vector vector = ((CompositeCondition)conditions.get(i)).collectNodes(Expression.KIND_SUBQUERY);

                for (int j = 0; j < vector.size(); j++)
                {
                    tabs.addAll(((SubqueryExpression)vector.get(j)).getQuery().getReferencedTables());
                }
            }
        }

        return tabs;
    }
}
