package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREExtension (the host's Java API): the entry class of a
 * native extension, from which the host asks for contexts.
 */
public interface FREExtension {

    void initialize();

    FREContext createContext(String type);

    void dispose();
}
