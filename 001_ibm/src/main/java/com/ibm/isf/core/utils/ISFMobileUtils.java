package com.ibm.isf.core.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Simple utility that retrieves and returns the device type of the incoming request.
 * <p>
 * A call to the <b>getDeviceType()</b> utility causes the <b>User-Agent</b> request 
 * header string to be inspected. Based on the device platform, one of the following 
 * static devices types is returned:
 * <ul>
 * <li>HANDHELD</li>
 * <li>TABLET</li>
 * <li>PC</li>
 * </ul>
 */
public class ISFMobileUtils {
		
	public static final String HANDHELD = "HANDHELD";
	public static final String TABLET = "TABLET";
	public static final String PC = "PC";
	
	/**
	 * Returns a device character constant from the following: HANDHELD, TABLET, or PC.
	 * 
	 * The device character is returned based on inspection of the <b>User-Agent</b> request header 
	 * for the characters pertinent to that device and platform type
	 * 
	 * @param request - incoming HTTP request that has the User-Agent string.
	 */
    public static String getDeviceType(HttpServletRequest request)
    {
        // The tablet check must run first: an Android tablet also matches the handheld markers, so
        // checking handheld first would report it as HANDHELD.
        if(isTabletDevice(request))
            return TABLET;

        if(isHandheldDevice(request))
            return HANDHELD;

        return PC;
    }

    /** Determine if the request was sent from a phone device.
	 * 
	 * The user agent string is retrieved from the request and matched against a list of
	 * mobile platform markers. A missing User-Agent header is treated as an empty string.
	 * 
     * @param request
     */
    public static boolean isHandheldDevice(HttpServletRequest request){
        String userAgent = request.getHeader("User-Agent");
        // Lowercasing makes the marker match case-insensitive. A missing header becomes "", which
        // matches no marker.
        userAgent = userAgent == null ? "" : userAgent.toLowerCase();

        if(userAgent.contains("android") || userAgent.contains("webos") || userAgent.contains("iphone") || userAgent.contains("ipod") || userAgent.contains("blackberry") || userAgent.contains("windows phone") || userAgent.contains("opera mini")  || userAgent.contains("iemobile"))
        {
            // if any of the above of the attributes, return true
            return true;
        }
        
        return false;
    }

    /** Determine if the request was made from a tablet device
	 * 
	 * A request counts as a tablet if it matches a handheld platform but does not
	 * contain "mobile" in its user agent, or if the user agent identifies an iPad.
	 * 
	 * @param request
     */
    public static boolean isTabletDevice(HttpServletRequest request){
        String userAgent = request.getHeader("User-Agent");
        userAgent = userAgent == null ? "" : userAgent.toLowerCase();

        // An iPad counts even though it matches no handheld marker. Example: "android ... mobile"
        // is handheld only, while "android" without "mobile" is a tablet.
        if((isHandheldDevice(request) && !userAgent.contains("mobile")) || userAgent.contains("ipad"))
        {
            return true;
        }

        return false;
    }
    
    /** Determine if the request could be a fallback to a PC.
	 * 
	 * This is a derived check. Whether the request is not from a tablet or a phone,
	 * where, if the request does not represent itself in either of those, then it may be 
	 * from a browser on a PC 
	 * 
	 * @param request
	 */
    public static boolean isPCDevice(HttpServletRequest request) {
    	// True only when neither check matches, which is the same case in which getDeviceType
    	// returns PC.
    	return ( isHandheldDevice(request) || isTabletDevice(request) ) ? false : true;
    }

}
