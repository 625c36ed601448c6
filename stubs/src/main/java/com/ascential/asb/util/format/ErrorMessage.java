/* Stand-in for the outside message-format library: only the members this project calls. */
package com.ascential.asb.util.format;

import java.text.MessageFormat;

/** An error text of a resource bundle, filled in by java.text.MessageFormat. */
public class ErrorMessage
{
    private final String pattern;

    ErrorMessage(String pattern)
    {
        this.pattern = pattern;
    }

    public String getText()
    {
        return getText(new Object[0]);
    }

    public String getText(Object[] args)
    {
        return MessageFormat.format(pattern, args);
    }
}
