/*
 * Mutable static settings for the face SDK: license id, license file name and group.
 */
package com.mellerex.cmpemployee.baidu.face;

public class BaiduFaceConfig {
	public static String licenseID = "YOUR_LICENSE_ID"; // 授权的appid
	public static String licenseFileName = "idl-license.face-android";
	public static String groupID = "employee";
}
