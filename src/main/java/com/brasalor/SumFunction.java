/*
 * Computes SUM as a running total kept in a field: each evaluate call folds one row's operand
 * value in and returns the total so far, optionally combined with a right operand through op.
 * reset clears the total so a new pass starts empty; getArgs reports the node as an aggregate
 * after the right operand's own nodes.
 */
package com.brasalor;

import java.util.Vector;

class SumFunction extends Expression
{
    String kindName = "SUM";
    String label = "SUM";                    //  - Expression label
    Variant sum = null;                      // sum

    public SumFunction(Expression left) throws Exception
    {
        setUnaryOperand(left);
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
        sum = null;
        super.reset();
    }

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
        // No type check is made here; adding values is left to Variant.calculate.
        Variant val = left.evaluate(t, r);

        // The first value is taken as the total even when null; later nulls are skipped and a
        // later non-null value replaces a null total. Example: null, 4, 6 give null, 4, 10.
        if (sum == null)
        {
            sum = val;
        }
        else
        {
            if (!(val.isNull()))
            {
                if (sum.isNull())
                {
                    sum = val;
                }
                else
                {
                    sum = Variant.calculate(sum, val, OP_ADD);
                }
            }
        }

        // The right operand is evaluated against the same row and combined with the total so far.
        if (right != null)
        {
            return Variant.calculate(sum, right.evaluate(t, r), op);
        }
        else
        {
            return sum;
        }
    }
}
