package com.brasalor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: HashIndex</p>
 * <p>Description: Hash table index over columns of a table</p>
 */
public class HashIndex implements RowListener{
   //dictionary of sets of rows
   private Hashtable rowsByKey=new Hashtable();
   /**
    * Each key maps to a Table of the rows whose indexed columns hold those values.
    */
   private Table table=null;
   private Columns index=null;
   private int [] columnPositions=null;

   public HashIndex(Table indexedTable,Columns index)throws Exception
   {
      table=indexedTable;
      this.index=index;
      columnPositions=new int[index.getColumnCount()];
      for(int i=0;i<index.getColumnCount();i++)
      {
         Column cd=index.getColumn(i);
         int pos=indexedTable.getColumns().
                   indexOfColumn(cd);
         // Every indexed column must exist in the indexed table, or construction fails before any
         // row is indexed.
         if(pos==-1)
            throw new SqlEngineException("Column "+
                                         cd.getQualifiedName()+
                                         " is invalid");
         columnPositions[i]=pos;
      }
      // The index is filled from the current rows before it starts receiving row changes.
      rebuild();
      indexedTable.addListener(this);
   }

   String getTableName(){
      return table.getName();
   }

   void rebuild()throws Exception
   {
      rowsByKey.clear();
      table.beforeFirst();
      while(table.next())
         insertRow(table.getRecord());
   }

   private Vector keyOf(Record record)throws Exception
   {
      Vector key=new Vector();
      // Vector equality and hashing compare elements in order, so rows with equal values in the
      // indexed columns give equal keys.
      for(int i=0;i<columnPositions.length;i++)
         key.add(record.getObject(columnPositions[i]));
      return key;
   }

   private void insertRow(Record record)throws Exception
   {
      Vector key=keyOf(record);
      Table t=null;
      if(!rowsByKey.containsKey(key))
      {
         t=new Table(table.getColumns(),0);
         t.setDatabase(table.getDatabase());
         // In compat mode the record itself is stored; otherwise the result of copyRow is stored.
         if(Database.isCompatMode())
            t.addRecord(record);
         else
            t.addRecord(record.copyRow());
         rowsByKey.put(key,t);
      }else
      {
         t=(Table)rowsByKey.get(key);
         if(Database.isCompatMode())
            t.addRecord(record);
         else
            t.addRecord(record.copyRow());
      }
      // The bucket's change log is cleared so rows added by the index are not tracked as changes.
      t.getChanges().clear();
   }
   /**
    * Finds the set of rows by key
    * @param key List - the list of values to match against the indexed
    * columns. The number of values must match the number of indexed
    * columns
    * @return Table - the set of rows that match to the key
    * @throws Exception
    */
   Table lookup(List key)throws Exception
   {
      // A key of the wrong length can never match, so it is rejected instead of returning no rows.
      if(key.size()!=index.getColumnCount())
         throw new SqlEngineException(
            "The number of values must match the number of indexed columns");
      Table t=(Table)rowsByKey.get(key);
      // A missing key gives a new empty table with the indexed table's columns, never null.
      if(t==null)
      {
         t=new Table(table.getColumns(),0);
         t.setDatabase(table.getDatabase());
      }
      return t;
   }

   public void onRow(Row row)throws Exception
   {
      if(row.isInsert())
      {
         insertRow(row.getRecord());
      }else
      if(row.isDelete())
      {
         deleteRow(row.getRecord());
      }else
      if(row.isUpdate())
      {
         Record newValue=row.getRecord();
         updateRow(row.getOldRecord(),newValue);
      }
   }

   private void updateRow(Record value,Record newValue)throws Exception{
      //find key value
      Vector oldKey=keyOf(value);
      Vector newKey=keyOf(newValue);
      // In compat mode an update that keeps the key leaves the index untouched.
      if(Database.isCompatMode() && newKey.equals(oldKey))
         //do not change an index
         return;
      //find row set
      Table t=lookup(oldKey);
      t.beforeFirst();
      int index=0;
      if(!newKey.equals(oldKey))
      {
         while(t.next())
         {
            boolean b;
            Record r=t.getRecord();
            // In compat mode the bucket is searched for a row equal to the new values, otherwise
            // for one equal to the old values.
            if(Database.isCompatMode())
               b=r.sameValues(newValue);
            else
               b=r.sameValues(value);
            if(b)
            {
               // index counts the rows read so far, so moveTo lands on the matching row before it
               // is deleted.
               t.moveTo(index);
               t.deleteRecord();
               // An emptied bucket is dropped, so a later lookup of that key returns a fresh empty
               // table.
               if(t.getRowCount()==0)
                  rowsByKey.remove(oldKey);
               insertRow(newValue);
               return;
            }
            index++;
         }
      }else
      {
         // Same key: the stored row is replaced in place, not moved to another bucket.
         while(t.next())
         {
            Record r=t.getRecord();
            if(r.sameValues(value))
            {
               t.setRecord(index,newValue);
               t.updateRecord();
               return;
            }
            index++;
         }
      }
      // Reached only when no stored row matched the old values.
      throw new SqlEngineException("Can't find the record to be updated");
   }

   private void deleteRow(Record record)throws Exception
   {
      Vector key=keyOf(record);
      //find row set
      Table t=lookup(key);
      t.beforeFirst();
      int index=0;
      while(t.next())
      {
         Record r=t.getRecord();
         if(r.sameValues(record))
         {
            t.moveTo(index);
            t.deleteRecord();
            if(t.getRowCount()==0)
               rowsByKey.remove(key);
            return;
         }
         index++;
      }
      throw new SqlEngineException("Can't find the record to be deleted");
   }

   /**
    * Closes every bucket table and stops listening to the indexed table; the index is empty
    * afterward.
    */
   public void close()
   {
      Enumeration en=rowsByKey.elements();
      //close all tables
      while(en.hasMoreElements())
      {
         Table table=(Table)en.nextElement();
         table.close();
      }
      rowsByKey.clear();
      table.removeListener(this);

   }

   public String toString(){
      return "";
   }
}
