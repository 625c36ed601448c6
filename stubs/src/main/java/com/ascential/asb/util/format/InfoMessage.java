/* Stand-in for the outside message-format library: only the members this project calls. */
package com.ascential.asb.util.format;

import java.text.MessageFormat;

/** An information text of a resource bundle, filled in by java.text.MessageFormat. */
public class InfoMessage
{
    private final String pattern;

    InfoMessage(String pattern)
    {
        this.pattern = pattern;
    }

    public String getText(Object[] args)
    {
        return MessageFormat.format(pattern, args);
    }
}
