package velvinex.database;

import com.brasalor.RowSet;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A RowSet that reads a Query on demand through its reader instead of holding the rows in
 * memory. It is read forward only: no random access, no sorting. Changes are handed to the
 * abstract field operations that a subclass defines.
 */
public abstract class BaseTableIndex implements RowSet {
    private Query query = null;
    private TableReader reader = null;
    // the row read ahead, null at the end
    private Object[] nextRow = null;
    // the row count, -1 until counted
    private int size = -1;

    public BaseTableIndex(Query query) throws Exception {
        this.query = query;
        open();
    }

    private void open() throws Exception {
        closeReader();
        reader = query.openReader();
        nextRow = reader.readRow();
    }

    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                // ignored
            }
            reader = null;
        }
        nextRow = null;
    }

    /**
     * Reopens the reader at the first row.
     */
    public void resetCursor() {
        try {
            open();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean hasNext() {
        return nextRow != null;
    }

    /**
     * The current row's values, then reads the next one ahead. Null after the last row.
     */
    public ArrayList next() {
        if (nextRow == null)
            return null;
        ArrayList row = new ArrayList(nextRow.length);
        for (int i = 0; i < nextRow.length; i++)
            row.add(nextRow[i]);
        try {
            nextRow = reader.readRow();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return row;
    }

    public ArrayList getRow(int index) {
        throw new UnsupportedOperationException("This type of data doesn't support the get() operation");
    }

    public void add(ArrayList row) {
        setFields(row);
    }

    public void set(int at, ArrayList row) {
        setFieldsAt(at, row);
    }

    /**
     * The row count of the table, counted once by reading it through with a reader of its own.
     */
    public int size() {
        if (size < 0) {
            try {
                TableReader counter = query.openReader();
                int count = 0;
                while (counter.readRow() != null)
                    count++;
                counter.close();
                size = count;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return size;
    }

    public void markDeleted(int index) {
        removeField(index);
    }

    public void purgeDeleted() {
    }

    public RowSet copy() {
        return this;
    }

    public RowSet sort(Comparator comp) throws Exception {
        throw new UnsupportedOperationException("This type of data doesn't support sorting");
    }

    public void close() {
        closeReader();
    }

    public void clear() {
        closeReader();
    }

    public boolean isSortable() {
        return false;
    }

    public boolean isMutable() {
        return false;
    }

    public boolean isRandomAccess() {
        return false;
    }

    public abstract void setFields(ArrayList fields);

    public abstract void setFieldsAt(int index, ArrayList fields);

    public abstract void removeField(int index);

    public abstract void reset();

    public abstract boolean isClosed();

    public abstract boolean isReadOnly();
}
