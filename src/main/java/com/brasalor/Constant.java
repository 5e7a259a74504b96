/*
 * Expression node holding a fixed Variant built from a primitive, a boxed number, a string, a date
 * or an existing Variant. Each constructor also sets the display text: numbers print as they are,
 * strings are wrapped in single quotes, dates use toString and Variants are wrapped in braces.
 * Evaluation returns the stored value, or combines it with the right-hand chain through the node's
 * operator.
 */
package com.brasalor;

import java.util.Date;
import java.util.Vector;

class Constant extends Expression {
	String kindName = "CONST";
	String description = "CONST";
	Variant value = null;

	Constant(int value) {
		super();
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(float value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(long value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(double value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(Integer value) {
		super();
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(Long value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(Float value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	Constant(Double value) {
		this.value = new Variant(value);
		setText(value + "");
	}

	/**
	 * For example the string abc is shown as 'abc'; quotes inside the value are left as they are.
	 */
	Constant(String value) {
		this.value = new Variant(value);
		setText("'" + value + "'");
	}

	Constant(Date value) {
		this.value = new Variant(value);
		setText(value.toString());
	}

	/**
	 * Shows the wrapped value inside braces, for example {5} for a Variant holding 5.
	 */
	Constant(Variant value) {
		this.value = value;
		setText("{" + value.getValue() + "}");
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

	/**
	 * Only the kind 12 query picks up this node; other kinds return just what the right-hand chain
	 * yields.
	 */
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
		Variant val = value;
		if (right != null) {
			Variant result = right.evaluate(fe, re);
			val = Variant.calculate(value, result, op);
		}
		return val;
	}
}
