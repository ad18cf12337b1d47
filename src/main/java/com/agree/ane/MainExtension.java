package com.agree.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MainExtension implements FREExtension
{
    private MainContext ctx;

    @Override
    public void initialize()
    {

    }

    /**
     * Only one context is ever made; every later call returns it, whatever the type string.
     */
    @Override
    public FREContext createContext(String s)
    {
        if (ctx == null){
            ctx = new MainContext();
        }
        return ctx;
    }

    @Override
    public void dispose()
    {

    }
}
