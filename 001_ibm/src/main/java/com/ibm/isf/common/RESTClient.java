package com.ibm.isf.common;

import com.yantra.yfc.ui.backend.util.APIManager;

/**
 * Utility class to interact with ISF REST api's
 */
public class RESTClient {
	
	/**
	 * Method to get the REST end point configured in properties
	 */
	public static String getRESTendPoint(String endpoint){
		String endPointURL = "";
		if("SIM".equals(endpoint))
			endPointURL = APIManager.getInstance().getProperty("isf.sim.endpoint");
		return endPointURL;
	}
}
