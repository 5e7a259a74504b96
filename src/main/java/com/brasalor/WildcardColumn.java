/*
 * Expression node for * or table.* in a select list. Evaluation scans the record's columns and
 * collects each cell whose column matches the wildcard into resolvedValues and resolvedColumns. It
 * then returns null, so the matches are available only through those two vectors.
 */
package com.brasalor;

import java.util.Vector;

class WildcardColumn extends Expression {
	String kindName = "WILDCARD";
	String description = "WILDCARD";
	String table = null;

	public WildcardColumn() {
		super();
		description = "*";
	}

	public WildcardColumn(String table) {
		this.table = table;
		description = table + ".*";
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
	 * Reports itself both for kind 12 and for the wildcard kind.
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
		case KIND_WILDCARD:
			args.add(this);
			break;
		default:
			break;
		}
		return args;
	}

	Vector resolvedValues = null;

	/**
	 * Both vectors are replaced on each call, so they hold only the latest record's cells; when
	 * nothing matches, an engine error names the wildcard.
	 */
	public Variant evaluate(Table fe, Record re) throws Exception {
		resolvedValues = new Vector();
		resolvedColumns = new Vector();
		for(int i=0;i<re.getColumns().getColumnCount();i++){
			Column c=re.getColumn(i);
			if(c.matchesName(table, "*")) {
				Variant val = re.getCell(i);
				resolvedValues.add(val);
				resolvedColumns.add(c);
			}
		}
		if (resolvedColumns.size()==0) {
			throw new SqlEngineException(
					"Can't find any columns for the wildcard "
					+ ((table == null) ? "" : (table + ".")) + "*");
		}

		return null;
	}

	Vector resolvedColumns = null;
}
