/*
 * Computes AVG as a running mean: each evaluate call folds one row's operand value into a sum and
 * a count of non-null values kept in fields, and returns the mean so far, optionally combined with
 * a right operand through op. reset clears that state so the node can start a new pass, and
 * getArgs reports the node as an aggregate.
 */
package com.brasalor;

import java.util.Vector;

class AvgFunction extends Expression
{
    String kindName = "AVG";
    String label = "AVG";                    // - Expression label
    int count = 0;                           // count
    Variant sum = null;                      // sum

    public AvgFunction(Expression left) throws Exception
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
        count = 0;
        super.reset();
    }

    /**
     * Only the right operand is searched; the node itself is appended for KIND_AGGREGATE, after
     * any nodes the right operand reports.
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
        Variant val = left.evaluate(t, r);

        if ((val.getType() == Column.TYPE_STRING) || (val.getType() == Column.TYPE_OBJECT))
            throw new SqlEngineException("AVG function supports only numeric data types");

        // The first value becomes the sum even when it is null, and a later non-null value then
        // replaces it; count only grows for non-null values.
        if (sum == null)
        {
            sum = val;

            if (!(sum.isNull()))
            {
                ++count;
            }
        }
        else
        {
            if (!(val.isNull()))
            {
                count++;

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

        // The mean is recomputed on every call, e.g. values 4, null, 8 give 4/1 = 4, then 4/1 = 4,
        // then 12/2 = 6.
        Variant avg = Variant.calculate(sum, new Variant((double) count), OP_DIV);

        if (right != null)
        {
            return Variant.calculate(avg, right.evaluate(t, r), op);
        }
        else
        {
            return avg;
        }
    }
}
