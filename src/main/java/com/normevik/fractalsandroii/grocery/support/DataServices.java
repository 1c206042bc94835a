/*
 * Declares an empty public class with no fields or methods.
 */
package com.normevik.fractalsandroii.grocery.support;

public class DataServices {
}
