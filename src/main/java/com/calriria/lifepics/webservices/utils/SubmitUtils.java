/*
 * Declares a utility class with no fields or methods.
 */
package com.calriria.lifepics.webservices.utils;

public class SubmitUtils {
}
