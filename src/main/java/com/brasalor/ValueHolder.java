/*
 * Mutable holder with one field per value type. Each constructor fills only its own field and
 * leaves the others at Java defaults.
 */
package com.brasalor;

class ValueHolder {
    int intValue;
    boolean boolValue;
    float floatValue;
    long longValue;
    double doubleValue;
    String stringValue;
    Object objectValue;
    boolean consumed = false;

    ValueHolder() {
    }

    ValueHolder(int value) {
        intValue = value;
    }

    ValueHolder(boolean value) {
        boolValue = value;
    }

    ValueHolder(float value) {
        floatValue = value;
    }

    ValueHolder(long value) {
        longValue = value;
    }

    ValueHolder(double value) {
        doubleValue = value;
    }

    ValueHolder(String value) {
        stringValue = value;
    }

    ValueHolder(Object value) {
        objectValue = value;
    }

    /**
     * Hands out the object value once; every later call returns null.
     */
    Object take() {
        if (!(consumed)) {
            consumed = true;
            return objectValue;
        } else
            return null;
    }

    /**
     * Returns the string if it is set, otherwise the first non-zero number, checked in the order
     * int, float, double, long, otherwise "0". The boolean and object fields are never shown.
     */
    public String toString() {
        String a = "0";
        if (stringValue != null)
            a = stringValue;
        else if (intValue != 0)
            a = String.valueOf(intValue);
        else if (floatValue != 0)
            a = String.valueOf(floatValue);
        else if (doubleValue != 0)
            a = String.valueOf(doubleValue);
        else if (longValue != 0)
            a = String.valueOf(longValue);
        return a;
    }
}
