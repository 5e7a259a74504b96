/*
 * Carries a query's OFFSET and LIMIT as plain fields; SelectQuery copies both to its result table
 * after execution.
 */
package com.brasalor;

class RowLimit
{
    // default offset is 0
    int offset = 0;
    // default limit is 0
    int limit = 0;

    RowLimit()
    {
        
    }

    RowLimit(int offset)
    {
        this.offset = offset;
    }

    RowLimit(int offset, int count)
    {
        this.offset = offset;
        this.limit = count;
    }
}
