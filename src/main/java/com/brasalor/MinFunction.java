package com.brasalor;

import java.util.Vector;

/**
 * <p>Title: MinFunction</p>
 * <p>Description: MIN aggregate function</p>
 */

class MinFunction extends Expression
{
   String label="MIN",value="MIN";
   Variant current=null;

   public MinFunction(Expression arg)throws Exception
   {
      setUnaryOperand(arg);
   }

   public String getName()
   {
      return label;
   }

   public String getText()
   {
      return value;
   }

   public void setText(String text)
   {
      value=text;
   }

   public void reset()
   {
      current=null;
      super.reset();
   }

   Vector getArgs(int operation)
   {
      Vector operands;
      if(right!=null)
         operands=right.getArgs(operation);
      else
         operands=new Vector();
      switch(operation)
      {
         // For operation 10 this node adds itself after the nodes gathered from the right operand.
         case KIND_AGGREGATE:
            operands.add(this);
            break;
      }
      return operands;
   }

   /**
    * Aggregates across calls: current keeps the smallest non-null value seen since the last reset.
    * The first value is taken even if null, and a later non-null value replaces a null minimum.
    */
   public Variant evaluate(Table set,Record record) throws Exception
   {
      Variant r=left.evaluate(set,record);
      if(current==null)
         current=r;
      else
         if(!r.isNull())
         {
            if(current.isNull())
               current=r;
            else
               if(r.compareValues(current)<0)
                  current=r;
         }
      // With a right operand, the running minimum is combined with it through op on every row.
      if(right!=null)
         return Variant.calculate(current,
                              right.evaluate(set,record),op);
      else
         return current;
   }
}
