package com.brasalor;

import velvinex.database.RowChange;

/**
 * A row of a Table, and the event a Table sends its listeners when the row changes. The position
 * is the row's index in the table at the time of the change; an update also carries the old
 * record.
 */
public class Row implements RowChange {
  public static final int UNCHANGED = 0;
  public static final int INSERT = 1;
  public static final int UPDATE = 2;
  public static final int DELETE = 3;

  private Record record;
  private Record oldRecord;
  private int position;
  private int status;

  public Row(Record record, Record oldRecord, int position, int status) {
    this.record = record;
    this.oldRecord = oldRecord;
    this.position = position;
    this.status = status;
  }

  public Variant getValue(int index) throws SqlEngineException {
    return record.getCell(index);
  }

  public Record getRecord() {
    return record;
  }

  public Record getOldRecord() {
    return oldRecord;
  }

  public int getPosition() {
    return position;
  }

  public int getStatus() {
    return status;
  }

  public boolean isInsert() {
    return status == INSERT;
  }

  public boolean isUpdate() {
    return status == UPDATE;
  }

  public boolean isDelete() {
    return status == DELETE;
  }

  public boolean isEmpty() {
    return record == null;
  }
}
