/*
 * Wraps the product list returned by a service call, together with any Error the call reported.
 */
package com.calriria.lifepics.webservices.entities;

import com.calriria.lifepics.model.purchases.Product;

import java.util.ArrayList;

public class GetProducts {
    public ArrayList<Product> Products;

    public Error Error;
}
