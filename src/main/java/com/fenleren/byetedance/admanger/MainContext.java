package com.fenleren.byetedance.admanger;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class MainContext extends FREContext {

  @Override
  public Map<String, FREFunction> getFunctions() {
    Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
    functions.put("InitADManage", new InitADManage());
    functions.put("LoadVideoAD", new LoadVideoAD());
    functions.put("ShowVideoAD", new ShowVideoAD());
    return functions;
  }

  @Override
  public void dispose() {

  }
}
