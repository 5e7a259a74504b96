/*
 * Holds two expressions and an operator code. evaluate computes both sides against the same table
 * and record and passes them to Variant.compare. reset and collectNodes act on both operands, so
 * the two-argument constructor must have set them first.
 */
package com.brasalor;

import java.util.Vector;

class CompositeCondition
{

	CompositeCondition()
	{
		left = null;
		right = null;
	}

	CompositeCondition(Expression left, Expression right, int operator)
	{
		this.left = null;
		this.right = null;
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	void reset()
	{
		left.reset();
		right.reset();
	}

	/**
	 * Appends the right operand's matches onto the vector returned by the left operand, so
	 * left-side nodes come first.
	 */
	Vector collectNodes(int type)
	{
		Vector nodes = left.getArgs(type);
		Vector addNodes = right.getArgs(type);
		for(int i = 0; i < addNodes.size(); i++)
			nodes.add(addNodes.get(i));

		return nodes;
	}

	Boolean evaluate(Table table, Record rci)
		throws Exception
	{
		Variant v1 = left.evaluate(table, rci);
		Variant v2 = right.evaluate(table, rci);
		return Variant.compare(v1, v2, operator);
	}

	public static void main(String args[])
	{
	}

	Expression left;
	Expression right;
	int operator;
	static final int AND = -2;
	static final int OR = -1;
	static final int EQUAL = 0;
	static final int GREATER_OR_EQUAL = 1;
	static final int LESS_OR_EQUAL = 2;
	static final int GREATER = 3;
	static final int LESS = 4;
	static final int NOT_EQUAL = 5;
	static final int SIX = 6;
	static final int SEVEN = 7;
}
