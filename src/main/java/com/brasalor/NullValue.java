/*
 * Expression node for the NULL literal. Evaluation always returns a null Variant of the object
 * type; getArgs still searches a right-hand chain, but evaluate never evaluates it.
 */
package com.brasalor;

import java.util.Vector;

class NullValue extends Expression {
	String kindName = "NULL";
	String description = "NULL";

	public NullValue() {
		super();
	}

	public String getName() {
		return kindName;
	}

	public String getText() {
		return description;
	}

	public void setText(String description) {
		this.description = description;
	}

	Vector getArgs(int kind) {
		Vector args;
		if (right != null) {
			args = right.getArgs(kind);
		} else {
			args = new Vector();
		}
		switch (kind) {
		case 12:
			args.add(this);
			break;
		default:
			break;
		}
		return args;
	}

	public Variant evaluate(Table fe, Record re) throws Exception {
		return Variant.nullOfType(Column.TYPE_OBJECT);
	}

}
