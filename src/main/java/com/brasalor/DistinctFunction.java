/*
 * Suppresses repeated values of its operand across successive evaluate calls by remembering each
 * value seen in a HashSet; a repeat yields a null of the same type instead. reset drops the set so
 * the next pass starts empty.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Vector;

class DistinctFunction extends Expression
{
    String kindName = "DISTINCT";
    String label = "DISTINCT";                  // Expression label
    HashSet seenValues = null;

    public DistinctFunction(Expression left) throws Exception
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
        seenValues = null;
        super.reset();
    }

    /**
     * Only the operand's nodes are returned; this node is not added for any kind.
     */
    Vector getArgs(int type)
    {
        return left.getArgs(type);
    }

    public Variant evaluate(Table table, Record row) throws Exception
    {
        Variant value = left.evaluate(table, row);
        Variant res = value;

        // Example: values 3, 5, 3 give 3, 5 and then a null; matching relies on Variant's equals
        // and hashCode.
        if (seenValues == null)
        {
            seenValues = new HashSet();
            seenValues.add(value);
        }
        else if (!seenValues.contains(value))
        {
            seenValues.add(value);
        }
        else
        {
            res = Variant.nullOfType(value.getType());
        }

        return res;
    }
}
