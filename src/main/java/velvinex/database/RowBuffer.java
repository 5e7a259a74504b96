package velvinex.database;

import com.brasalor.Columns;
import com.brasalor.Record;
import com.brasalor.Row;

import java.util.ArrayList;

/**
 * The change log of one table: changes kept in arrival order and walked as a ChangeSet.
 */
public class RowBuffer implements ChangeSet {
    private ArrayList changes = new ArrayList();
    private int cursor = -1;

    public RowBuffer(Columns columns) {
    }

    public void addRow(Record record, int position, int status) {
        changes.add(new Row(record, null, position, status));
    }

    public void add(RowChange change) {
        changes.add(change);
    }

    public void beforeFirst() {
        cursor = -1;
    }

    public boolean next() {
        if (cursor < changes.size())
            cursor++;
        return cursor < changes.size();
    }

    public RowChange getChange() {
        return (RowChange) changes.get(cursor);
    }

    /**
     * Drops every change.
     */
    public void release() {
        changes.clear();
        cursor = -1;
    }

    public int size() {
        return changes.size();
    }
}
