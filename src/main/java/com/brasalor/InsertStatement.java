package com.brasalor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Inserts the value expressions into the named table. The row count comes from insert().
 */
public class InsertStatement extends Statement2
{
    Vector values = null;
    String tableName = null;

    InsertStatement(Vector values, String tableName)
    {
        this.values = values;
        this.tableName = tableName;
    }

    void execute(Database database) throws Exception
    {
        Table tab = database.getTable(tableName);
        if (tab == null) {
            throw new SqlEngineException("Table '" + this.tableName + "' does not exist");
        }
        database.setRowsProcessed(tab.insert(values));
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * The target table plus every table read by subqueries in the values, found as node type 14.
     * Each value must be a CompositeCondition.
     */
    public Set getReferencedTables()
    {
        HashSet tabs = new HashSet();
        tabs.add(getTableName());

        if (values != null)
        {
            for (int i = 0; i < values.size(); i++)
            {
                Vector vector = ((CompositeCondition)values.get(i)).collectNodes(14);

                for (int j = 0; j < vector.size(); j++)
                {
                    tabs.addAll(((SubqueryExpression)vector.get(j)).getQuery().getReferencedTables());
                }
            }
        }

        return tabs;
    }
}
