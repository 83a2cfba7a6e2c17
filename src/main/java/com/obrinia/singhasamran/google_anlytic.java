/*
 * Holds fixed page and click event names for the app's screens as public static strings. Names
 * starting with Page_ mark a screen view and names starting with Click_ mark a tap. Each value
 * equals its field name.
 */
package com.obrinia.singhasamran;

/**
 * Fields are grouped by screen: home and zones, shop detail and check-in, photo capture and
 * editing, coupon, profile, friends, privilege and rules.
 */
public class google_anlytic {
	public static String Page_Home = "Page_Home";
	public static String	Click_SelectNearbyZone = "Click_SelectNearbyZone";
	public static String	Click_SelectZone  = "Click_SelectZone";
	public static String	Click_MainMenu_Home  = "Click_MainMenu_Home";

	public static String	Page_Shop_Detail  = "Page_Shop_Detail";
	public static String	Click_Shop_Detail_Checkin  = "Click_Shop_Detail_Checkin";

	/**
	 * Photo source choices offered on the check-in page.
	 */
	public static String	Page_Shop_Checkin  = "Page_Shop_Checkin";
	public static String	Click_Photo_TakePhoto  = "Click_Photo_TakePhoto";	
	public static String	Click_Photo_Library  = "Click_Photo_Library";	
	public static String	Click_Photo_Cancel  = "Click_Photo_Cancel";
	
	/**
	 * Two camera steps: the first rotates and flips the photo, the second applies a filter.
	 */
	public static String	Page_Camera_Process1  = "Page_Camera_Process1";
	public static String	Click_Photo_LRotate  = "Click_Photo_LRotate";
	public static String	Click_Photo_RRotate  = "Click_Photo_RRotate";
	public static String	Click_Photo_VFlip  = "Click_Photo_VFlip";
	public static String	Click_Photo_HFlip  = "Click_Photo_HFlip";
	
	public static String	Page_Camera_Process2  = "Page_Camera_Process2";
	public static String	Click_Photo_Filter  = "Click_Photo_Filter";
	
	public static String	Page_GetCoupon  = "Page_GetCoupon";

	
	/**
	 * Each Click_MainMenu_ name marks the main-menu tap that leads to the Page_ screen of its
	 * group.
	 */
	public static String	Page_MyProfile  = "Page_MyProfile";
	public static String	Click_MainMenu_Me  = "Click_MainMenu_Me";
	
	public static String	Page_Friends  = "Page_Friends";
	public static String	Click_MainMenu_Friends  = "Click_MainMenu_Friends";
	public static String	Click_Friends_Invite  = "Click_Friends_Invite";

	public static String	Page_Friends_Details  = "Page_Friends_Details";
	public static String	Click_Friends_InviteFriend  = "Click_Friends_InviteFriend";
	public static String	Click_Friends_GiveScore  = "Click_Friends_GiveScore";
	
	public static String	Page_Privilege  = "Page_Privilege";
	public static String	Click_MainMenu_Privilege  = "Click_MainMenu_Privilege";
	public static String	Click_Privilege_Banner  = "Click_Privilege_Banner";
	
	public static String	Page_Rules  = "Page_Rules";
	public static String	Click_MainMenu_Rules  = "Click_MainMenu_Rules";
	
	
	
	
}
