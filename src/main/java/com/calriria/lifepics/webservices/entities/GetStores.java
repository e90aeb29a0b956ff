/*
 * Wraps the store list returned by a service call, together with any Error the call reported.
 */
package com.calriria.lifepics.webservices.entities;

import com.calriria.lifepics.model.purchases.Store;

import java.util.ArrayList;

public class GetStores {
    public ArrayList<Store> Stores;

    public Error Error;
}
