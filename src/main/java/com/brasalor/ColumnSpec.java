/*
 * Names one column either by Column object or by position index, with ascending defaulting to
 * true; only the index constructors set byIndex.
 */
package com.brasalor;

class ColumnSpec {
  Column column = null;
  int index = -1;
  boolean ascending = true;
  boolean byIndex = false;

  ColumnSpec(Column column, boolean ascending) {
    this.column = column;
    this.ascending = ascending;
  }
  ColumnSpec(Column column) {
    this.column = column;
  }
  ColumnSpec(int index) {
    this.index = index;
    this.byIndex = true;
  }
  ColumnSpec(int index, boolean ascending) {
    this.index = index;
    this.ascending = ascending;
    this.byIndex = true;
  }
}
