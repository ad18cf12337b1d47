/*
 * Holds one medium log entry and turns it into a JSON string in toString.
 */
package com.calvoria.ads.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediumRecord {
	public String mediumCode;
	public String serialNo;
	public String description;

	@Override
	public String toString() {
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("MediumCode",mediumCode);
			jObject.put("Serial_no",serialNo);
			jObject.put("Description",description);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The time is taken at each call in local time, so two calls on the same object can
			// give different LogTime values.
			String logTime=sdf.format(new Date());
			jObject.put("LogTime",logTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return jObject.toString();
	}
	
	
}
