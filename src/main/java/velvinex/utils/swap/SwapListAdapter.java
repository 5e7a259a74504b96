/*
 * Presents a SwapStorage as a RowSet by forwarding each cursor, access and change call to the
 * storage and casting the rows it returns to ArrayList. Random access and mutation are both
 * reported as available only when the storage's access mode is 0.
 */
package velvinex.utils.swap;

import com.brasalor.RowSet;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.utils.sort.RowSetSorter;

/**
 * Адаптер хранилища подкачки к интерфейсу RowSet.
 */
public class SwapListAdapter implements RowSet
{
    private SwapStorage store = null;

    /**
     * Создаёт новый экземпляр класса SwapListAdapter.
     */
    public SwapListAdapter(SwapStorage storage)
    {
        super();

        store = storage;
    }

    public void resetCursor()
    {
        store.resetCursor();
    }

    public boolean hasNext()
    {
        return store.hasNext();
    }

    public ArrayList next()
    {
        return (ArrayList) store.next();
    }

    /**
     * Throws when the storage is not in access mode 0; an index outside 0 to size() minus one
     * returns null instead of throwing.
     */
    public ArrayList getRow( int index ) 
    {
        if( !isRandomAccess() )
        {
            throw new UnsupportedOperationException( "This type of data doesn't support the get() operation");
        }

        if( index < store.size() && index >= 0 )
        {
            return (ArrayList) store.get( index );
        }
        else
        {
            return null;
        }
    }

    public void add( ArrayList newRow ) 
    {
        store.add( newRow );
    }

    public void set( int rowNumber, ArrayList newRow ) 
    {
        store.set( rowNumber, newRow );
    }

    public void markDeleted( int rowNumber ) 
    {
        store.markDeleted( rowNumber );
    }

    public void purgeDeleted() 
    {
        store.purgeDeleted();
    }

    /**
     * Deleted rows are purged first so they take no part in sorting; after the sorted copy is
     * built in new swap storage this storage is cleared, so callers must use the returned RowSet.
     */
    public RowSet sort( Comparator comparator ) throws Exception
    {
        purgeDeleted();
        RowSet newDS = RowSetSorter.sort( this, store.getStructure(), SwapTypes.SORTING_SWAP, SwapTypes.RESULT_SWAP, comparator );
        clear();

        return newDS;
    }
    
    public int size()
    {
        return store.size();
    }

    /**
     * Returns this same adapter, so changes made through the copy also reach the original.
     */
    public RowSet copy()
    {
        return this;
    }
    
    public void clear()
    {
        store.clear();
    }
    
    public void close()
    {
        store.close();
    }
    
    public boolean isSortable()
    {
        return false;
    }
    
    public boolean isMutable()
    {
        return store.getAccessMode() == 0;
    }
    
    public boolean isRandomAccess()
    {
        return store.getAccessMode() == 0;
    }

}
