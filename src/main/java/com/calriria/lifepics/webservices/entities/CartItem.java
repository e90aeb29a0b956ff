/*
 * Holds one cart line: the product and quantity, its images and chosen attributes, and its unit
 * price and line subtotal.
 */
package com.calriria.lifepics.webservices.entities;

import java.math.BigDecimal;
import java.util.List;

public class CartItem {
    public int ID;
    public int ProductID;
    public String Description;
    public List<Image> Pics;
    public List<ProductAttribute> Attributes;
    public int Quantity;
    public BigDecimal Price;
    public BigDecimal SubTotal;
}
