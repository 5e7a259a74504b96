package velvinex.database;

import com.brasalor.Record;

/**
 * One logged change of a row: the record, the row's position in the table when the change was
 * made, and whether it is an insert, an update or a delete.
 */
public interface RowChange {
    Record getRecord();

    int getPosition();

    boolean isInsert();

    boolean isUpdate();

    boolean isDelete();
}
