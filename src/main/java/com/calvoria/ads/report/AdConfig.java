/*
 * Turns one ad placement's JSON settings into fields that can only be read through getters.
 * toString gives a short query-style summary of platform, position code and position type. Each
 * key is read with optInt or optString and a fallback, so a missing or mistyped key takes its
 * default and never throws. The app ID depends on the platform, so the constructor must assign
 * adPlatform before it calls resolveAppId.
 */
package com.calvoria.ads.report;

import org.json.JSONObject;

public class AdConfig {
	/**广告平台*/
	private int adPlatform;
	/**应用ID*/
	private String appId;
	/**方向*/
	private int direction=1;
	/**ID*/
	private String id;
	/**是否预加载*/
	private int isLoad=1;
	/**是否显示关闭按钮*/
	private int isShowClose=0;
	/**广告平台编码*/
	private String mediumCode;
	/**广告平台名称*/
	private String mediumName;
	/**优先级*/
	private int orderIndex;
	/**广告位类型*/
	private int positionType;
	/**广告位编码*/
	private String positionCode;
	/**广告位ID*/
	private String positionId;
	/**广告位名称*/
	private String positionName;
	/**出现比例*/
	private int proportion=0;
	/**刷新间隔（秒）*/
	private int refreshTime=30;
	
	
	/**
	 * With a null object only the field initializers apply. adPlatform, orderIndex and
	 * positionType stay 0 and the strings stay null, unlike the JSON path's defaults of -1, 1, -1
	 * and "".
	 */
	public AdConfig(JSONObject jObject) {
		if (jObject!=null) {
			adPlatform=jObject.optInt("AdPlatform", -1);  
			appId=resolveAppId(jObject);
			direction=jObject.optInt("Direction", 1);
			id=jObject.optString("Id", "");
			isLoad=jObject.optInt("IsLoad", 1);
			isShowClose=jObject.optInt("IsShowClose", 0);
			mediumCode=jObject.optString("MediumCode", "");
			mediumName=jObject.optString("MediumName", "");
			orderIndex=jObject.optInt("OrderIndex", 1);
			positionType=jObject.optInt("PositionType", -1);
			positionCode=jObject.optString("PositionCode", "");
			positionId=jObject.optString("PositionID", "");
			positionName=jObject.optString("PositionName", "");
			proportion=jObject.optInt("Proportion", 0);
			refreshTime=jObject.optInt("RefreshTime", 30);
		}
	}

	/**解析platform对应的appId 通过不同的字段*/
	private String resolveAppId(JSONObject jObject) {
		String appid="";
		// Each platform value reads its own key: 1 reads "AppID", 2 reads "AppID1", 4 reads
		// "AppID4" and 5 reads "AppID5". Any other value, including the default -1, yields "".
		if (adPlatform==1) {
			appid=jObject.optString("AppID", "");
		}else if (adPlatform==2) {
			appid=jObject.optString("AppID1", "");
		}else if (adPlatform==4) {
			appid=jObject.optString("AppID4", "");
		}else if (adPlatform==5) {
			appid=jObject.optString("AppID5", "");
		}
		return appid; 
	}

	public int getAdPlatform() {
		return adPlatform;
	}

	public String getAppId() {
		return appId;
	}

	public int getDirection() {
		return direction;
	}

	public String getId() {
		return id;
	}

	public int getIsLoad() {
		return isLoad;
	}

	public int getIsShowClose() {
		return isShowClose;
	}

	public String getMediumCode() {
		return mediumCode;
	}

	public String getMediumName() {
		return mediumName;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public int getPositionType() {
		return positionType;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public String getPositionId() {
		return positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public int getProportion() {
		return proportion;
	}

	public int getRefreshTime() {
		return refreshTime;
	}
	
	@Override
	public String toString() {
		// For example, platform 4, code "abc" and type 3 give "platform=4&code=abc&type=3"; a null
		// positionCode prints as "null".
		StringBuilder builder=new StringBuilder();
		builder.append("platform=");
		builder.append(adPlatform);
		builder.append("&");
		builder.append("code=");
		builder.append(positionCode);
		builder.append("&");
		builder.append("type=");
		builder.append(positionType);
		return builder.toString();
	}
	
}
