/*
 * Keeps StatementEntry objects by name in a Hashtable, and adding under a name already present
 * merges the new entry into the stored one. Each entry is a RowListener that copies the rows it
 * receives into its own RowBuffer and carries inserted, updated and deleted flags and a count.
 * clearStatements releases every entry's buffer before emptying the table.
 */
package velvinex.jdbc.common;

import com.brasalor.RowListener;
import com.brasalor.Columns;
import com.brasalor.Record;
import com.brasalor.Row;
import com.brasalor.Table;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import velvinex.database.RowBuffer;

public class StatementRegistry{
  private Hashtable statements = new Hashtable();

  public StatementRegistry(){}

  /**
   * The incoming entry is not stored here; its changes are copied into the existing entry.
   */
  public void addStatement(String name, StatementEntry stmt){
    if(statements.containsKey(name))
      (((StatementEntry)statements.get(name))).mergeFrom(stmt);
    else
      statements.put(name,stmt);
  }

  public void removeStatement(String name){
    statements.remove(name);
  }

  /**
   * Returns null for an unknown name.
   */
  public StatementEntry getStatement(String name){
    return (StatementEntry)statements.get(name);
  }
  public Vector getStatementNames(){
  Vector names = new Vector();
  Enumeration en = statements.keys();
  while (en.hasMoreElements())
  names.add(en.nextElement());
  return names;
  }

  public void clearStatements(){
   // This local list of names shadows the field, so the table itself is reached through
   // this.statements.
   Vector statements = getStatementNames();
   for(int i=0;i<statements.size();i++)
   getStatement((String)
statements.get(i)).
     release();
   this.statements.clear();
  }

  public class StatementEntry implements RowListener{
    public boolean inserted = false;
    public boolean updated = false;
    public boolean deleted = false;
    public int count = 0;

    private RowBuffer rowSet = null;

    private Columns columns = null;

    public StatementEntry(Table table){
      columns = table.getColumns();
      rowSet = new RowBuffer(columns);
    }

    /**
     * Flags are ORed and counts summed, and each change in the other entry's buffer is appended to
     * this one. The other buffer is rewound first so that all its rows are read, and this buffer
     * is rewound afterwards.
     */
    void mergeFrom(StatementEntry stmt){
      inserted|=stmt.inserted;
      updated|=stmt.updated;
      deleted|=stmt.deleted;
      count += stmt.count;
      stmt.rowSet.beforeFirst();
      while(stmt.rowSet.next()){
         rowSet.add(stmt.rowSet.getChange());
      }
      rewind();
    }

    public RowBuffer getRowSet(){
      return rowSet;
    }

    public int getRowCount(){
      return rowSet.size();
    }

    // an empty row is stored with a fresh record built from the table's columns
    public void onRow(Row row)    throws Exception  {
      if(row.isEmpty()){
	Record record = new Record(columns);
	rowSet.addRow(record,row.getPosition(),
			   row.getStatus());
      }
	else
	  rowSet.addRow(row.getRecord(),
		   row.getPosition(),
		   row.getStatus());
    }

    public void rewind(){
      rowSet.beforeFirst();
    }

    /**
     * clearStatements calls this for every entry before emptying the table.
     */
    public void release(){
      rowSet.release();
    }
  }
}
