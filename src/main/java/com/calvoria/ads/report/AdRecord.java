/*
 * Holds one ad report in public mutable fields and serialises them to a JSON string in toString.
 */
package com.calvoria.ads.report;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRecord {
	public String mediumCode;
	public String packageName;
	public int adPlatform=4;
	public int totalType=0;
	public String serialNo;
	public int positionType=-1;
	public String positionCode;
	public MediumRecord record;

	@Override
	public String toString() {
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("MediumCode",mediumCode);
			jObject.put("PackageName", packageName);
			jObject.put("AdPlatform", adPlatform);
			jObject.put("TotalType", totalType);
			jObject.put("Serial_no", serialNo);
			jObject.put("PositionType", positionType);
			jObject.put("PositionCode", positionCode);
			if (record!=null) {
				// Nested as a JSON string, not an object, so readers must parse Data a second
				// time; the key is absent when record is null.
				jObject.put("Data",record.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}
	
	
}
