/*
 * Abstract node of an expression tree: subclasses evaluate it against a table record, while the
 * base keeps left and right children, an operator code and arity, and rebuilds the node's display
 * text as operands are attached.
 */
package com.brasalor;

import java.util.Vector;

abstract class Expression {
  static final int KIND_AGGREGATE = 10;
  static final int KIND_COLUMN = 11;
  static final int KIND_CODE_12 = 12;
  static final int KIND_SUBQUERY = 14;
  static final int KIND_WILDCARD = 15;
  static final int OP_NONE = 0;
  static final int OP_CODE_1 = 1;
  static final int OP_ADD = 2;
  static final int OP_SUB = 3;
  static final int OP_MUL = 4;
  static final int OP_DIV = 5;

  String name;
  String alias;
  Expression left = null;
  Expression right = null;
  int op = OP_NONE;
  int arity = 0;

  public abstract Variant evaluate(Table table, Record record) throws Exception;
  public abstract String getName();
  public abstract String getText();

  /**
   * The base version only forwards the reset down both children.
   */
  public void reset(){
    if(left!=null)
      left.reset();
    if(right!=null)
      right.reset();
  }

  /**
   * @param expressions vector of Expression
   */
  public static void resetAll(Vector expressions){
    for(int i=0; i < expressions.size(); i++)
      ((Expression)expressions.get(i)).reset();
  }

  abstract Vector getArgs(int kind);

  public abstract void setText(String text);

  /**
   * Appends the operand's text in parentheses, so text ABS with operand x becomes ABS(x).
   */
  public void setUnaryOperand(Expression expression) throws Exception {
    this.left = expression;
    arity = 1;
    this.setText(this.getText() + "(" + expression.getText() + ")" );
  }

  /**
   * Leaves left and arity unchanged and wraps the current text as the left side: a with OP_ADD and
   * b gives (a+b); any other code yields no symbol, as in (ab).
   */
  public void setBinaryOperands(int operator, Expression rightOperand) throws Exception {
    this.right = rightOperand;
    this.op = operator;
    String operationName;
    switch (operator) {
      case OP_ADD:
        operationName = "+";
        break;
      case OP_SUB:
        operationName = "-";
        break;
      case OP_MUL:
        operationName = "*";
        break;
      case OP_DIV:
        operationName = "/";
        break;
      default:
        operationName= "";
    }

    this.setText("(" + getText() + operationName + rightOperand.getText() + ")");

  }

}
