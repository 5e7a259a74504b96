package com.brasalor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * ArrayList based row set
 * 
 * 
 */
public class ArrayRowSet implements RowSet {
	private List rows;
	/**
	 * -1 means before the first row; next() increments first, so its first call reads index 0.
	 */
	private int cursor;
	private int columnCount;
	/**
	 * If true, each added row is passed to the interner together with the
	 * preceding row. The default is true.
	 */
	static boolean internValues = true;
	private static int defaultCapacity=100;	
    public ArrayRowSet(int columnCount) {
        this(columnCount,defaultCapacity);
    }
	public ArrayRowSet(int columnCount,int initialCapacity) {
		rows = new ArrayList(initialCapacity);
		cursor = -1;
		this.columnCount = columnCount;
	}
	public void resetCursor() {
		cursor = -1;
	}
	public boolean hasNext() {
		if (cursor + 1 >= rows.size())
			return false;
		else
			return true;
	}
	/**
	 * Past the last row this returns null rather than throwing, because getRow checks the range.
	 */
	public ArrayList next() {
		cursor++;
		return getRow(cursor);
	}
	public ArrayList getRow(int index) {
		
		
		
	    if(!isRandomAccess() ){
	    	throw new UnsupportedOperationException("This type of data doesn't support the get() operation");
	    }
		if (index < rows.size() && index >= 0) {
			return (ArrayList) rows.get(index);
		} else {
			return null;
		}
	}
	/**
	 * Add a row to the set. 
	 */
	public void add(ArrayList row) {
 	  
	    // The first row has nothing to be interned against. Each later row is interned with the
	    // current last row.
	    if (internValues && rows.size() > 0) {
			ArrayList last = (ArrayList)rows.get(rows.size() - 1);
			interner.internAll(row, last);
		}
		rows.add(row);
	}
	public void set(int at, ArrayList row) {
	    // Interned against the row just before the target index. Index 0 is not interned, and the
	    // following row is not interned again.
	    if (internValues && at > 0) {
			ArrayList last = (ArrayList)rows.get(at - 1);
			interner.internAll(row, last);
		}
		rows.set(at, row);
	}
	
	public void markDeleted(int index) {
		// Marks by position. The row stays in place and counts toward size() until purgeDeleted().
		// Marking the same index twice is harmless.
		deletedRows.put(new Integer(index), ""); //$NON-NLS-1$
	}
	public void purgeDeleted() {
		// Optimization
		if (deletedRows.size() == 0)
			return;

		// Rebuilds the list without the marked positions, keeping order, then clears all marks.
		List replacement = new ArrayList(rows.size() - deletedRows.size());
		for (int i = 0; i < rows.size(); i++) {
			if (deletedRows.containsKey(new Integer(i)))
				continue;
			replacement.add(rows.get(i));
		}
		deletedRows.clear();
		rows = replacement;
	}
	/**
	 * Drops the rows marked as deleted, whose marks are positions, then sorts the rest in place
	 * with the given comparator.
	 */
	public RowSet sort(Comparator comp) throws Exception {
		purgeDeleted();
		Collections.sort(rows, comp);
		return this;
	}
	 
	private velvinex.utils.intern.ValueInterner interner = new velvinex.utils.intern.ValueInterner();
	/**
	 * Indexes of the rows marked as deleted.
	 */
	private Hashtable deletedRows = new Hashtable();

	public int size() {
		return rows.size();
	}

	public RowSet copy() {
		// The new set holds the same row lists, not copies. Rows go through add, so they are
		// interned again. Deletion marks are not carried over.
		ArrayRowSet result = new ArrayRowSet(columnCount,size());
		for (int i = 0; i < size(); i++) {
			result.add(this.getRow(i));
		}
		return result;
	}
	public void close() {

	}
	public void clear() {
		this.cursor = -1;
		this.rows.clear();
		this.deletedRows.clear();
	}
	/* (non-Javadoc)
	 * @see com.brasalor.RowSet#isSortable()
	 */
	public boolean isSortable() {
		return true;
	}
	/* (non-Javadoc)
	 * @see com.brasalor.RowSet#isMutable()
	 */
	public boolean isMutable() {
		return true;
	}
	/* (non-Javadoc)
	 * @see com.brasalor.RowSet#isRandomAccess()
	 */
	public boolean isRandomAccess() {
		return true;
	}
}
