package velvinex.utils.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Vector;

import com.brasalor.RowSet;

import velvinex.database.ColumnDescriptor;
import velvinex.utils.swap.SwapConfig;
import velvinex.utils.swap.SwapListAdapter;
import velvinex.utils.swap.SwapRowSource;

/**
 * Sorts a row set that may not fit in memory: runs of at most SwapConfig.maxRecordsInMemory rows
 * are sorted in memory and kept in swap stores, then merged into the result.
 */
public class RowSetSorter
{
    /**
     * Returns a new row set holding the rows of source in the order of comp. Equal rows keep their
     * order. The source is read with its forward cursor and left as it is.
     */
    public static RowSet sort( RowSet source, ColumnDescriptor[] structure, int sortingSwapType,
            int resultSwapType, Comparator comp ) throws Exception
    {
        int runSize = Math.max( 1, SwapConfig.maxRecordsInMemory );
        Vector runs = new Vector();
        SwapRowSource result = new SwapRowSource( structure, resultSwapType );

        try
        {
            ArrayList rows = new ArrayList();
            source.resetCursor();
            while( source.hasNext() )
            {
                rows.add( source.next() );
                if( rows.size() == runSize )
                {
                    runs.add( writeRun(rows, structure, sortingSwapType, comp) );
                    rows = new ArrayList();
                }
            }

            if( runs.size() == 0 )
            {
                // everything fitted in memory
                Collections.sort( rows, comp );
                for( int i=0; i<rows.size(); i++ )
                {
                    result.add( rows.get(i) );
                }
            }
            else
            {
                if( rows.size() > 0 )
                {
                    runs.add( writeRun(rows, structure, sortingSwapType, comp) );
                }
                merge( runs, result, comp );
            }
        }
        catch( Exception e )
        {
            result.close();
            throw e;
        }
        finally
        {
            for( int i=0; i<runs.size(); i++ )
            {
                ((SwapRowSource)runs.get(i)).close();
            }
        }

        return new SwapListAdapter( result );
    }

    private static SwapRowSource writeRun( ArrayList rows, ColumnDescriptor[] structure, int swapType,
            Comparator comp )
    {
        Collections.sort( rows, comp );
        SwapRowSource run = new SwapRowSource( structure, swapType );
        for( int i=0; i<rows.size(); i++ )
        {
            run.add( rows.get(i) );
        }
        return run;
    }

    /**
     * Merges the sorted runs into result. A queue entry is {row, run number}; on equal rows the
     * earlier run goes first.
     */
    private static void merge( Vector runs, SwapRowSource result, final Comparator comp )
    {
        PriorityQueue queue = new PriorityQueue( runs.size(), new Comparator()
        {
            public int compare( Object a, Object b )
            {
                Object[] x = (Object[])a;
                Object[] y = (Object[])b;
                int order = comp.compare( x[0], y[0] );
                return order != 0 ? order : ((Integer)x[1]).compareTo( (Integer)y[1] );
            }
        });

        for( int i=0; i<runs.size(); i++ )
        {
            SwapRowSource run = (SwapRowSource)runs.get( i );
            run.resetCursor();
            if( run.hasNext() )
            {
                queue.add( new Object[]{ run.next(), new Integer(i) } );
            }
        }

        while( !queue.isEmpty() )
        {
            Object[] entry = (Object[])queue.poll();
            result.add( entry[0] );

            SwapRowSource run = (SwapRowSource)runs.get( ((Integer)entry[1]).intValue() );
            if( run.hasNext() )
            {
                queue.add( new Object[]{ run.next(), entry[1] } );
            }
        }
    }
}
