/*
 * Pairs a target column with the expression whose value it receives; either can be replaced after
 * construction through the package-private setters.
 */
package com.brasalor;

class ColumnAssignment
{
    private Column column;
    private Expression expression;

    public ColumnAssignment(Column column, Expression expression)
    {
        this.column = column;
        this.expression = expression;
    }

    Column getColumn()
    {
        return column;
    }

    Expression getExpression()
    {
        return this.expression;
    }

    void setColumn(Column column)
    {
        this.column = column;
    }

    void setExpression(Expression expression)
    {
        this.expression = expression;
    }
}
