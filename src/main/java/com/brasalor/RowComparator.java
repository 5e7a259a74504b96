package com.brasalor;

import java.util.Comparator;

/**
 * Orders rows by ORDER BY keys, either by column position (by index) or by column name.
 */
class RowComparator implements Comparator
{
    private Columns columns = null;
    private int [] columnIndexes = null;
    private boolean [] ascending = null;
    String errorMessage = null;

    RowComparator(Table table, ColumnList orderBy) throws Exception
    {
        columns = table.getColumns();
        columnIndexes = new int [orderBy.size()];
        ascending = new boolean [orderBy.size()];

        for (int i = 0; i < columnIndexes.length; i++)
        {
            ascending[i] = orderBy.get(i).ascending;

            if (orderBy.isByIndex())
            {
                // Positions count from 1, so position 1 maps to index 0.
                int columnInd = orderBy.get(i).index - 1;    // column numbers start at 1

                if ((columnInd < 0) || (columnInd >= columns.getColumnCount()))
                {
                    throw new SqlEngineException("The column number specified in the ORDER keyword with the index"
                        + orderBy.get(i).index + " out of range");
                }

                columnIndexes[i] = columnInd;
            }
            else
            {
                columnIndexes[i] = columns.indexOfColumn(orderBy.get(i).column);
            }
        }
    }

    public int compare(Object o1, Object o2)
    {
        int diff = 0;
        Record a = new Record(columns, o1);
        Record b = new Record(columns, o2);

        for (int i = 0; i < columnIndexes.length; i++)
        {
            boolean asc = ascending[i];

            try
            {
                Variant cell1 = a.getCell(columnIndexes[i]);
                Variant cell2 = b.getCell(columnIndexes[i]);

                // A null cell in the second row puts the first row ahead, and a null in the first
                // row puts it behind. So nulls come last whatever the direction; two nulls tie.
                if (cell1.isNull() && cell2.isNull())
                {
                    continue;
                }
                else if (cell2.isNull())
                {
                    return -1;
                }
                else if (cell1.isNull())
                {
                    return 1;
                }

                diff = cell1.compareValues(cell2);
            }
            catch(Exception e)
            {
                errorMessage = e.getMessage();
                return 0;
            }

            // A tie on this key falls through to the next one. A descending key flips the sign.
            if (diff != 0)
            {
                if (!asc)
                {
                    diff = -diff;
                }

                return diff;
            }
        }

        return diff;
    }

    public boolean equals(Object o)
    {
        return o == this;
    }
}
