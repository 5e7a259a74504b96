/*
 * Aggregate expression that counts evaluations whose operand is not null, and keeps the running
 * count across records until reset sets it back to zero. Each evaluation returns the count so far,
 * so after three rows with values and one null row it returns 3.
 */
package com.brasalor;

import java.util.Vector;

class RowCount extends Expression {
	String kindName = "COUNT";
	String description = "COUNT";
	int count = 0;

	public RowCount(Expression left) throws Exception {
		super();
		setUnaryOperand(left);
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
	public void reset(){
		count = 0;
		super.reset(); 
	}
	/**
	 * Only the aggregate kind adds this node.
	 */
	Vector getArgs(int kind) {
		Vector args;
		if (right != null) {
			args = right.getArgs(kind);
		} else {
			args = new Vector();
		}
		switch (kind) {
		case KIND_AGGREGATE:
			args.add(this);
			break;
		default:
			break;
		}
		return args;
	}

	public Variant evaluate(Table fe, Record re) throws Exception {
		if (!left.evaluate(fe, re).isNull()) {
			count++;
		}
		if (right != null) {
			Variant result = right.evaluate(fe, re);
			return Variant.calculate(new Variant(count), result, op);
		}
		return new Variant(count);
	}

}
