package com.brasalor;

/**
 * <p>Title: Class JoinCondition</p>
 * <p>Description: condition of join of two tables</p>
 */
class JoinCondition{
   Column left=null;
   Column right=null;

   JoinCondition(Column leftColumn,Column rightColumn){
      left=leftColumn;
      right=rightColumn;
   }

   public String toString(){
      return left.getQualifiedName()+"="+right.getQualifiedName();
   }

   /**
    * Each side of the condition must be found in at least one of the two tables; the first table
    * is checked before the second.
    */
   void validateColumns(Table first,
                        Table second)throws Exception{
      Column c=first.getColumns().findColumn(left);
      if(c==null)
      {
         c=second.getColumns().findColumn(left);
         if(c==null)
            throw new SqlEngineException("Unknown column name "+
                                         left.getQualifiedName()+
                                         " in the condition of join: "+toString());
      }
      c=first.getColumns().findColumn(right);
      if(c==null)
      {
         c=second.getColumns().findColumn(right);
         if(c==null)
            throw new SqlEngineException("Unknown column name "+
                                         right.getQualifiedName()+
                                         " in the condition of join: "+toString());
      }
   }

   /**
    * Rejects a column found in both tables, then a condition whose two columns lie in the same
    * table. Passing both checks means the condition links one column of each table.
    */
   void checkAmbiguity(Table first,
                       Table second)throws Exception{
      Column c1,c2;
      c1=first.getColumns().findColumn(left);
      c2=second.getColumns().findColumn(left);
      if(c1!=null && c2!=null)
            throw new SqlEngineException("Ambiguous column name "+
                                         left.getQualifiedName()+
                                         " in the condition of join: "+toString());
      c1=first.getColumns().findColumn(right);
      c2=second.getColumns().findColumn(right);
      if(c1!=null && c2!=null)
            throw new SqlEngineException("Ambiguous column name "+
                                         right.getQualifiedName()+
                                         " in the condition of join: "+toString());
      //check presence of columns in the table
      c1=first.getColumns().findColumn(left);
      c2=first.getColumns().findColumn(right);
      if(c1!=null && c2!=null)
            throw new SqlEngineException("Columns must belong to different tables in the condition of join: "+toString());
      c1=second.getColumns().findColumn(left);
      c2=second.getColumns().findColumn(right);
      if(c1!=null && c2!=null)
            throw new SqlEngineException("Columns must belong to different tables in the condition of join: "+toString());

   }

   /**
    * Returns whichever column of the condition the table holds, preferring the left one, or null
    * if it holds neither.
    */
   Column findColumn(Table table)throws Exception{
      Columns list=table.getColumns();
      Column c=list.findColumn(left);
      Column c1=list.findColumn(right);
      if(c!=null)return c;
      return c1;
   }
}
