package com.ibm.isf.client;

import com.ibm.isf.client.resources.Constants;
import com.ibm.isf.client.resources.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ISFClient extends Plugin 
{

    /**
     * Also passed to Platform.getBundle when locating the registered servers resource, so it has
     * to match this bundle's symbolic name.
     */
    public static final String               PLUGIN_ID = "com.ibm.isf.client" ;

    /** Reference to the activator (me).
     */
    private static ISFClient passThroughPlugin;

    /**
     * The constructor
     */
    public ISFClient() 
    {
        // The instance is published here, before start runs, so getDefault returns it during
        // start; it returns null only before construction or after stop.
        super() ;
        // Set this here so we can have a static method (getDefault())
        // return the plugin.
        passThroughPlugin = this ;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start( BundleContext context ) throws Exception 
    {
        // setJ2EEOptions runs first, so a -D in J2EEOPTS for the registered servers property wins
        // over the bundled resource, because the later call never overwrites an existing property.
        super.start( context ) ;
        
        // If we are running in Eclipse, we'll need to use the setupEnv.sh
        // file to determine the proper java system properties.  If we
        // aren't running in eclipse, the setupEnv.sh file will have
        // loaded these already.
        setJ2EEOptions() ;
        
        // Set the registered servers property to the local file
        setSystemPropertyFromResource( Constants.REGISTERED_SERVERS_PROPERTY,
                                       Constants.REGISTERED_SERVERS_RESOURCE,
                                       PLUGIN_ID ) ;
    }

    /** 
     * When running in Eclipse, we'll need to use the proper properties
     * from the setupEnv.sh file to configure the proper system properties.
     */
    private void setJ2EEOptions()
    {
        // Get the installation location
        Location installLoc = Platform.getInstallLocation() ;
        // Every failure in this method only logs a warning and returns; start still completes, and
        // no properties from setupEnv.sh are set.
        if ( installLoc == null )
        {
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                              Strings.ERROR_CANNOT_FIND_INSTALLATION.getText(),
                              null ) ) ;
            return ;
        }
        
        // If we have the installation, decode the path to the installation
        // directory
        String installDir = null ;
        try
        {
            // The URL path is percent-encoded, so for example "%20" has to become a space before
            // the path is used as a file path.
            installDir = URLDecoder.decode( installLoc.getURL().getPath(),
                                            "UTF-8" ) ;
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                             Strings.ERROR_CANNOT_FIND_FEATURE_PATH.getText(
                                 new Object[] { installLoc.getURL().toString(),
                                                e.getMessage() } ),
                                          e ) ) ;
            return ;
        }
        
        // Load up the link file to access the feature path from
        Properties props  = new Properties() ;
        // No separator is inserted here; the install path and the relative path are joined exactly
        // as they are.
        String     linkPath = installDir + Constants.ISF_CLIENT_FEATURE_RELATIVE_PATH ;
        try
        {
            loadProperties( props, linkPath ) ;
        }
        catch (IOException ioe)
        {
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                              Strings.ERROR_CANNOT_FIND_FEATURE_PATH.getText(
                                  new Object[] { linkPath, ioe.getMessage() } ),
                                   ioe ) ) ;
            return ;
        }
        
        // Pull the path from the properties
        String featurePath = props.getProperty( Constants.ISF_CLIENT_FEATURE_PATH_PROPERTY ) ;
        // An empty value is treated the same as a missing one.
        if ( featurePath == null || featurePath.length() <= 0 )
        {
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                              Strings.ERROR_CANNOT_FIND_FEATURE_PATH_PROP.getText(
                                  new Object[] { linkPath, 
                                                 Constants.ISF_CLIENT_FEATURE_PATH_PROPERTY } ),
                                   null ) ) ;
            return ;
        }

        // Build up path to setupEnv.sh
        String setupEnvPath =   featurePath 
                              + File.separator
                              + Constants.SETUPENV_RELATIVE_PATH ;
        
        // Open up the file and load it.
        try
        {
            // Loads into the same Properties as the link file, so a setupEnv.sh key replaces a
            // link-file key of the same name, and a J2EEOPTS key in the link file is still used if
            // setupEnv.sh lacks one.
            loadProperties( props, setupEnvPath ) ;
        }
        catch (IOException ioe)
        {
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                                 Strings.ERROR_CANNOT_LOAD_ENV.getText(
                                 new Object[] { setupEnvPath, ioe.getMessage() }),
                                 ioe ) ) ;
            return ;
        }
        
        // Pull out the J2EEOPTS property and set our own environment
        String opts = props.getProperty( Constants.J2EEOPTS_PROPERTY ) ;
        // setupEnvPath is used only in log messages.
        setJ2EEOptions( opts, setupEnvPath ) ;
    }
    
    /**
     * Set up all of the environment from the J2EE opts properties.
     */
    protected void setJ2EEOptions( String opts, String setupEnvPath )
    {
        // Nothing is set when the option string is null or empty.
        if ( opts == null || opts.length() <= 0 )
        {
            getLog().log( new Status( Status.WARNING, PLUGIN_ID, 0,
                           Strings.ERROR_CANNOT_LOAD_J2EE_PROPS.getText(
                                 new Object[] { Constants.J2EEOPTS_PROPERTY,
                                                setupEnvPath } ),
                                 null ) ) ;
            return ;
        }
        
        getLog().log( new Status( Status.INFO, PLUGIN_ID, 0,
                         Strings.INFO_SET_SYSTEM_PROPS.getText(
                                new Object[] { Constants.J2EEOPTS_PROPERTY,
                                               setupEnvPath } ),
                                null ) ) ;
        
        // Treat the J2EEOPTS property as a list of system properties.
        // Go through each system property and set it in our own
        // environment if it wasn't already set.
        opts = " "+ opts.trim() ;
        // The space prepended above lets an option at the very start match " -D". Each list entry
        // is the index of the space before an option; text before the first " -D" is ignored.
        int endOpt = 0 ;
        int len    = opts.length() ;
        ArrayList list = new ArrayList() ;
        while ( endOpt >= 0 )
        {
            // The search resumes just past the previous " -D"; indexOf returning -1 ends the loop.
            endOpt = opts.indexOf( " -D", endOpt ) ;
            if ( endOpt >= 0 )
            {
                endOpt += 3 ;
                // A " -D" followed by whitespace or the end of the string starts no option; its
                // text stays part of the previous option's value.
                if ( endOpt < len && !Character.isWhitespace( opts.charAt( endOpt ) ) )
                {
                    // There is an opt at endOpt-3, so put it at the top
                    list.add( new Integer( endOpt-3 ) ) ;
                }
            }
        }
        // This sentinel marks where the last option ends. Example: "-Da=1 -Db" becomes " -Da=1
        // -Db", with len 10 and list [0, 6, 10], giving "a=1" and "b".
        list.add( new Integer( len ) ) ;
        
        // Cancel out the last one because it points at the end of the string.
        for ( int i=0 ; i<list.size()-1 ; i++ )
        {
            Integer iStart = (Integer)list.get( i ) ;
            Integer iEnd   = (Integer)list.get( i+1 ) ;
            String opt = opts.substring( iStart.intValue()+3,
                                         iEnd.intValue() ).trim() ;
            
            // Parse out system parameters
            if ( opt != null && opt.length() > 0 )
            {
                String name  = opt ;
                String value = "" ;
                // The split is at the first '=', so the value may itself hold '='; with no '=' the
                // value is empty. Everything up to the next " -D" belongs to the value, including
                // spaces and flags such as -X.
                int me = opt.indexOf( '=' ) ;
                if ( me >= 0 )
                {
                    name  = opt.substring( 0, me ).trim() ;
                    value = opt.substring( me + 1 ).trim() ;
                }
                // An existing property is never overwritten, so for a name repeated in J2EEOPTS
                // the first occurrence wins.
                setSystemProperty( name, value ) ;
            }
        }
    }
    
    /**
     * If there isn't a system property "property", then use the given 
     * resource name from the given plugin instance to set the property.
     * This will, for instance, set the registered servers property from
     * a local file instead of having to force the client to set a property.
     * 
     * @param property      The system property
     * @param resourceName  The name of the resource
     * @param pluginID      The ID of the plugin to retrieve the resource from
     */
    private void setSystemPropertyFromResource( String property, 
                                                String resourceName,
                                                String pluginID )
    {
        // If the property isn't null, then return (don't overwrite the
        // property if it was explicitely set).
        // Note: It would have been nice if System.getProperty had a default
        // parameter so we could tell if the property was actually explicitely
        // set to the value being used for the default.  Alas, that is not
        // the case :(
        if ( System.getProperty( property ) != null )
        {
            return ;
        }
        
        try
        {
            // Get the plugin that has the resource, then change the resource
            // to a file URL so ISF can handle it.
            Bundle plugin = Platform.getBundle( pluginID ) ;
            URL resource  = FileLocator.find( plugin, new Path( resourceName ), null ) ;
            // Turns the bundle URL into a file: URL, which is what gets stored in the property.
            resource      = FileLocator.toFileURL( resource ) ;
            
            // Set the system property to the resource's file URL.
            System.setProperty( property, resource.toString() ) ;
        }
        catch ( Exception e )
        {
            // Any failure leaves the property unset and is only printed to standard error; start
            // still succeeds.
            e.printStackTrace() ;
        }
    }
    
    /**
     * Loads the given file into props and closes the stream afterwards.
     */
    private void loadProperties( Properties props, String path ) throws IOException
    {
        FileInputStream in = new FileInputStream( path ) ;
        try
        {
            props.load( in ) ;
        }
        finally
        {
            in.close() ;
        }
    }
    
    /**
     * Sets the property only when it is absent; an empty value is stored as "".
     */
    private void setSystemProperty( String name, String value )
    {
        // If the system doesn't have the property set, get the value from
        // The setupEnv.sh file and set it for the ISF client.
        if ( System.getProperty( name ) == null )
        {
            getLog().log( new Status( Status.INFO, PLUGIN_ID, 0,
                              Strings.INFO_SET_SYSTEM_PROP.getText(
                                  new Object[] { name, value } ),
                                  null ) ) ;
            System.setProperty( name, value ) ;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception 
    {
        // Cleared before super.stop, so getDefault returns null once the plug-in is stopping.
        passThroughPlugin = null ;
        super.stop(context);
    }

    /** 
     * Returns the shared instance.
     * 
     * @return  the shared instance
     */
    public static ISFClient getDefault() 
    {
        return passThroughPlugin ;
    }
    
    /** 
     * Entry point for headless clients; calling it loads this class.
     */
    public static void initialize()
    {
    }
}
