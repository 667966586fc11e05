/*
 * Unchecked exception for an SVG parsing failure, carrying a message, an underlying cause, or
 * both.
 */
package com.elrebex.design.exception;

public class SVGParseException extends RuntimeException{
    public SVGParseException( String message ) {
        super( message );
    }

    public SVGParseException( String message, Throwable cause ) {
        super( message, cause );
    }

    public SVGParseException( Throwable cause ) {
        super( cause );
    }
}
