package com.brasalor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A set of rows read through a forward cursor.
 */
public interface RowSet {
	public void resetCursor();
	/**
	 * Gets the next row.
	 */
	public ArrayList next();
	/**
	 * Checks whether the forward cursor has access to a row or not. Returns true if there
	 * is more data to load.
	 */
	public boolean hasNext();
	
	/**
	 * Callers should check isRandomAccess() first; ArrayRowSet throws
	 * UnsupportedOperationException when it is false.
	 */
	public ArrayList getRow(int index);
	public void add(ArrayList row);
	public void set(int at, ArrayList row);
	
	/**
	 * gets the size of the data set.
	 */
	public int size();
	/**
	 * In ArrayRowSet a marked row stays in the set until purgeDeleted() or sort() drops all marked rows.
	 */
	public void markDeleted(int index);
	public void purgeDeleted();
	/**
	 * ArrayRowSet's copy shares the row lists with the original.
	 */
	public RowSet copy();
	/**
	 * Sorts the data set with the given comparator.
	 */
	public RowSet sort(Comparator comp) throws Exception;

	public void close();

	public void clear();
	/**
	 * True if the set is sortable.
	 */
	boolean isSortable();
	/**
	 * True is the data set is mutable e.g. you can add, remove, update records.
	 */
	boolean isMutable();
	/**
	 * True if the <code>getRow(int index)</code> operation is supported.
	 */
	boolean isRandomAccess();
}
