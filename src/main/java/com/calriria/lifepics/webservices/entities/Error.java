/*
 * Describes a failure reported by a service as a numeric code, a description and a message, with
 * an optional Volley error attached; toString shows only the code and the description.
 */
package com.calriria.lifepics.webservices.entities;

import com.android.volley.VolleyError;

public class Error {
    public int mCode;
    public String mDescription;
    public String mMessage;
    public VolleyError mVolleyError;

    public Error() {}

    public Error(int code) {
        this.mCode = code;
    }

    public Error(int code, String description, String message) {
        this.mCode = code;
        this.mDescription = description;
        this.mMessage = message;
    }

    public String toString() {
        return "Error code [" + mCode + "] " + mDescription;
    }
}
