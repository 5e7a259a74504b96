/*
 * Wraps a select query as a single-value expression. The first evaluate runs the query once
 * against the table's database and caches the value; reset clears the cache so the query runs
 * again.
 */
package com.brasalor;

import java.util.Vector;

public class SubqueryExpression extends Expression
{
	static String typeName = "SUBQUERY";
	private SelectQuery query;
	private Variant cachedResult;

	public SubqueryExpression(SelectQuery query)
	{
		this.query = null;
		cachedResult = null;
		this.query = query;
	}

	public SelectQuery getQuery()
	{
		return query;
	}

	public Variant evaluate(Table t, Record r)
		throws Exception
	{
		if(cachedResult == null)
		{
			// Set before the query runs, so if the query throws, later calls return this null
			// rather than retrying.
			cachedResult = Variant.nullOfType(Column.TYPE_STRING);
			Table resultTable = query.execute(t.getDatabase());
			// first column of the first row is the subquery's value
			if(resultTable.getRowCount() > 0)
				cachedResult = resultTable.getRow(0).getValue(0);
		}
		return cachedResult;
	}

	public void reset()
	{
		cachedResult = null;
		super.reset();
	}

	public String getName()
	{
		return typeName;
	}

	public String getText()
	{
		return typeName;
	}

	public void setText(String string)
	{
	}

	Vector getArgs(int type)
	{
		Vector nodes = new Vector();
		// Only subquery lookups collect anything: nested subqueries from each of the query's
		// conditions, then this node last. Every listed expression must be a CompositeCondition.
		if(type != KIND_SUBQUERY)
			return nodes;
		Vector exprs = query.getExpressions();
		if(exprs != null)
		{
			for(int i = 0; i < exprs.size(); i++)
			{
				CompositeCondition expr = (CompositeCondition)exprs.get(i);
				nodes.addAll(expr.collectNodes(type));
			}

		}
		nodes.add(this);
		return nodes;
	}
}
