package com.brasalor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import velvinex.database.value.StringValue;
import velvinex.utils.DateParser;

/**
 * Holds a value together with its type code and Java class, and converts,
 * compares and combines such values.
 * Type codes: 0 String, 1 Float, 2 Integer, 3 Date, 4 Long, 5 Double,
 * 7 BigDecimal, 11 unknown.
 */
public class Variant {

	/**
	 * The flag is shared by every Variant. Changing it while Variants sit in hash-based
	 * collections leaves their stored hashes out of step with hashCode.
	 */
	static public boolean getIgnoreCase(){return ignoreCase;}
	public static void setIgnoreCase(boolean anIgnoreCase){ignoreCase=anIgnoreCase;}
	// when set, strings are hashed and compared in upper case
	private static boolean ignoreCase=false;

    Object value=null;
    int type=11;                  // Type of the value
    Class value_class=Object.class;               // Java Type of the value

    /**
	 * Class constructor that creates an instance of <code>Variant</code> with 
	 * specified value, type and Java class.
	 * 
	 * @param aValue Object value
	 * @param aType integer type of the value.
	 * @param aValue_class java.lang.Class type of the value.
	 */
    public Variant(Object aValue, int aType, Class aValue_class) {
        this.setValue(aValue);
        this.setType(aType);
        this.setValueClass(aValue_class);
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> with the type
     * equals to the default Java class for the type.
	 * 
	 * @param aValue Object value
	 * @param aType integer type of the value.
	 */
    public Variant(Object aValue, int aType) {
        this.setValue(aValue);
        this.setType(aType);
        this.setValueClass(typeToClass(aType));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> with the 
     * Java class and type for the specified value.
	 * 
	 * @param aValue Object value
	 */
    public Variant(Object aValue) {
      // A null argument keeps the defaults: NULL value, type 11, class Object.
      if(aValue==null)return;
      this.setValue(aValue);
      this.setType(typeOfValue(aValue));
      this.setValueClass(aValue.getClass());
    }

    /**
     * Sets the value of this Variant.
     * @param anObject Object value to set.
     */    
    public void setValue(Object anObject){
       this.value=anObject;
    }
    
    /**
     * Sets the type of this Variant.
     * @param anInt integer type code.
     */    
    public void setType(int anInt){
       this.type=anInt;
    }
    
    
    /**
	 * Class constructor that creates an instance of <code>Variant</code> with the type
     * for the specified Java class (Float, Integer, etc.).
	 * 
	 * @param aClass java.lang.Class
	 */
    public Variant(Class aClass) {
        // The value stays null, giving a typed NULL.
        this.setType(typeOfClass(aClass));
        this.setValueClass(aClass);
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided float value.
	 * 
	 * @param aFloat float value.
	 */
    public Variant(float aFloat) {
        this(new Float(aFloat));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided int value.
	 * 
	 * @param anInt int value.
	 */
    public Variant(int anInt) {
        this(new Integer(anInt));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided String value.
	 * 
	 * @param aString String value.
	 */
    public Variant(String aString) {
        this(aString, 0, typeToClass(0));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.util.Date value.
	 * 
	 * @param aDate java.util.Date value.
	 */
    public Variant(Date aDate) {
        this(aDate, 3, typeToClass(3));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided Float value.
	 * 
	 * @param aFloat Float value.
	 */
    public Variant(Float aFloat) {
        this(aFloat, 1, typeToClass(1));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided double value.
	 * 
	 * @param aDouble double value.
	 */
    public Variant(double aDouble) {
        this(new Double(aDouble));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided Double value.
	 * 
	 * @param aDouble Double value.
	 */
    public Variant(Double aDouble) {
        this(aDouble, 5, typeToClass(5));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.math.BigDecimal value.
	 * 
	 * @param aValue java.math BigDecimal value.
	 */
    public Variant(BigDecimal aValue) {
        this(aValue, 7, typeToClass(7));
    }
    
    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java native short value.
	 * 
	 * @param aShort java native short value.
	 */
    public Variant(short aShort) {
        // Short and Byte values are stored as Integer with type 2.
        this((int) aShort);
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.lang.Short value.
	 * 
	 * @param aShort java.lang. Short value.
	 */
    public Variant(Short aShort) {
        this(aShort.intValue());
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java native byte value.
	 * 
	 * @param aByte java native byte value.
	 */
    public Variant(byte aByte) {
        this((int) aByte);
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.lang. Byte value.
	 * 
	 * @param aByte java.lang. Byte value.
	 */
    public Variant(Byte aByte) {
        this(aByte.intValue());
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java native long value.
	 * 
	 * @param aLong java native long value.
	 */
    public Variant(long aLong) {
        this(new Long(aLong));
    }
    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.lang. Long value.
	 * 
	 * @param aLong java.lang. Long value.
	 */
    public Variant(Long aLong) {
        this(aLong, 4, typeToClass(4));
    }

    /**
	 * Class constructor that creates an instance of <code>Variant</code> 
     * and assigns to it provided java.lang.Integer value.
	 * 
	 * @param anInteger java.lang.Integer value.
	 */
    public Variant(Integer anInteger) {
        this(anInteger, 2, typeToClass(2));
    }

    /**
     * Returns a data value. The type of result value must be the same as
     * specified in "getValueClass()" 
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * Returns a data value as int type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * int value.
     */
    public int getInt() {
        // A NULL value throws NullPointerException; a value of another class throws
        // ClassCastException.
        return ((Integer) this.getValue()).intValue();
    }

    /**
     * Returns a data value as float type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * float value.
     */
    public float getFloat() {
        return ((Float) this.getValue()).floatValue();
    }

    /**
     * Returns a data value as long type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * long value.
     */
    public long getLong() {
        return ((Long) this.getValue()).longValue();
    }

    /**
     * Returns a data value as double type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * double value.
     */
    public double getDouble() {
        return ((Double) this.getValue()).doubleValue();
    }


    /**
     * Returns a data value as java.math.BigDecimal type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * BigDecimal value.
     */
    public BigDecimal getBigDecimal() {
        return (BigDecimal) this.getValue();
    }

  
    /**
     * Returns a data value as Boolean type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * boolean value.
     */
    public Boolean getBoolean() {
        return (Boolean) this.getValue();
    }

    /**
     * Returns a data value as java.lang.String type value. 
     */
    public String getString() {
        // Throws NullPointerException on a NULL value, unlike toString, which prints NULL.
        return this.getValue().toString();
    }
    
    /**
     * Returns a data value as java.util.Date type value. 
     * @throws ClassCastException if this.type attribute does not contain
     * Date value.
     */
    public Date getDate() {
        return (Date) this.getValue();
    }

    /** 
     * Returns type of the "value"
     * @return Type code of "value"
     */
    public int getType() {
        return this.type;
    }

    /** 
     * Test wether the value's type is unknown. 
     * @return true if this instance is UNKNOWN and false otherwise
     */
    public boolean isUnknownType() {
        return this.getType() == 11 ? true : false;
    }

    /** 
     * Returns the "value" in String format, including its type.
     */
    public String toString() {
        return (this.getValue() == null ? "NULL" : this.getValue().toString()) + " type:" + this.getType();
    }

    /** 
     * Sets Java class type of the "value"
     */
    public void setValueClass(Class param) {
        // Primitive classes are mapped to their wrappers, so the == checks against Float.class and
        // the like elsewhere match. Short, Byte and Boolean primitives pass through unchanged.
        if (param == Float.TYPE) {
            param = Float.class;
        } else if (param == Integer.TYPE) {
            param = Integer.class;
        } else if (param == Long.TYPE) {
            param = Long.class;
        } else if (param == Double.TYPE) {
            param = Double.class;
        }
        this.value_class = param;
    }


    /** 
     * Returns Java class type of the "value"
     * @return Class Java class type of the "value"
     */
    public Class getValueClass() {
        return this.value_class;
    }

    /**
     * Returns a clone of this Variant
     */
    public Object clone() {
        // The value object is shared with the clone, not copied.
        return new Variant(this.getValue(), this.getType(), this.getValueClass());
    }


    /** 
     * Converts type of the "value" to String and assigns String value
     * @throws SqlEngineException if the value cannot be converted.
     */
    public void convertToString() throws SqlEngineException {
        Object tmp_value = this.getValue();
        if (this.getType() == 0) {//no convertion needed
            return;
        }

        try {
            this.setType(0);
            this.setValueClass(typeToClass(0));
            if (!this.isNull()){
                this.setValue(tmp_value.toString());
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.String");
        }
    }

    /** 
     * Converts type of the "value" to Integer and assigns int value
     * @throws SqlEngineException if the value cannot be converted (for example,
     * text string).
     */
    public void convertToInt() throws SqlEngineException {
        Object tmp_value = this.getValue();
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 2) {//no convertion needed
            return;
        }

        // The type and class are changed before the value. If the conversion throws, this Variant
        // keeps the new type with the old value. A NULL value only gets the new type and stays
        // NULL. The other convertTo methods follow the same order.
        try {
            this.setType(2);
            this.setValueClass(typeToClass(2));
            if (!this.isNull()) {
                switch (value_type) {
                    case 1:
                        // intValue truncates toward zero: 2.9f gives 2 and -2.9f gives -2. Values
                        // beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
                        this.setValue(new Integer(((Float) tmp_value).intValue()));
                        break;
                    case 4:
                        // Keeps only the low 32 bits: 4294967297L gives 1.
                        this.setValue(new Integer(((Long) tmp_value).intValue()));
                        break;
                    case 5:
                        this.setValue(new Integer(((Double) tmp_value).intValue()));
                        break;
                    case 7:
                        // Drops the fraction and keeps the low 32 bits of the integer part.
                        this.setValue(new Integer(((BigDecimal) tmp_value).intValue()));
                        break;
                    case 11:
                        if (value_class==Boolean.class) {
                            //convert boolean to int
                            boolean tmp = ((Boolean)tmp_value).booleanValue();
                            if (tmp == true) {
                                this.setValue(new Integer(1));
                            } else {//false
                                this.setValue(new Integer(0));
                            }
                        }else{
                            this.setValue(new Integer(tmp_value.toString().trim()));
                        }
                        break;
                    default: {
                            // Strings must hold a whole number after trimming: " 12 " gives 12,
                            // while "12.5" fails with SqlEngineException. A Date value also ends
                            // here and fails.
                            this.setValue(new Integer(tmp_value.toString().trim()));
                            break;
                        }
                }
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.Integer");
        }

    }

    /** 
     * Converts type of the "value" to Long and assigns long value
     * @throws SqlEngineException if the value cannot be converted (for example,
     * text string).
     */
    public void convertToLong() throws SqlEngineException {
        Object tmp_value = this.getValue();
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 4) {//no convertion needed
            return;
        }

        try {
            this.setType(4);
            this.setValueClass(typeToClass(4));
            if (!this.isNull()){
                switch (value_type) {
                    case 1:
                        this.setValue(new Long(((Float) tmp_value).longValue()));
                        break;
                    case 2:
                        this.setValue(new Long(((Integer) tmp_value).longValue()));
                        break;
                    case 5:
                        this.setValue(new Long(((Double) tmp_value).longValue()));
                        break;
                    case 7:
                        this.setValue(new Long(((BigDecimal) tmp_value).longValue()));
                        break;
                    case 11:
                        if (value_class==Boolean.class) {
                            //convert boolean to long
                            boolean tmp = ((Boolean)tmp_value).booleanValue();
                            if (tmp == true) {
                                this.setValue(new Long(1));
                            } else {//false
                                this.setValue(new Long(0));
                            }
                        }else{
                            this.setValue(new Long(tmp_value.toString().trim()));
                        }
                        break;
                    default:
                        // Same parsing rule as convertToInt: " 12 " gives 12, while "12.5" fails.
                        this.setValue(new Long(tmp_value.toString().trim()));
                }
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.Long");
        }

    }

    /** 
     * Converts type of the "value" to Double and assigns double value
     * @throws SqlEngineException if the value cannot be converted (for example,
     * text string).
     */
    public void convertToDouble() throws SqlEngineException {
        Object tmp_value = this.getValue();
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 5) {//no convertion needed
            return;
        }

        try {
            this.setType(5);
            this.setValueClass(typeToClass(5));
            if (!this.isNull()){
                switch (value_type) {
                    case 1:
                        // Goes through Float.toString so the decimal shown for the float is kept:
                        // 0.1f becomes 0.1 rather than 0.10000000149011612.
                        this.setValue(Double.valueOf(((Float) tmp_value).toString()));
                        break;
                    case 2:
                        this.setValue(new Double(((Integer) tmp_value).doubleValue()));
                        break;
                    case 4:
                        this.setValue(new Double(((Long) tmp_value).doubleValue()));
                        break;
                    case 7:
                        this.setValue(new Double(((BigDecimal) tmp_value).doubleValue()));
                        break;
                    case 11:
                        if (value_class==Boolean.class) {
                            //convert boolean to double
                            boolean tmp = ((Boolean)tmp_value).booleanValue();
                            if (tmp == true) {
                                this.setValue(new Double(1));
                            } else {//false
                                this.setValue(new Double(0));
                            }
                        }else{
                            this.setValue(new Double(tmp_value.toString().trim()));
                        }
                        break;
                    default:
                        // Parsed by Double after trimming, so "1e3" gives 1000.0 and " 2.5 " gives
                        // 2.5.
                        this.setValue(new Double(tmp_value.toString().trim()));
                }
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.Double");
        }

    }

    /** 
     * Converts type of the "value" to Float and assigns float value
     * @throws SqlEngineException if the value cannot be converted (for example,
     * text string).
     */
    public void convertToFloat() throws SqlEngineException {
        Object tmp_value = this.getValue();
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 1) {//no convertion needed
            return;
        }

        try {
            this.setType(1);
            this.setValueClass(typeToClass(1));
            if (!this.isNull()){
                switch (value_type) {
                    case 2:
                        this.setValue(new Float(((Integer) tmp_value).floatValue()));
                        break;
                    case 4:
                        this.setValue(new Float(((Long) tmp_value).floatValue()));
                        break;
                    case 5:
                        this.setValue(new Float(((Double) tmp_value).floatValue()));
                        break;
                    case 11:
                        if (value_class==Boolean.class) {
                            //convert boolean to float
                            boolean tmp = ((Boolean)tmp_value).booleanValue();
                            if (tmp == true) {
                                this.setValue(new Float(1));
                            } else {//false
                                this.setValue(new Float(0));
                            }
                        }else{
                            this.setValue(new Float(tmp_value.toString().trim()));
                        }
                        break;
                    // BigDecimal values also land here and are parsed from their string form, so
                    // 1.25 becomes 1.25f.
                    default:
                        this.setValue(new Float(tmp_value.toString().trim()));
                        break;
                }
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.Float");
        }

    }

    /** 
     * Converts type of the "value" to BigDecimal and assigns BigDecimal value
     * @throws SqlEngineException if the value cannot be converted (for example,
     * text string).
     */
    public void convertToBigDecimal() throws SqlEngineException {
        Object tmp_value = this.getValue();
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 7) {//no conversion needed
            return;
        }

        try {
            this.setType(7);
            this.setValueClass(typeToClass(7));
            if (!this.isNull()){
                switch (value_type) {
                    case 2:
                        this.setValue(BigDecimal.valueOf(((Integer) tmp_value).intValue()));
                        break;
                    case 4:
                        this.setValue(BigDecimal.valueOf(((Long) tmp_value).longValue()));
                        break;
                    case 5:
                        // Going through the string form keeps 0.1 as exactly 0.1 instead of its
                        // binary expansion.
                        this.setValue(new BigDecimal(((Double) tmp_value).toString()));
                        break;
                    case 1:
                        this.setValue(new BigDecimal(((Float) tmp_value).toString()));
                        break;
                    case 11:
                        if (value_class==Boolean.class) {
                            //convert boolean to BigDecimal
                            boolean tmp = ((Boolean)tmp_value).booleanValue();
                            if (tmp == true) {
                                // new BigDecimal(1.0) is 1 with scale 0.
                                this.setValue(new BigDecimal(1.0));
                            } else {//false
                                this.setValue(new BigDecimal(0.0));
                            }
                        }else{
                            this.setValue(new BigDecimal(tmp_value.toString().trim()));
                        }
                        break;
                    default:
                        this.setValue(new BigDecimal(tmp_value.toString().trim()));
                        break;
                }
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.lang.Double");
        }

    }
   
   
    /** 
     * Converts type of the "value" to Date and assigns java.util.Date  value
     * The string data are valid if recognised by instance of the class 
     * SimpleDateFormat created on argument
     * @throws SqlEngineException if the value cannot be converted (for example,
     * string format has not been recognised).
     */
    public void convertToDateWithFormat(String Format) throws SqlEngineException {
        Object tmp_value = this.getValue();
        if (this.getType() == 3) {//no convertion needed
            return;
        }

        try {
            this.setType(3);
            this.setValueClass(typeToClass(3));
            if (!this.isNull()){
                // Built per call from the given pattern, with the default locale and lenient
                // parsing. Parsing starts at the beginning of the text and ignores anything after
                // a complete match. An invalid pattern also ends in SqlEngineException.
                SimpleDateFormat sdf=new SimpleDateFormat(Format);
                this.setValue(sdf.parse(tmp_value.toString()));
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.util.Date");
        }

    }


    /** 
     * Converts type of the "value" to Date and assigns java.util.Date  value
     * The string form of the value is parsed by a default DateParser.
     * @throws SqlEngineException if the value cannot be converted (for example,
     * string format has not been recognised).
     */
    public void convertToDate() throws SqlEngineException {
       convertToDateUsing(new DateParser());
    }
    
    /** 
     * Converts type of the "value" to Date and assigns java.util.Date  value
     * The string form of the value is parsed by the given parser.
     * @param aParser
     * @throws SqlEngineException if the value cannot be converted (for example,
     * string format has not been recognised).
     */
    public void convertToDateUsing(DateParser aParser) throws SqlEngineException {
        Object tmp_value = this.getValue();
        if (this.getType() == 3) {//no convertion needed
            return;
        }

        try {
            this.setType(3);
            this.setValueClass(typeToClass(3));
            if (!this.isNull()){
                // Any value, not only strings, is parsed from its toString form.
                this.setValue(aParser.parse(tmp_value.toString()));
            }
        } catch (Exception e) {
            throw new SqlEngineException("Can't convert {" + tmp_value.toString() + "} value to java.util.Date");
        }

    }
   
   
    
    /** 
     * Assigns value (without conversion) and UNKNOWN type to a column.
     * @param column a column that must have reference for its TYPE
     * @throws SqlEngineException if types are not compatible
     */
    public void assignOperand(Column column) throws SqlEngineException {
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if ((value_type == 11) &&
                (value_class == column.getJavaType())) {//no convertion needed
            return;
        } else{
           // A Boolean column always converts the value, whatever its class, using the rules of
           // convertToBoolean.
           if (column.getJavaType()==Boolean.class) {
             convertToBoolean();
          } else {
            //check class compatibility to avoid assigning of different data to the column
            if ((value_class == column.getJavaType()) ||
                isAssignable(value_class, column.getJavaType())) {//assignable instance
                // The value object itself is kept; only the type and class change.
                this.setType(11);
                this.setValueClass(column.getJavaType());
            } else {//not compatibl instance
                throw new SqlEngineException(
                "The instance of " + value_class +
                    " is not compatible with " +
                    column.getJavaType());
           }
         }
       }
    }

    /**
     * Walks getSuperclass up to Object, so interfaces never match. class1 must not be null.
     */
    private static boolean isAssignable(Class class1, Class class2) {
        if (class1==class2) return true;
        Class superClass=class1.getSuperclass();
        while (superClass!=null) {
          if (superClass==class2) {
              //class1 is a child of class2
              return true;
          }
          superClass=superClass.getSuperclass();
        }
        return false;
    }


    /** 
     * Converts the "value" to the specified type code.
     * @param type A desired type code
     * @throws SqlEngineException if conversion cannot be performed.
     */
    public void convertTo(int type) throws SqlEngineException {
        convertToUsing(type, new DateParser());
    }
    
    
    /** 
     * Converts the "value" to the specified type code, parsing dates
     * with the given parser.
     * @param type A desired type code
     * @throws SqlEngineException if conversion cannot be performed.
     * @param aParser
     */
    public void convertToUsing(int type, DateParser aParser)
        throws SqlEngineException {
        switch (type) {
            case 0: {
                this.convertToString();
                break;
            }
            case 2: {
                this.convertToInt();
                break;
            }
            case 4: {
                this.convertToLong();
                break;
            }
            case 1: {
                this.convertToFloat();
                break;
            }
            case 5: {
                this.convertToDouble();
                break;
            }
            case 7: {
                this.convertToBigDecimal();
                break;
            }
            case 3: {
                this.convertToDateUsing(aParser);
                break;
            }
            default: {
                // Codes without a case, such as 11, throw. Booleans are reached only through
                // convertToBoolean.
                throw new SqlEngineException("This datatype is not supported");
             }
        }
    }
    
    
    /** 
     * Converts type of the "value" to Boolean and assigns Boolean  value
     * @throws SqlEngineException if the value cannot be converted.
     */
    public void convertToBoolean() throws SqlEngineException {
        int value_type = this.getType();
        Class value_class = this.getValueClass();
        if (value_type == 11 && value_class==Boolean.class) {
            return;
        }


        // Type and class change first, so a NULL or an existing Boolean also leaves as type 11
        // with class Boolean.
        this.setType(11);
        this.setValueClass(Boolean.class);
        
        Object value = this.getValue();
        
        if (value instanceof Boolean) {
            return;
        }    
            
        if (value == null) {
            return;
        }
        
        String strOfvalue = value.toString();
        // Matching is on the exact string form. "1", "1.0", "true" and "t" (the last two in any
        // case) give TRUE. Everything else, including "2", " 1", "1.00" and "yes", gives FALSE.
        if ( strOfvalue.equals("1") || strOfvalue.equals("1.0")
                || strOfvalue.equalsIgnoreCase("true") || strOfvalue.equalsIgnoreCase("t")) {
            this.setValue(Boolean.TRUE);
       } else {
           this.setValue(Boolean.FALSE);
       }
    }

    /** 
     * Assignes "value" to the column: converts it to the column's type, or
     * for a column of unknown type checks and assigns the column's Java class.
     * @param column
     * @throws SqlEngineException
     */
    public void assign(Column column) throws SqlEngineException {
        assignUsing(column, new DateParser());
    }
    
    /** 
     * Assignes "value" to the column: converts it to the column's type, or
     * for a column of unknown type checks and assigns the column's Java class.
     * @param column
     * @param aParser
     * @throws SqlEngineException
     */
    public void assignUsing(Column column, DateParser aParser)
    throws SqlEngineException {

        // Type 11 means no conversion. Any other code must be one that convertToUsing handles, or
        // it throws.
        if (column.getType() != 11) {//we have automatic conversion
            this.convertToUsing(column.getType(), aParser);
        } else {//we have just virtual columns.
            this.assignOperand(column);
        }
    }


    /** 
     * Checks if "value" is NULL
     * @return true if the value is null
     */
    public boolean isNull() {
        if (this.getValue() == null) {
            return true;
        }
        return false;
    }


    /** 
     * Converts "type" to java.lang.Class value.
     * @param type a type code
     * @return the Java class for the type, java.lang.Object if unknown
     */
    static Class typeToClass(int type) {
        // Any code without a case, including 11, maps to Object.
        Class param_class;
        param_class = Object.class;
        switch (type) {
            case 0: {
                param_class = String.class;
                break;
            }
            case 2: {
                param_class = Integer.class;
                break;
            }
            case 4: {
                param_class = Long.class;
                break;
            }
            case 1: {
                param_class = Float.class;
                break;
            }
            case 5: {
                param_class = Double.class;
                break;
            }
            case 7: {
                param_class = BigDecimal.class;
                break;
            }
            case 3: {
                param_class = Date.class;
                break;
            }

        }
        return param_class;
    }


    /**
     * Gets the data type code for the type of given instance
     * @param aValue Object instance to be tested
     * @return A type code
     */
    static int typeOfValue(Object aValue) {
        // Subclasses of java.util.Date, such as java.sql.Timestamp, get type 3. Short, Byte and
        // Boolean values stay 11.
        int type = 11;
        if (aValue instanceof Integer) {type = 2;}
        else if (aValue instanceof Float) {type = 1;}
        else if (aValue instanceof Long) {type = 4;}
        else if (aValue instanceof Double) {type = 5;}
        else if (aValue instanceof BigDecimal) {type = 7;}
        else if (aValue instanceof String) {type = 0;}
        else if (aValue instanceof java.util.Date) {type = 3;}
        else if (aValue instanceof java.sql.Date) {type = 3;}
        
        return type;
    }

    /**
     * Gets the data type code for the given Java class
     * @param valueClass Java class to be tested
     * @return A type code
     */
    static int typeOfClass(Class<?> valueClass) {
        // Exact class match, unlike typeOfValue: the class java.sql.Timestamp gives 11 here.
        int type = 11;

        if (valueClass==Float.class || valueClass==Float.TYPE) {
            type = 1;
        }else if(valueClass==Integer.class || valueClass==Integer.TYPE){
            type = 2;
        }else if(valueClass==Long.class || valueClass==Long.TYPE){
            type = 4;
        }else if(valueClass==Double.class || valueClass==Double.TYPE){
            type = 5;
        }else if(valueClass==BigDecimal.class ){
            type = 7;
        }else if(valueClass==String.class){
            type = 0;
        }else if(valueClass==Date.class || valueClass==java.sql.Date.class){
            type = 3;
        }
        
        return type;
    }

    /**
     * Static method to be used to create empty (NULL) Variant of specified type.
     * @param aDataType an integer type code.
     * @return Variant instance assigned to specified value.
     */
    static public Variant nullOfType(int aDataType) {
        // The class follows from the type code, so nullOfType(11) carries Object.
        return new Variant(null, aDataType);
    }

    /**
     * Static method that returns a Variant that contains result of specified operation
     * performed on left and right operands.
     * @param left Operand typed in "left" Variant
     * @param right Operand typed in "right" Variant
     * @param operation Operation: 2 plus (concatenation for strings), 3 minus,
     * 4 multiply, 5 divide
     * @return the result, or a NULL Variant of the left type if an operand is NULL
     * @throws Exception if the operation is not supported for the type
     */
    static public Variant calculate(Variant left, Variant right, int operation) throws Exception {
        // Both operands may be converted in place before the arithmetic, so callers see their own
        // Variants change type. For example, an Integer left with a Double right leaves the left
        // Variant holding a Double afterwards.
        Variant answer = null;

        // The NULL check runs before any promotion, so neither operand is converted. The result
        // carries the left type even when the right type would have won: a NULL Integer plus 2.5
        // gives a NULL of type 2.
        if (left.isNull() || right.isNull()) {
            return Variant.nullOfType(left.getType());
        }

        //find highest cast
        if (left.getType() == 2 &&
                (right.getType() == 4 || 
                 right.getType() == 1||
                 right.getType() == 5||
                 right.getType() == 7 )
           ) {
            // Integer widens to the right operand's type: 3 plus 2L gives the Long 5, and 3 plus
            // 0.5f gives the Float 3.5.
            left.convertTo(right.getType());

        } else if (left.getType() == 4 &&
                    right.getType() == 1) {
            // Long with Float moves both sides to Double rather than Float: 5L plus 0.5f gives the
            // Double 5.5.
            left.convertTo(5);
            right.convertTo(5);
            
        } else if (left.getType() == 4 &&
            (right.getType() == 5 || right.getType() == 7) ) {
           left.convertTo(right.getType());
           
        } else if (left.getType() == 1 &&
                (right.getType() == 5 || right.getType() == 7) ) {
           left.convertTo(right.getType());
           
        } else if (left.getType() == 5 &&
            (right.getType() == 7) ) {      
            left.convertTo(right.getType());
        } else {
            // Every other pair converts the right operand to the left type, so the left side
            // decides. A Double left with an Integer right yields a Double. A String left with 7
            // turns 7 into "7" before concatenation. An Integer left with the String "x" fails in
            // the conversion with SqlEngineException.
            right.convertTo(left.getType());
        }


        // Only the codes 2, 4, 1, 5, 7 and 0 produce a result; a Date or type-11 left operand
        // reaches the default branch.
        switch (left.getType()) {
            case 2: {
                int i = left.getInt();
                int j = right.getInt();

                // An operation code outside 2 to 5 leaves i untouched, so the left value comes
                // back unchanged. The same holds for the other numeric branches.
                switch (operation) {
                    case 2: {
                        // int arithmetic wraps without error: 2147483647 + 1 gives -2147483648.
                        i = i + j;
                        break;
                    }
                    case 3: {
                        i = i - j;
                        break;
                    }
                    case 4: { //multiply
                        i = i * j;
                        break;
                    }
                    case 5: {
                        // Integer division truncates toward zero (7 / 2 is 3, -7 / 2 is -3), and a
                        // zero divisor throws ArithmeticException.
                        i = i / j;
                        break;
                    }
                }
                answer = new Variant(i);
                break;
            }
            case 4: {
                long i = left.getLong();
                long j = right.getLong();

                switch (operation) {
                    case 2: {
                        i = i + j;
                        break;
                    }
                    case 3: {
                        i = i - j;
                        break;
                    }
                    case 4: { //multiply
                        i = i * j;
                        break;
                    }
                    case 5: {
                        // Truncates toward zero as for int, and a zero divisor throws
                        // ArithmeticException.
                        i = i / j;
                        break;
                    }
                }
                answer = new Variant(i);
                break;
            }
            case 1: {
                float i = left.getFloat();
                float j = right.getFloat();
                switch (operation) {
                    case 2: {
                        i = i + j;
                        break;
                    }
                    case 3: {
                        i = i - j;
                        break;
                    }
                    case 4: { //multiply
                        i = i * j;
                        break;
                    }
                    case 5: {
                        // Floating division by zero gives Infinity or NaN instead of an exception.
                        i = i / j;
                        break;
                    }
                }
                answer = new Variant(i);
                break;
            }
            case 5: {
                double i = left.getDouble();
                double j = right.getDouble();
                switch (operation) {
                    case 2: {
                        i = i + j;
                        break;
                    }
                    case 3: {
                        i = i - j;
                        break;
                    }
                    case 4: { //multiply
                        i = i * j;
                        break;
                    }
                    case 5: {
                        i = i / j;
                        break;
                    }
                }
                answer = new Variant(i);
                break;
            }
            case 7: {
                BigDecimal a = left.getBigDecimal();
                BigDecimal b = right.getBigDecimal();
                switch (operation) {
                    case 2: {
                        a=a.add(b);
                        break;
                    }
                    case 3: {
                        a=a.subtract(b);
                        break;
                    }
                    case 4: { //multiply
                        a=a.multiply(b);
                        break;
                    }
                    case 5: {
                        // The result keeps the scale of a and rounds toward negative infinity: 7 /
                        // 2 is 3, -7 / 2 is -4, and 7.0 / 2 is 3.5. A zero divisor throws
                        // ArithmeticException.
                        a=a.divide(b,BigDecimal.ROUND_FLOOR);
                        break;
                    }
                }
                answer = new Variant(a);
                break;
            }
            case 0: {
                String s = left.getString();
                String t = right.getString();
                // Only concatenation is defined for strings; other operation codes return the left
                // string as it is.
                switch (operation) {
                    case 2: {//concatenation
                        s += t;
                        break;
                    }
                }
                answer = new Variant(s);
                break;
            }
            default: {
                throw new Exception("Operation is not supported");
            }
        }
        return answer;

    }

    /**
     * Upper-cases under the same flag as compareValues, so strings differing only in case both
     * compare equal and hash equal. A NULL value hashes to 0.
     */
    public int hashCode(){
    if (value instanceof String && ignoreCase) {
        return ((String)value).toUpperCase().hashCode();
    } else {
        if (value==null) return 0;
        return value.hashCode();
    }
  }

  public boolean equals(Object aValue) {
        if (aValue == null) {
            return false;
        }

        Variant aVariant = (Variant) aValue;
        // Two NULLs are equal here, although compare treats NULL against anything as unknown. One
        // NULL and one value gives false.
        if (this.isNull() && aVariant.isNull()) {
            return true;
        }
        Boolean flag = null;
        try {
            // compare converts aVariant to this Variant's type in place, so equals can change the
            // type and value of its argument. A failed conversion comes out as UnknownError
            // carrying the original message.
            flag = compare(this, aVariant, 0);
        } catch (Exception e) {
            throw new java.lang.UnknownError(e.getMessage());
        }
        if (flag != null) {
            if (flag.booleanValue()) {
                return true;
            }
        }

        return false;
    }
    
    // The numeric types from narrow to wide: Integer, Long, Float, Double, BigDecimal; 0 for the
    // others.
    private static int numericRank(int type) {
        switch (type) {
            case Column.TYPE_INTEGER: return 1;
            case Column.TYPE_BIGINT: return 2;
            case Column.TYPE_FLOAT: return 3;
            case Column.TYPE_DOUBLE: return 4;
            case Column.TYPE_NUMERIC: return 5;
            default: return 0;
        }
    }

    // Compare the values of this and value. "value" is first converted
    // to the type of this
    int compareValues(Variant value) throws Exception {
        // The argument, not this Variant, is converted to this type and keeps that type after the
        // call. So the left side decides how two values are compared, unless the other side is a
        // wider number or a date against text: then a copy of this side takes the other's type.
        int value_type = this.getType();
        int ret=0;
        if (value_type != value.getType()) {
            // When this side is Boolean, the other side goes through the string rules of
            // convertToBoolean. So 1 and "t" compare equal to TRUE, and anything else compares
            // equal to FALSE.
            if (this.value_class==Boolean.class) {
                value.convertToBoolean();
            }else if ((numericRank(value_type) > 0 && numericRank(value.getType()) > numericRank(value_type))
                    || (value_type == Column.TYPE_STRING && value.getType() == Column.TYPE_TIMESTAMP)) {
                Variant wider = (Variant) this.clone();
                wider.convertTo(value.getType());
                return wider.compareValues(value);
            }else if (this.value instanceof StringValue) {
                // Memo text compares as text.
                value.convertToString();
            }else{
             value.convertTo(value_type);
            }
        }

        //boolean values require a special handling
        Object this_value = this.getValue();
        Object opposit_value = value.getValue();

        // Booleans are ordered false before true, so TRUE against FALSE gives 1.
        if (this_value instanceof Boolean && opposit_value instanceof Boolean) {
            boolean a =((Boolean) this_value).booleanValue();
            if (a == ((Boolean) opposit_value).booleanValue()) {
                ret = 0;
            } else {//not equal
                if(a) {
                  ret = 1;
                }else{
                    ret=-1;
                }
            }
            return ret;
        }

        // Both sides are upper-cased first: "abc" against "ABD" compares "ABC" with "ABD" and
        // gives a negative result.
        if (this_value instanceof String && opposit_value instanceof String && ignoreCase) {
            return((String)this_value).toUpperCase().compareTo(((String)opposit_value).toUpperCase());
        } else {
            try {
                // Values of different classes, or of a class that is not Comparable, end in the
                // SqlEngineException below. This can happen when both types are 11 and no
                // conversion ran.
                return((Comparable) this_value).compareTo((Comparable) opposit_value);
            } catch (Exception e) {
                throw new SqlEngineException(
                    "Class " + this_value.getClass().getName() +
                        " must implement java.lang.Comparable interface " +
                        "to be able to compare its values");
            }
        }
    }



    /**
     * Three-valued result: null when either side is NULL, otherwise TRUE or FALSE. As a side
     * effect, b may be converted to a's type.
     */
    public static Boolean compare(Variant a, Variant b, int operation) throws Exception {
        if (a.isNull() || b.isNull()) {
            return null;
        }
        return evaluateCondition(a, b, operation) ? Boolean.TRUE : Boolean.FALSE;
    }
       
        

    // operation: 0 =, 1 >=, 2 <=, 3 >, 4 <, 5 <>
    static boolean evaluateCondition(Variant a, Variant b, int operation) throws Exception {
        boolean answer = false;
        switch (operation) {
            case 0:
            {
                answer = (a.compareValues(b) == 0);
                break;
            }
            case 1:
            {
                answer = (a.compareValues(b) >= 0);
                break;
            }
            case 2:
            {
                answer = (a.compareValues(b) <= 0);
                break;
            }
            case 3:
            {
                answer = (a.compareValues(b) > 0);
                break;
            }
            case 4:
            {
                answer = (a.compareValues(b) < 0);
                break;
            }
            case 5:
            {
                answer = (a.compareValues(b) != 0);
                break;
            }
            default:
            {
                throw new Exception("This condition of the WHERE clause is not support");
            }
        }

        return answer;
    }
   
}
