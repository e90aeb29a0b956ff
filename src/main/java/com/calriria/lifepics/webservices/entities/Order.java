/*
 * Carries an order ID returned by a service, or the Error the service reported.
 */
package com.calriria.lifepics.webservices.entities;

public class Order {
    public String OrderID;

    public Error Error;

}
