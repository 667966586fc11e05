/*
 * Unchecked exception for SVG parsing failures; its three constructors only pass a message, a
 * cause, or both to RuntimeException.
 */
package com.elrebex.base.exception;

public class SVGParseException extends RuntimeException
{
    public SVGParseException(String detailMessage)
    {
        super(detailMessage);
    }

    public SVGParseException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public SVGParseException(Throwable throwable)
    {
        super(throwable);
    }
}
