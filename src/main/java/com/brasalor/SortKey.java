/*
 * Pairs a sort expression with its direction, ascending unless the two-argument constructor says
 * otherwise.
 */
package com.brasalor;

class SortKey
{
    Expression expression;
    boolean ascending = true;

    SortKey(Expression e, boolean a)
    {
        expression = e;
        ascending = a;
    }

    SortKey(Expression e)
    {
        expression = e;
    }
}
