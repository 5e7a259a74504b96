package velvinex.database;

import com.brasalor.Record;

/**
 * One logged change of a row: the record, the row's position in the table when the change was
 * made, and the kind of change (Row.INSERT, Row.UPDATE or Row.DELETE).
 */
public interface RowChange {
    Record getRecord();

    int getPosition();

    int getStatus();

    boolean isInsert();

    boolean isUpdate();

    boolean isDelete();
}
