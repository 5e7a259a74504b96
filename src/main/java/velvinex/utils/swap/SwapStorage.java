package velvinex.utils.swap;

import velvinex.database.ColumnDescriptor;

/**
 * A list of rows that may live partly on disk.
 */
public interface SwapStorage
{
    /**
     * Moves the forward cursor before the first row.
     */
    void resetCursor();

    boolean hasNext();

    /**
     * Advances the forward cursor and returns its row.
     */
    Object next();

    /**
     * Returns the row at the index; only for random access stores.
     */
    Object get( int index );

    void add( Object row );

    void set( int index, Object row );

    /**
     * Marks the row at the index as removed. It keeps its place until purgeDeleted().
     */
    void markDeleted( int index );

    /**
     * Drops the rows marked by markDeleted; later rows move up.
     */
    void purgeDeleted();

    ColumnDescriptor[] getStructure();

    int size();

    /**
     * Removes every row.
     */
    void clear();

    /**
     * Removes every row and frees the files.
     */
    void close();

    /**
     * 0 for a random access store.
     */
    int getAccessMode();
}
