/*
 * Loads message templates from the "StringData" resource bundle at class load, as error and info
 * message objects that ISFClient fills with arguments through getText when it logs status.
 */
package com.ibm.isf.client.resources;

import com.ascential.asb.util.format.ErrorMessage;
import com.ascential.asb.util.format.InfoMessage;
import com.ascential.asb.util.format.ResourceAccessor;

public class Strings extends ResourceAccessor 
{
    /**
     * Must stay above the message fields, since static initializers run in order and each one
     * reads BUNDLE.
     */
    private static final Strings BUNDLE = new Strings( "StringData" ) ;
    
    // Errors
    public static final ErrorMessage ERROR_CANNOT_FIND_INSTALLATION =
        BUNDLE.getError( "error.cannotFindInstallation" ) ;
    public static final ErrorMessage ERROR_CANNOT_FIND_FEATURE_PATH = 
        BUNDLE.getError( "error.cannotFindFeaturePath" ) ;
    public static final ErrorMessage ERROR_CANNOT_FIND_FEATURE_PATH_PROP =
        BUNDLE.getError( "error.cannotFindFeaturePathProperty" ) ;
    public static final ErrorMessage ERROR_CANNOT_LOAD_ENV =
        BUNDLE.getError( "error.cannotLoadEnv" ) ;
    public static final ErrorMessage ERROR_CANNOT_LOAD_J2EE_PROPS =
        BUNDLE.getError( "error.cannotLoadJ2EEProps" ) ;
    
    // Info messages
    public static final InfoMessage INFO_SET_SYSTEM_PROPS = 
        BUNDLE.getInfo( "info.setSystemProperties" ) ;
    /**
     * ISFClient logs this once per property it actually sets, while the plural message above is
     * logged once per options string.
     */
    public static final InfoMessage INFO_SET_SYSTEM_PROP = 
        BUNDLE.getInfo( "info.setSystemProperty" ) ;
    
    public Strings(String bundleName) 
    {
        super(bundleName);
    }
}
