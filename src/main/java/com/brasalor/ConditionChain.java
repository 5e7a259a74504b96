/*
 * Joins two conditions with AND or OR under SQL three-valued logic, where a null Boolean stands
 * for unknown. Until setRight attaches a second condition and its operator, the chain passes
 * through the left result. reset and collectNodes forward to both sides, collectNodes appending
 * the right side's nodes to the vector returned by the left side.
 */
package com.brasalor;

import java.util.Vector;

class ConditionChain extends CompositeCondition
{
    CompositeCondition left;
    CompositeCondition right = null;
    int operator;

    ConditionChain(CompositeCondition expr)
    {
        left = expr;
    }

    void setRight(CompositeCondition expr, int operator)
    {
        right = expr;
        this.operator = operator;
    }

    void reset()
    {
        left.reset();
        if (right != null) right.reset();
    }

    Vector collectNodes(int type)
    {
        Vector args = left.collectNodes(type);

        if (right != null)
        {
            Vector rightArgs = right.collectNodes(type);

            for (int i = 0; i < rightArgs.size(); i++)
            {
                args.add(rightArgs.get(i));
            }
        }

        return args;
    }

    Boolean evaluate(Table t, Record r) throws Exception
    {
        Boolean res = left.evaluate(t, r);

        if (right != null)
        {
            // Both sides are evaluated even when the left result already decides the outcome.
            Boolean res2 = right.evaluate(t, r);

            switch (operator)
            {
                // three-valued AND
                case AND:
                {
                    // False if either side is false, else null if either side is null, else true;
                    // e.g. true AND null gives null, null AND false gives false.
                    res = ((res != null) && res) && ((res2 == null) || !res2) ? res2 : ((res == null) && (res2 != null) && !res2) ? res2 : res;
                    break;
                }
                // three-valued OR
                case OR:
                {
                    // True if either side is true, else null if either side is null, else false;
                    // e.g. false OR null gives null, null OR true gives true.
                    res = ((res != null) && !res) && ((res2 == null) || res2) ? res2 : ((res == null) && (res2 != null) && res2) ? res2 : res;
                    break;
                }
            }
        }

        return res;
    }
}
