package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREFunction (the host's Java API): a native function that the
 * AIR side calls by the name its context maps it to.
 */
public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
