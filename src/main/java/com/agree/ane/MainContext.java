package com.agree.ane;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class MainContext extends FREContext {

    /**
     * Builds a new map on each call; the AIR side calls TestFunction by the key TestFunction.NAME.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put(TestFunction.NAME, new TestFunction());
        return functions;
    }

    @Override
    public void dispose() {

    }
}
