/*
 * Holds app-wide mutable static state and server endpoint addresses: the current menu type read by
 * screens such as CheckinDetails, paging counters, device and notice values, and the URL strings.
 * Each URL is MAIN_URL plus a path, and MAIN_URL comes from the "api.url" system property or falls
 * back to a default base.
 */
package com.obrinia.singhasamran;

import android.os.Environment;

import java.io.File;

public class Data {
	
	public static boolean checkTempImage = false;
	/**
	 * Resolved once when Data is first loaded; the file sits in a Singha folder under the public
	 * Pictures directory.
	 */
	public static File fileTempImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/Singha/imgTmp.jpg");
	
	public static int typemenu;
	
	/**
	 * Kept as strings, while the friend paging values are ints with a page size of 12.
	 */
	public static String offset = "0", limit= "10";
	public static int limit_friends = 12;
	public static int offset_friends_all = 0, offset_friends_me = 0;
	public static int maxoffset_all, maxoffset_all_count = 0;
	public static int maxoffset_me, maxoffset_me_count = 0;
	
	public static String android_id = "";
	public static int UseScreenWidth;
	
	/** GCM **/
	public static boolean debugMode = true;
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String apikey_notice = "", msg_notice = "", 
			gp_notice = "", en_notice = "",	invite_notice = "false";
	
	/**
	 * Must stay above the URL fields: static initializers run in textual order, so a URL declared
	 * earlier would read MAIN_URL as null and become, for example, "null/location/redeem".
	 */
	private static String MAIN_URL = System.getProperty("api.url", "https://www.brand-portal.example/api/1.0");
	// Auth
	public static String URL_AUTH_DEVICE_STATUS = MAIN_URL + "/auth/device_status";
	public static String URL_AUTH_REGISTER = MAIN_URL + "/auth/register";	
	public static String URL_AUTH_UPDATE = MAIN_URL + "/auth/update";
	
	// Location
	public static String URL_LOCATION_ALL = MAIN_URL + "/location/all";	
	public static String URL_LOCATION_SEARCH_NEARBY = MAIN_URL + "/location/search_nearby";	
	public static String URL_LOCATION_CATEGORYLIST = MAIN_URL + "/location/categorylist";
	public static String URL_LOCATION_SEARCH_BY_CATAGORY = MAIN_URL + "/location/search_by_category";
	
	// User
	public static String URL_USER_ME = MAIN_URL + "/users/me";	
	
	// Friend
	public static String URL_FRIENDS_ME = MAIN_URL + "/friends/me";		
	public static String URL_FRIENDS_ALL = MAIN_URL + "/friends/all";
	public static String URL_FRIENDS_PROFILE = MAIN_URL + "/friends/profile";
	public static String URL_FRIENDS_INVITEZA = MAIN_URL + "/friends/invite_za";	
	public static String URL_FRIENDS_GIFTPOINT = MAIN_URL + "/friends/gift_point";
	
	// Notice
	public static String URL_NOTICE_DELETE   = MAIN_URL + "/notification/delete";	
	
	// Checkin
	public static String URL_CHECKIN_CURRENT = MAIN_URL + "/location/checkin?";
	/**
	 * Holds the same string as URL_LOCATION_SEARCH_NEARBY.
	 */
	public static String URL_CHECKIN_NEARBY = MAIN_URL + "/location/search_nearby";
	public static String URL_CHECKIN_REDEEM = MAIN_URL + "/location/redeem";
	
	// Privilege
	public static String URL_PRIVILEGE_GALLERY = MAIN_URL + "/location/get_gallery/";
	public static String URL_PRIVILEGE_THUMB = MAIN_URL + "/public/uploaded/gallery/thumb/";
	public static String URL_PRIVILEGE_IMAGELARGE = MAIN_URL + "/public/uploaded/gallery/";
	public static String URL_PRIVILEGE_ALL = MAIN_URL + "/places/privilege_all";
	
}
