package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREObject (the host's Java API): a value that the AIR side
 * passes to a native function. Only strings are carried.
 */
public class FREObject {

    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    /** Host side: wraps a string argument as AIR would. */
    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }
}
