/*
 * Declares an empty class with no fields and no methods.
 */
package com.calriria.lifepics.webservices.data;

public class CartObject {
}
