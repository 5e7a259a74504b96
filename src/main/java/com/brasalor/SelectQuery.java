/*
 * Represents one SELECT and runs it against a Database. execute joins the FROM entries, applying
 * WHERE filters inside the first successful join or a single-table select, then tests the
 * conditions once for the whole table or, with GROUP BY, per group as HAVING; it then projects,
 * removes duplicates, sorts and attaches LIMIT and OFFSET. ORDER BY by name is split: keys the
 * projection drops are sorted on the source before projection, the rest on the result.
 * getReferencedTables walks the FROM entries, WHERE expressions and projections, recursing into
 * subqueries.
 */
package com.brasalor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SelectQuery
{
    public static final int MODE_ALL = 0;
    public static final int MODE_DISTINCT = 1;
    /**
     * Defaults to offset 0 and limit 0; execute passes both to the result table at the end.
     */
    private RowLimit limit = new RowLimit();
    // true if the MODE_DISTINCT flag is set
    private boolean distinct = false;
    private String name = null;
    // list of projections (SELECT .. FROM)
    private Vector projections = null;
    // list of expressions evaluated during scanning table (WHERE ..)
    private Vector expressions = null;
    // list of tables from which data is selected (FROM ..)
    private Vector fromTables = null;
    /**
     * Evaluated once against the whole joined table without GROUP BY, or applied to the group
     * index as HAVING with it.
     */
    private Vector conditions = null;
    private ColumnList orderBy = null;
    /**
     * Holds Column objects; execute adds each to the Columns that key the group index, in list
     * order.
     */
    private ArrayList groupBy = null;

    SelectQuery()
    {
    }

    void setProjections(Vector projections)
    {
        this.projections = projections;
    }

    void setExpressions(Vector expressions)
    {
        this.expressions = expressions;
    }

    void setConditions(Vector conditions)
    {
        this.conditions = conditions;
    }

    void setOrderBy(ColumnList orderBy)
    {
        this.orderBy = orderBy;
    }

    void setGroupBy(ArrayList groupBy)
    {
        this.groupBy = groupBy;
    }

    void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    Vector getProjections()
    {
        return projections;
    }

    Vector getExpressions()
    {
        return expressions;
    }

    Vector getConditions()
    {
        return conditions;
    }

    ColumnList getOrderBy()
    {
        return orderBy;
    }

    ArrayList getGroupBy()
    {
        return groupBy;
    }

    boolean isDistinct()
    {
        return distinct;
    }

    void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    Table execute(Database database) throws Exception
    {
        if ((fromTables == null) || (fromTables.size() == 0))
        {
            throw new Exception("No tables found!");
        }

        Table table = joinTables(database, fromTables, expressions);
        ColumnList residue = new ColumnList();
        Vector conds = getConditions();

        if (projections == null)
        {
            throw new SqlEngineException("Project expressions are not specified");
        }

        // A false or null outcome returns an empty table with the joined columns, skipping
        // projection, sorting and limits.
        if ((conds != null) && (groupBy == null))
        {
            Boolean outcome = table.evaluateConditions(conds);

            if (outcome == null)
            {
                return new Table(table.getColumns());
            }
            else if (!outcome)
            {
                return new Table(table.getColumns());
            }
        }

        // A Table object can be shared, so before sorting, we must either clone or detach it
        // from the original Table object.
        RowSet srs = null;

        // A positional ORDER BY (by index) skips this step and is applied to the result below.
        if ((orderBy != null) && !orderBy.isByIndex())
        {
            // we will project selected fields to the new table, so to acquire columns in this order
            // we use schema of sort table wherein only interested fields are selected
            Columns schema = Table.resultColumns(table.getColumns(), projections);
            // sortKeys starts as the ORDER BY keys missing from the projected schema; those have
            // to be sorted on the source, before projection drops them.
            ColumnList sortKeys = orderBy.except(schema.selectExisting(orderBy));

            // When the source holds every key, it is sorted by all of them, so the keys keep their
            // order of precedence.
            if ((sortKeys.size() > 0) && (table.getColumns().selectExisting(orderBy).size() == orderBy.size()))
            {
                // Example: ORDER BY a, b with a projection keeping only a gives sortKeys b; if the
                // source holds a and b, it becomes a, b and no second sort is set later.
                sortKeys = orderBy;
            }

            if (sortKeys.size() > 0)
            {
                // Sorting changes the table, so a shared table is cloned and any other is detached
                // first. A detached table sorted in place still holds its source's rows.
                RowSet unsorted = table.getRowSet();

                if (table.isShared())
                {
                    table = (Table)table.clone();
                }
                else
                {
                    table = table.detach();
                }

                table.setSortColumns(sortKeys);

                // srs keeps the row set sorting produced only when it differs from the one before;
                // it is cleared once the result has executed.
                srs = (table.getRowSet() != unsorted) ? table.getRowSet() : null;
            }

            // residue records the keys already sorted before projection so they are not sorted
            // again on the result.
            residue = sortKeys;
        }

        Table result = null;

        // The GROUP BY columns key the group index; the conditions then filter groups and the
        // projections are computed per group.
        if (groupBy != null)
        {
            Columns groupColumns = new Columns();

            for (int i = 0; i < groupBy.size(); i++)
            {
                groupColumns.addColumn((Column)groupBy.get(i));
            }

            GroupByIndex groupIndex = table.buildGroupIndex(groupColumns);

            if (conds != null)
            {
                groupIndex.applyHaving(conds);
            }

            result = groupIndex.createResult(projections);
        }
        else
        {
            result = table.project(projections);
        }

        // Duplicates are removed after projection and before the result's own sort.
        if (isDistinct())
        {
            result = result.distinct();
        }

        if (orderBy != null)
        {
            if (!(orderBy.isByIndex()))
            {
                // Only keys not handled before projection are set on the result; e.g. ORDER BY a
                // with a kept by the projection leaves residue empty above, so a is sorted here.
                residue = orderBy.except(residue);

                if (residue.size() > 0)
                {
                    result.setSortColumns(residue);
                }
            }
            else
            {
                // Positional keys are applied only to the projected result.
                result.setSortColumns(orderBy);
            }
        }

        // Runs after projection, so the alias name stored during the join is applied to the
        // database tables once the result is built.
        applyAliases(database, fromTables);
        database.setRowsProcessed(-1);

        // The processed-row count is set to -1 before the result executes; LIMIT and OFFSET are
        // attached afterwards.
        result.execute(database);
        result.setLimit(this.limit.limit);
        result.setOffset(this.limit.offset);

        if (srs != null)
        {
            srs.clear();
        }

        return result;
    }

    /**
     * Builds the FROM result left to right: each entry yields a table that either becomes the
     * running result or is joined to it through the entry's join condition, so an entry with a
     * join condition needs an earlier entry to join to.
     */
    private Table joinTables(Database database, Vector tables, Vector filters) throws Exception
    {
        Table left = null;
        Table result = null;
        Table right = null;
        boolean joined = false;
        Vector errors = null;

        for (int i = 0; i < tables.size(); i++)
        {
            FromEntry ref = (FromEntry)tables.get(i);

            if (ref.hasSubquery())
            {
                SelectQuery query = ref.getSubquery().getQuery();
                right = query.execute(database);
            }
            else if (ref.hasColumns())
            {
                // The entry's column values, in listed order, form the key looked up in the hash
                // index named by the entry.
                Object [] values = Table.valuesOf(ref.getColumns());
                HashIndex hashIndex = database.getHashIndex(ref.name);

                if (hashIndex == null)
                {
                    throw new SqlEngineException("Hash index '" + ref.name + "' not found");
                }

                right = hashIndex.lookup(Arrays.asList(values));
            }
            else
            {
                right = database.getTable(ref.name);
            }

            if (right == null)
            {
                throw new SqlEngineException("Table '" + ref.name + "' does not exist");
            }

            // The source's own name is saved before the alias is set on the detached table, not on
            // the table held by the database.
            if (ref.alias != null)
            {
                ref.setResultAlias(right.getName());
                right = right.detach();
                right.setAlias(ref.alias);
            }

            if (ref.joinCondition != null)
            {
                // The condition is validated and bound to both sides before its join columns are
                // read.
                ref.joinCondition.validate(left, right);
                ref.joinCondition.bind(left, right);

                Columns leftColumns = ref.joinCondition.getJoinColumns(left);
                Columns rightColumns = ref.joinCondition.getJoinColumns(right);
                errors = new Vector();

                // WHERE filters go to joins only until one succeeds. join() reports an error
                // through errors[0].
                result = left.join(right, leftColumns, rightColumns, ref.joinCondition.getJoinType(), !joined ? filters : null, errors);

                // Only the first element of errors is read; null there means the join succeeded.
                Exception error = (Exception)errors.get(0);

                if (error == null)
                {
                    joined = true;
                }
                else if ((i == (tables.size() - 1)) && (error != null))
                {
                    throw error;
                }
            }
            else
            {
                result = right;

                // With a single FROM entry and no join condition, the WHERE expressions are
                // applied by select instead of a join.
                if ((tables.size() == 1) && (filters != null))
                {
                    result = result.select(this.expressions);
                }
            }

            left = result;
        }

        return result;
    }

    /**
     * For each non-subquery entry that had an alias, sets the database table of that name to carry
     * the name saved in joinTables as its alias.
     */
    private void applyAliases(Database database, Vector tables)
    {
        for (int i = 0; i < tables.size(); i++)
        {
            FromEntry ref = (FromEntry)tables.get(i);

            if (!ref.hasSubquery())
            {
                Table table = database.getTable(ref.name);

                if ((table != null) && (ref.getResultAlias() != null))
                {
                    table.setAlias(ref.getResultAlias());
                }
            }
        }
    }

    /**
     * Each WHERE expression must be a CompositeCondition; tables read by subqueries inside them
     * are gathered through those subqueries' own getReferencedTables.
     */
    private Set getSubqueryTables()
    {
        HashSet tabs = new HashSet();

        if (expressions != null)
        {
            for (int i = 0; i < expressions.size(); i++)
            {
                Vector vector = ((CompositeCondition)expressions.get(i)).collectNodes(Expression.KIND_SUBQUERY);

                for (int j = 0; j < vector.size(); j++)
                {
                    tabs.addAll(((SubqueryExpression)vector.get(j)).getQuery().getReferencedTables());
                }
            }
        }

        return tabs;
    }

    public Set getReferencedTables()
    {
        HashSet tabs = new HashSet();

        for (int i = 0; i < this.fromTables.size(); i++)
        {
            FromEntry ref = (FromEntry)fromTables.get(i);
            
            // Hash-index entries are neither plain tables nor subqueries, so they add no names.
            if (ref.isPlainTable())
            {
                tabs.add(ref.name);
            }
            else if (ref.hasSubquery())
            {
                Vector vector = ref.getSubquery().getArgs(Expression.KIND_SUBQUERY);

                for (int j = 0; j < vector.size(); j++)
                {
                    tabs.addAll(((SubqueryExpression)vector.get(j)).getQuery().getReferencedTables());
                }
            }
        }

        tabs.addAll(getSubqueryTables());

        // Subqueries in the select list read tables too.
        for (int i = 0; (projections != null) && (i < projections.size()); i++)
        {
            Vector vector = ((Expression)projections.get(i)).getArgs(Expression.KIND_SUBQUERY);

            for (int j = 0; j < vector.size(); j++)
            {
                tabs.addAll(((SubqueryExpression)vector.get(j)).getQuery().getReferencedTables());
            }
        }

        return tabs;
    }

    void setFromTables(Vector tables)
    {
        this.fromTables = tables;
    }

    Vector getFromTables()
    {
        return this.fromTables;
    }

    public void setLimit(RowLimit limit)
    {
        this.limit = limit;
    }

    public RowLimit getLimit()
    {
        return this.limit;
    }
}
