/*
 * Has the same state fields as Data, but each URL is a full literal, not built from a shared base,
 * so the "api.url" property has no effect here. Auth endpoints use one base and all others a
 * second one. It has no URL_CHECKIN_NEARBY, URL_CHECKIN_REDEEM or URL_PRIVILEGE_ALL, so code
 * reading those from Data, such as CheckinDetails, cannot switch to this class as it stands. Its
 * statics are separate from Data's, so a value set here, such as typemenu, is not seen through
 * Data.
 */
package com.obrinia.singhasamran;

import android.os.Environment;

import java.io.File;

public class DataVersion1 {
	
	public static boolean checkTempImage = false;
	/**
	 * Same path as Data.fileTempImage, so both classes point at one file on disk.
	 */
	public static File fileTempImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/Singha/imgTmp.jpg");
	
	public static int typemenu;
	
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
	
	// Auth
	public static String URL_AUTH_DEVICE_STATUS = "https://www.brand-portal.example/api/1.0" + "/auth/device_status";
	public static String URL_AUTH_REGISTER = "https://www.brand-portal.example/api/1.0" + "/auth/register";	
	public static String URL_AUTH_UPDATE = "https://www.brand-portal.example/api/1.0" + "/auth/update";
	
	// Location
	public static String URL_LOCATION_ALL = "https://dev-studio.example/app/api"  + "/location/all";	
	public static String URL_LOCATION_SEARCH_NEARBY = "https://dev-studio.example/app/api"  + "/location/search_nearby";	
	public static String URL_LOCATION_CATEGORYLIST = "https://dev-studio.example/app/api"  + "/location/categorylist";
	public static String URL_LOCATION_SEARCH_BY_CATAGORY = "https://dev-studio.example/app/api"  + "/location/search_by_category";
	
	// User
	public static String URL_USER_ME = "https://dev-studio.example/app/api" + "/users/me";	
	
	// Friend
	public static String URL_FRIENDS_ME = "http://dev-studio.example/app/api"  + "/friends/me";		
	public static String URL_FRIENDS_ALL = "http://dev-studio.example/app/api"  + "/friends/all";
	public static String URL_FRIENDS_PROFILE = "http://dev-studio.example/app/api"  + "/friends/profile";
	public static String URL_FRIENDS_INVITEZA = "http://dev-studio.example/app/api"  + "/friends/invite_za";	
	public static String URL_FRIENDS_GIFTPOINT = "http://dev-studio.example/app/api"  + "/friends/gift_point";
	
	// Notice
	public static String URL_NOTICE_DELETE = "https://dev-studio.example/app/api"  + "/notification/delete";	
	
	// Checkin
	public static String URL_CHECKIN_CURRENT = "https://dev-studio.example/app/api"  + "/location/checkin?";
	
	// Privilege
	public static String URL_PRIVILEGE_GALLERY = "https://dev-studio.example/app/api"  + "/location/get_gallery/";
	public static String URL_PRIVILEGE_THUMB = "https://dev-studio.example/app/api" + "/public/uploaded/gallery/thumb/";
	public static String URL_PRIVILEGE_IMAGELARGE = "https://dev-studio.example/app/api"  + "/public/uploaded/gallery/";
	
}
