/*
 * Expression node that reads one column's cell from the current record. When a right operand is
 * chained, it folds that operand in with the node's operator through Variant.calculate. Its text
 * starts as the column name.
 */
package com.brasalor;

import java.util.Vector;

class ColumnRef extends Expression {
	String kindName = "COLUMN";
	String description = "COLUMN";
	Column column;

	public ColumnRef(Column column) {
		super();
		this.column = column;
		description = column.getName();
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

	String getColumnName() {
		return column.getName();
	}

	/**
	 * The right-hand chain is gathered first, so this node comes after any matches from its right
	 * operand.
	 */
	Vector getArgs(int kind) {
		Vector args;
		if (right != null) {
			args = right.getArgs(kind);
		} else {
			args = new Vector();
		}
		switch (kind) {
		case KIND_COLUMN:
			args.add(this);
			break;
		case 12:
			args.add(this);
			break;
		default:
			break;
		}
		return args;
	}

	/**
	 * A record without the column raises an engine error rather than giving a null value.
	 */
	public Variant evaluate(Table fe, Record re) throws Exception {
		Variant val = re.findCell(column);
		if (val == null)
			throw new SqlEngineException("Column "
					+ column.getQualifiedName() + " is invalid");
		if (right != null) {
			Variant result = right.evaluate(fe, re);
			val = Variant.calculate(val, result, op);
		}
		return val;
	}
}
