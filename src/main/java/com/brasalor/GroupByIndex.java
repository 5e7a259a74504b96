/*
 * Splits the rows of a source table into groups keyed by the values of chosen columns, and keeps
 * each group as its own Table of full source records. The constructor resolves each grouping
 * column to a source position, then scans the source once, optionally filtering rows through a
 * list of conditions. Group keys are Vectors of cell values: groups keeps them in first-seen order
 * and groupMap maps them to their tables. createResult projects one row per group, applyHaving
 * drops groups whose conditions fail, and close empties both collections and sets them to null.
 */
package com.brasalor;

import java.util.Hashtable;
import java.util.Vector;

public class GroupByIndex {
	/**
	 * Group keys in the order each was first seen; result rows follow this order.
	 */
	private Vector groups = new Vector(100);

	/**
	 * Maps each key Vector to its group Table; Vector equality compares element by element, so
	 * rows with equal key values land in one group.
	 */
	private Hashtable groupMap = new Hashtable(1000, 0.9f);

	private Table source = null;

	private Columns schema = null;

	private int[] columnIndexes = null;

	/**
	 * False when a filter condition threw during the scan, in which case the remaining rows went
	 * in unfiltered.
	 */
	private boolean valid = false;

	/**
	 * Creates an index of groups for a given columns set.
	 */
	public GroupByIndex(Table fe, Columns columns, Vector having)
			throws Exception {
		super();
		this.source = fe;
		this.schema = columns;
		// Precondition: every grouping column must exist in the source table, or an engine error
		// is raised.
		columnIndexes = new int[columns.getColumnCount()];
		for (int i = 0; i < columns.getColumnCount(); i++) {
			Column column = columns.getColumn(i);
			int index = fe.getColumns().indexOfColumn(column);
			if (index == -1)
				throw new SqlEngineException("Column "
						+ column.getQualifiedName() + " is invalid");
			columnIndexes[i] = index;
		}
		buildGroups(having);
	}

	public GroupByIndex(Table fe, Columns columns) throws Exception {
		this(fe, columns, null);
	}

	/**
	 * Evaluates the conditions in order for each row and stops at the first one that gives false
	 * or null; a null result drops the row. After the scan every condition is reset so its
	 * accumulated state does not carry over.
	 */
	private void buildGroups(Vector having) throws Exception {
		groups.clear();
		groupMap.clear();
		boolean wrong=false;
		source.beforeFirst();
		while (source.hasNext()) {
			Record record = source.nextRecord();
			Boolean mem = true;
			for(int i=0;having!=null && !wrong&& mem!=null&&mem.booleanValue() &&  i<having.size();i++){
				CompositeCondition conditon=(CompositeCondition)having.get(i);
				try{
				mem=conditon.evaluate(source, record);
				}catch(Exception e){
					// stop filtering; this and all further rows are kept
					wrong=true;
					break;
				}
			}
			if(having==null||wrong){
				addRow(record); 
			}else if ((mem!=null) &&(mem.booleanValue())) {
			   addRow(record);
			}
			
		}
		this.valid=!wrong;
		if(having!=null){
			for(int i=0;i<having.size();i++){
				CompositeCondition conditon=(CompositeCondition)having.get(i);
				conditon.reset();
			}
		}
	}
	/**
	 * Rejects any referenced column outside the grouping columns and any wildcard, then builds the
	 * result. With no groups it returns an empty table whose columns follow the select list;
	 * otherwise it projects each group in turn.
	 */
	Table createResult(Vector values)throws Exception{
		// check columns and wildcards
		for(int i=0;i<values.size();i++){
			Expression e=(Expression)values.get(i);
			Vector cols = e.getArgs(Expression.KIND_COLUMN);
			for (int j = 0; j < cols.size(); j++) {
				ColumnRef ref = (ColumnRef) cols.get(j);
				int in=schema.indexOfColumn(ref.column);
				if(in==-1){
					
					throw new SqlEngineException("Column "+ref.getColumnName()+" is invalid in the select list clause because it is not contained in either an aggregate function or the GROUP BY clause");
					
				}
			}
			Vector fields = e.getArgs(Expression.KIND_WILDCARD);
			for (int j = 0; j < fields.size(); j++) {
				WildcardColumn column=(WildcardColumn)fields.get(j);
				throw new SqlEngineException("Wildcard "+column.getText()+" are not allowable with the GROUP BY clause");
				 
			}
		}
		Table result=null;
		if(groups.size()==0){
			result=new Table(Table.resultColumns(source.getColumns(), values));
		}else{
			for (int i = 0; i < groups.size(); i++) {
				Vector key = (Vector) groups.get(i);
				// Each group gives one row. The first group's projection becomes the result table;
				// the others are appended in first-seen order.
				Table part=getGroup(key).project(values);
				// Keeps only the first projected row of each group.
				part.limitRows(1);
				if(i==0){
					result=part;
				}else{
					result.append(part, null);
				}
			}
		}
		return result;
	}
	/**
	 * Keeps only groups whose conditions evaluate to true; a false or null result removes the
	 * group from both the order list and the map.
	 */
	void applyHaving(Vector having)throws Exception{
		// Check availabillity of fields
		for(int i=0;i<having.size();i++){
			CompositeCondition conditon=(CompositeCondition)having.get(i);
			Vector cols = conditon.collectNodes(Expression.KIND_COLUMN);
			for (int j = 0; j < cols.size(); j++) {
				ColumnRef ref = (ColumnRef) cols.get(j);
				int in=schema.indexOfColumn(ref.column);
				if(in==-1){
					throw new SqlEngineException("Column "+ref.getColumnName()+" is invalid in the HAVING clause because it is not contained in either an aggregate function or the GROUP BY clause");
					
				}
			}
		}
		Vector newly=new Vector();
		
		for(int i=0;i<groups.size();i++){
			Vector key = (Vector) groups.get(i);
			Boolean mem=this.getGroup(key).evaluateConditions(having);
			if(mem!=null&&mem.booleanValue()){
				newly.add(key);
			}else{
				this.groupMap.remove(key);
			}
		}
		groups=newly;
	}
	/**
	 * Builds the key by reading the grouping columns' cells in constructor order, so for columns
	 * a,b a record with a=1 and b='x' gives the key [1, x].
	 */
	private Vector keyOf(Record record) throws Exception {
		Vector key = new Vector(columnIndexes.length);
		for (int i = 0; i < columnIndexes.length; i++) {
			Object v = record.getObject(columnIndexes[i]);
			// When Variant.getIgnoreCase() returns true, strings are upper-cased, so values
			// that differ only in case share a group.
			if (Variant.getIgnoreCase() && v instanceof String) {
				key.add(((String) v).toUpperCase());
			} else
				key.add(v);
		}
		return key;
	}

	private void addRow(Record record) throws Exception {
		Vector key = keyOf(record);
		Table t = null;
		if (!hasGroup(key)) {
			groups.add(key);
			t = new Table(this.source.getColumns());
			t.setDatabase(this.source.getDatabase());
			t.addRecord(record);
			groupMap.put(key, t);
		} else {
			t = (Table) groupMap.get(key);
			t.addRecord(record);
		}

		// Rewinds the group table's cursor after each record is added.
		t.beforeFirst();
	}

	boolean hasGroup(Vector key) {
		return groupMap.containsKey(key);
	}

	Table getGroup(Vector key) throws Exception {

		// Rejects keys of the wrong length; keys built by keyOf always have one value per grouping
		// column.
		if (key.size() != schema.getColumnCount())
			throw new SqlEngineException(
					"The number of values must match the number of indexed columns");

		return (Table) groupMap.get(key);

	}

	/**
	 * After close the index cannot be used again, since groups and groupMap are null.
	 */
	public void close() {
		groups.clear();
		groupMap.clear();
		groups = null;
		groupMap = null;
	}

	/**
	 * Gets the number of groups
	 */
	int groupCount() {
		return groups.size();
	}

	Vector getGroupKey(int i) {
		return (Vector) groups.get(i);
	}

	/**
	 * Always returns an empty string.
	 */
	public String toString() {
		String result = "";

		return result;
	}

	public boolean isValid() {
		return valid;
	}
}
