package velvinex.jdbc.mdb.query;

import java.util.ArrayList;

import velvinex.database.BaseTableIndex;
import velvinex.database.Query;

/**
 * No-op implementation of the table index operations.
 */
public class TableIndex extends BaseTableIndex {

  /**
   * Constructor of the class.
   *
   * @param query    The owner of this index.
   */
  public TableIndex(Query query) throws Exception {
    // All state is held by the base class; this class adds no fields of its own.
    super(query);
  }

  /**
    * Does nothing.
    *
    * @param fields
    *        The fields of this table index.
    */
  @Override
  public void setFields(ArrayList fields) {
  }

  /**
    * Does nothing.
    *
    * @param   index
    *          The index to set the field.
    *
    * @param   fields
    *          The field to set.
    */
  @Override
  public void setFieldsAt(int index, ArrayList fields) {
  }

  /**
    * Does nothing.
    *
    * @param   index
    *          The index of the field to remove.
    */
  @Override
  public void removeField(int index) {
  }

  /**
    * Does nothing.
    */
  @Override
  public void reset() {
  }

  /**
   * Always reports this table index as open.
   *
   * @return false.
   */
  @Override
  public boolean isClosed() {
    // Never reports closed, so callers keep using the index even though the field operations above
    // ignore their arguments.
    return false;
  }

  /**
    * Always reports this table index as writable.
    *
    * @return false.
    */
  @Override
  public boolean isReadOnly() {
    // Reported writable although every mutating method does nothing.
    return false;
  }
}
