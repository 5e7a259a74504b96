package com.brasalor;

import java.util.Vector;

/**
 * The ON part of one FROM entry: its column pairs and the join type. Without pairs every row of
 * the left side is joined with every row of the right side.
 */
class JoinClause {
  static final int INNER = 0;
  static final int LEFT = 1;
  static final int RIGHT = 2;

  private Vector pairs = new Vector();
  private int joinType = INNER;

  JoinClause(int joinType) {
    this.joinType = joinType;
  }

  void addCondition(JoinCondition pair) {
    pairs.add(pair);
  }

  int getJoinType() {
    return joinType;
  }

  void validate(Table left, Table right) throws Exception {
    for (int i = 0; i < pairs.size(); i++) {
      JoinCondition pair = (JoinCondition) pairs.get(i);
      pair.validateColumns(left, right);
      pair.checkAmbiguity(left, right);
    }
  }

  /**
   * Turns each pair so that its left column lies in the left table.
   */
  void bind(Table left, Table right) throws Exception {
    for (int i = 0; i < pairs.size(); i++) {
      JoinCondition pair = (JoinCondition) pairs.get(i);
      if (left.getColumns().findColumn(pair.left) == null) {
        Column c = pair.left;
        pair.left = pair.right;
        pair.right = c;
      }
    }
  }

  /**
   * The columns of the pairs that the table holds, in pair order.
   */
  Columns getJoinColumns(Table table) throws Exception {
    Columns columns = new Columns();
    for (int i = 0; i < pairs.size(); i++) {
      columns.getColumns().add(((JoinCondition) pairs.get(i)).findColumn(table));
    }
    return columns;
  }
}
