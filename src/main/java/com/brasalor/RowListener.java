package com.brasalor;

/**
 * Receives every row change of a Table: inserts, updates and deletes, in the order they happen.
 */
public interface RowListener {
  void onRow(Row row) throws Exception;
}
