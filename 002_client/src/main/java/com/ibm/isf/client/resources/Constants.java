/*
 * Loads configuration values from the "ConstantData" resource bundle once, at class load, into
 * public static strings that ISFClient uses to set the registered-servers property and to find the
 * feature link file, setupEnv.sh and its J2EE options property.
 */
package com.ibm.isf.client.resources;

import com.ascential.asb.util.format.ResourceAccessor;

import java.io.File;

public class Constants extends ResourceAccessor 
{
    // Get the escaped string for the file separator just in case this is
    // Windows.
    private static final String ESC_FILE_SEP =    "\\".equals( File.separator ) 
                                                ? "\\\\" : File.separator ;
    
    /**
     * Declared before the constants below because static fields initialize in textual order; if it
     * came later, BUNDLE would still be null when they call getValue.
     */
    private static final Constants BUNDLE = new Constants( "ConstantData" ) ;
    
    public static final String REGISTERED_SERVERS_PROPERTY = 
        BUNDLE.getValue( "registered.servers.property" ) ;
    public static final String REGISTERED_SERVERS_RESOURCE = 
        BUNDLE.getValue( "registered.servers.resource" ) ;
    
    // ISF Client feature related constants
    public static final String ISF_CLIENT_FEATURE_RELATIVE_PATH = 
        BUNDLE.getValue( "isf.client.feature.relativePath" )
              .replaceAll( "@/@", ESC_FILE_SEP ) ;
    public static final String ISF_CLIENT_FEATURE_PATH_PROPERTY =
        BUNDLE.getValue( "isf.client.feature.pathProperty" ) ;
    public static final String SETUPENV_RELATIVE_PATH =
        BUNDLE.getValue( "setupEnv.relativePath" )
              .replaceAll( "@/@", ESC_FILE_SEP ) ;
    public static final String J2EEOPTS_PROPERTY =
        BUNDLE.getValue( "j2eeOpts.property" ) ;
    
    public Constants(String bundleName) 
    {
        super(bundleName);
    }
}
