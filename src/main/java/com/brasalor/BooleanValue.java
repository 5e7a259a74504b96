package com.brasalor;

public class BooleanValue implements Comparable {
    boolean value = false;

    public BooleanValue(boolean b) {
        value = b;
    }

    public BooleanValue(Boolean b) {
        value = b.booleanValue();
    }

    public Boolean getValue() {
        return Boolean.valueOf(value);
    }

    /**
     * Null sorts after every value, and false sorts before true. A non-BooleanValue argument
     * throws ClassCastException.
     */
    public int compareTo(Object o) {
        if (o == null)
            return -1;
        BooleanValue v2 = (BooleanValue) o;
        if (value == v2.value)
            return 0;
        return value ? 1 : -1;
    }

    public String toString() {
        return Boolean.toString(value);
    }
}
