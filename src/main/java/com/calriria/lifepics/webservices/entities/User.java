/*
 * Holds a user's ID and first name, any error text, and the Merchant linked to that user.
 */
package com.calriria.lifepics.webservices.entities;

public class User {
    public String UserID;
    public String FirstName;
    public String ErrorInfo;

    public Merchant Merchant;
}
