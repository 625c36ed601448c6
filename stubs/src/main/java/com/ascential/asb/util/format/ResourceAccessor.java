/* Stand-in for the outside message-format library: only the members this project calls. */
package com.ascential.asb.util.format;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads a resource bundle for a subclass: first "subclass package + '.' + bundleName", then the
 * bare bundleName. Bundles load through the subclass's class loader, so in OSGi they come from
 * the subclass's bundle.
 */
public class ResourceAccessor
{
    private final ResourceBundle bundle;

    public ResourceAccessor(String bundleName)
    {
        ClassLoader loader = getClass().getClassLoader();
        ResourceBundle found;
        try
        {
            found = ResourceBundle.getBundle(getClass().getPackageName() + "." + bundleName,
                                             java.util.Locale.getDefault(), loader);
        }
        catch (MissingResourceException e)
        {
            found = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
        }
        bundle = found;
    }

    /** The text of key; a missing key throws MissingResourceException. */
    public String getValue(String key)
    {
        return bundle.getString(key);
    }

    public ErrorMessage getError(String key)
    {
        return new ErrorMessage(getValue(key));
    }

    public InfoMessage getInfo(String key)
    {
        return new InfoMessage(getValue(key));
    }
}
