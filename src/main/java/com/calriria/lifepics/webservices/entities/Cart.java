/*
 * Holds a cart as parsed from a service response: its items, its money totals, and an Error when
 * the response reports one.
 */
package com.calriria.lifepics.webservices.entities;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Cart {
    public String Id;
    public ArrayList<CartItem> CartItems;
    public BigDecimal SubTotal;
    public BigDecimal Tax;
    public BigDecimal Discount;
    public BigDecimal MinimumOrderFee;
    public BigDecimal Total;

    public Error Error;
}
