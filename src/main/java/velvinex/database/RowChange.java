package velvinex.database;

import com.brasalor.Record;
import com.brasalor.Row;

/**
 * One logged change of a row: the record, the row's position in the table when the change was
 * made, and the kind of change (Row.INSERT, Row.UPDATE or Row.DELETE).
 */
public class RowChange {
    private Record record = null;
    private int position;
    private int status;

    public RowChange(Record record, int position, int status) {
        this.record = record;
        this.position = position;
        this.status = status;
    }

    public Record getRecord() {
        return record;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public boolean isInsert() {
        return status == Row.INSERT;
    }

    public boolean isUpdate() {
        return status == Row.UPDATE;
    }

    public boolean isDelete() {
        return status == Row.DELETE;
    }
}
