/*
 * Holds an ordered list of column specs and derives schemas and subsets from it. toSchema collects
 * each spec's column into a Columns object, which intersect and except then probe with findColumn
 * to keep or drop specs. The byIndex flag turns true once any added spec is by index, and nothing
 * sets it back to false.
 */
package com.brasalor;

import java.util.Vector;

public class ColumnList {
	private Vector items = new Vector();

	private boolean byIndex = false;

	ColumnList() {
	}

	ColumnList(boolean byIndex) {
		this.byIndex = byIndex;

	}

	void add(ColumnSpec item) {
		items.add(item);
		if (item.byIndex)
			byIndex = true;

	}

	ColumnSpec get(int index) {
		return (ColumnSpec) items.get(index);
	}

	int size() {
		return items.size();
	}

	/**
	 * Builds a schema from the columns of the items in this list.
	 */
	Columns toSchema() throws Exception {
		Columns retVal = new Columns();
		for (int i = 0; i < items.size(); i++) {
			retVal.addColumn(((ColumnSpec) items.get(i)).column);
		}
		return retVal;
	}

	/**
	 * Keeps the argument's specs whose columns appear in this list, in the argument's order; a
	 * null argument gives an empty list.
	 */
	ColumnList intersect(ColumnList list) throws Exception {
		ColumnList r = new ColumnList();
		if (list == null)
			return r;
		Columns l = this.toSchema();
		for (int i = 0; i < list.size(); i++) {
			ColumnSpec item = list.get(i);

			if (l.findColumn(item.column) != null) {
				r.add(item);
			}

		}
		return r;
	}
	/**
	 * A null argument returns this same list, not a new one.
	 */
	ColumnList except(ColumnList list) throws Exception {
		if (list == null)
			return this;
		ColumnList r = new ColumnList();
		Columns l = list.toSchema();
		for (int i = 0; i < this.size(); i++) {
			ColumnSpec item = this.get(i);
			if (l.findColumn(item.column) == null) {
				r.add(item);
			}
		}
		return r;
	}

	boolean isByIndex() {
		return byIndex;
	}
}
