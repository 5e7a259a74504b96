/*
 * Combines two queries by running both and appending the right result's rows to the left result
 * table; UNION_DISTINCT then removes duplicate rows, UNION_ALL keeps them. The referenced tables
 * are those of both sides.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Set;

class UnionQuery extends SelectQuery
{
    static final int UNION_DISTINCT = 0;
    static final int UNION_ALL = 1;
    SelectQuery left;
    SelectQuery right;
    int operation;

    UnionQuery(SelectQuery left, SelectQuery right, int operation)
    {
        this.left = left;
        this.right = right;
        this.operation = operation;
    }

    Table execute(Database database) throws Exception
    {
        Table tab1 = left.execute(database);
        Table tab2 = right.execute(database);
        Table tab = null;

        switch (operation)
        {
            case UNION_DISTINCT:
            {
                // union changes tab1 in place, which is why UNION_ALL can return tab1 itself.
                tab1.union(tab2);
                tab = tab1.distinct();
                break;
            }
            case UNION_ALL:
            {
                tab1.union(tab2);
                tab = tab1;
                break;
            }
        }

        return tab;
    }

    public Set getReferencedTables()
    {
        // The left side's set is cast to HashSet and extended in place with the right side's
        // tables.
        HashSet tabs = (HashSet)left.getReferencedTables();
        tabs.addAll(right.getReferencedTables());
        return tabs;
    }
}
