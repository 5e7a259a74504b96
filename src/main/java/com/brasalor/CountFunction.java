/*
 * Implements COUNT(*) as an aggregate node whose value is the row count of the table passed to
 * evaluate, optionally combined with a right operand through op. There is no per-row state; the
 * record passed in is never read.
 */
package com.brasalor;

import java.util.Vector;

/**
 * Returns the row count of the table given, not the number of rows seen. So reset() only clears
 * the right operand.
 */
class CountFunction extends Expression
{
    String kindName = "ROWNUM";
    String label = "COUNT(*)";                     // - Expression label

    public CountFunction()
    {
    }

    public String getName()
    {
        return kindName;
    }

    public String getText()
    {
        return label;
    }

    public void setText(String label)
    {
        this.label = label;
    }

    public void reset()
    {
        super.reset();
    }

    /**
     * Collects the right operand's nodes and, for KIND_AGGREGATE, appends this node after them.
     */
    Vector getArgs(int type)
    {
        Vector args;

        if (right != null)
        {
            args = right.getArgs(type);
        }
        else
        {
            args = new Vector();
        }

        switch (type)
        {
            case KIND_AGGREGATE:
            {
                args.add(this);
                break;
            }
        }

        return args;
    }

    public Variant evaluate(Table t, Record r) throws Exception
    {
        // For a table of 5 rows every call returns 5 before any right operand is applied.
        Variant val = new Variant(t.getRowCount());

        if (right != null)
        {
            return Variant.calculate(val, right.evaluate(t, r), op);
        }
        else
        {
            return val;
        }
    }
}
