/*
 * Describes one FROM item: a named table, a hash-index lookup given by an index name and a column
 * vector, or a subquery, each with an optional alias and join condition. SelectQuery.joinTables
 * reads it to choose the source table, and applyAliases later uses the name it saved in
 * resultAlias.
 */
package com.brasalor;

import java.util.Vector;

class FromEntry
{
    String name = null;
    String alias = null;
    JoinClause joinCondition = null;
    /**
     * Filled by SelectQuery.joinTables with the source table's name when an alias is present; null
     * otherwise.
     */
    String resultAlias = null;
    private SubqueryExpression subquery = null;
    private Vector columns = null;

    FromEntry(String name, String alias)
    {
        this.name = name;
        this.alias = alias;
    }

    FromEntry(String name)
    {
        this.name = name;
    }

    FromEntry(String name, Vector columns)
    {
        this.name = name;
        this.columns = columns;
    }

    FromEntry(String name, Vector columns, String alias)
    {
        this.name = name;
        this.alias = alias;
        this.columns = columns;
    }

    FromEntry(SubqueryExpression subquery, String alias)
    {
        this.subquery = subquery;
        this.alias = alias;
    }

    FromEntry(SubqueryExpression subquery)
    {
        this.subquery = subquery;
    }

    void setJoinCondition(JoinClause cond)
    {
        joinCondition = cond;
    }

    SubqueryExpression getSubquery()
    {
        return subquery;
    }

    Vector getColumns()
    {
        return this.columns;
    }

    String getResultAlias()
    {
        return resultAlias;
    }

    void setResultAlias(String alias)
    {
        resultAlias = alias;
    }

    boolean hasSubquery()
    {
        return subquery != null;
    }

    boolean hasColumns()
    {
        return this.columns != null;
    }

    /**
     * True only for an entry that names a table directly; SelectQuery.getReferencedTables collects
     * names only from such entries.
     */
    boolean isPlainTable()
    {
        return !hasSubquery() && !hasColumns();
    }
}
