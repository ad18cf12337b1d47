/*
 * The AIR extension entry point; it creates one MainContext on first use and returns that same
 * context for every createContext call, whatever type string is passed.
 */
package com.fenleren.byetedance.admanger;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MainExtension implements FREExtension
{
  private MainContext ctx;

  /**
   * Log tag shared by the extension functions.
   */
  public static final String TagDebug = "ane_debug";

  @Override
  public void initialize()
  {

  }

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
