/*
 * Exposes the SELECT queries saved in an MdbDatabase as a ColumnSet, each held as a
 * SimpleColumnInfo of the query's name and SQL text. The constructor fills the map once through
 * loadQueries, and getColumns and getColumn then only read it.
 */
package velvinex.jdbc.mdb.query;

import com.healthmarketscience.jackcess.query.Query;

import velvinex.database.columns.ColumnInfo;
import velvinex.database.columns.ColumnSet;
import velvinex.database.columns.SimpleColumnInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QueryCache implements ColumnSet {

	private MdbDatabase database = null;
	
	private HashMap queries =  new HashMap();

    QueryCache(MdbDatabase database) {
    	this.database = database;
    	loadQueries();
    }

	public ColumnInfo[] getColumns() {
		ColumnInfo[] cs = new ColumnInfo[queries.size()];
		// Order follows HashMap iteration, not the order the database lists its queries.
		Iterator iterator = queries.values().iterator();
		int i=0;
		while (iterator.hasNext()) {
			cs[i] = (ColumnInfo) iterator.next();
			i++;
		}
		return cs;
	}
	
	// Registers only SELECT queries, keyed by upper-cased query name.
	public void loadQueries() {
		List l= null;
		try {
    		l=database.db.getQueries();
		} catch (IOException e) {
    		// The failure becomes an unchecked error, so a failing read also aborts the
    		// constructor.
    		throw new UnknownError(e.getMessage());
		}
    	Iterator i = l.iterator();
    	while(i.hasNext()) {
    		Query q = (Query)i.next();
    		if (q.getType()==Query.Type.SELECT) {
    			String sql = q.toSQLString();
    			// Only one trailing semicolon goes: "SELECT a FROM t;" becomes "SELECT a FROM t".
    			if (sql.endsWith(";")) {
    				sql=sql.substring(0,sql.length()-1); 
    			}
    			// Two names differing only in case share a key, so the later query replaces the
    			// earlier.
    			queries.put(q.getName().toUpperCase(), new SimpleColumnInfo(q.getName(), sql));
    		}
    		
    	}
    	
	}
	
	public ColumnInfo getColumn(String name) {
		// Returns null when no query matches the name in any letter case.
		return (ColumnInfo) queries.get(name.toUpperCase());
	}

	public static void main(String[] args) {
	}
    
}
