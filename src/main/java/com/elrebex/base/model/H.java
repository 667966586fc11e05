/*
 * Declares an empty public class with no fields or methods.
 */
package com.elrebex.base.model;

public class H {
}
