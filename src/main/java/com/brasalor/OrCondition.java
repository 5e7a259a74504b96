package com.brasalor;

import java.util.Vector;

import velvinex.utils.VectorUtils;

class OrCondition extends CompositeCondition   
{
   private Expression base=null;
   private Vector alternatives=null;
   /**
    * Alternatives are evaluated once, on the first row after a reset, and reused for later rows;
    * reset must be called when their values may change.
    */
   private Vector cache=null;

   OrCondition(Expression base,Vector alternatives){
      this.base=base;
      this.alternatives=alternatives;
   }
   void reset()
   {
      cache=null;
   }

   Vector collectNodes(int operation){
      Vector result=base.getArgs(operation);
      for(int i=0;i<alternatives.size();i++)
         VectorUtils.merge(result,
             ((Expression)alternatives.get(i)).getArgs(operation));
      return result;
   }

   Boolean evaluate(Table set,Record record)throws Exception{
      if(cache==null){
         cache=new Vector();
         for(int i=0;i<alternatives.size();i++)
         {
            Expression exp=(Expression)alternatives.get(i);
            cache.add(exp.evaluate(set,record));
         }
      }
      Variant v=base.evaluate(set,record);
      // A null base value gives null rather than false.
      if(v.isNull())return null;
      for(int i=0;i<cache.size();i++)
      {
         Boolean res=Variant.compare(v,
                                  (Variant)cache.get(i),
                                  EQUAL);
         // A null comparison counts as no match, so the result is false unless some comparison
         // returns true.
         if(res!=null && res.booleanValue())
            return Boolean.TRUE;
      }
      return Boolean.FALSE;
   }
}
