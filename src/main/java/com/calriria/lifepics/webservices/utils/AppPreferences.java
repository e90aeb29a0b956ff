/*
 * Stores session, merchant, user profile, address and account values in the app's default
 * SharedPreferences, one string key per value. Each setter writes through one shared editor and
 * commits at once, and each getter reads straight from the preferences. Address lists and account
 * info are kept as JSON text, built by UserAddressInfo.toJson and AccountInfo.toJsonString and
 * parsed back on read. Parse failures turn into an empty list or null. All instances share one
 * backing file, because it is looked up from the application context.
 */
package com.calriria.lifepics.webservices.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    private Context mApplicationContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    public AppPreferences(Context context) {
        // Keeps the application context rather than the caller's, so holding this object does not
        // keep an Activity alive.
        mApplicationContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // One editor is created here and reused by every setter, and each put is followed by
        // commit, so no edit stays pending between calls.
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public String getDeveloperKey() {
        // An unset key reads as an empty string, not null.
        return mSharedPreferences.getString("DeveloperKey","");
    }

    public void setDeveloperKey(String key) {
        mSharedPreferencesEditor.putString("DeveloperKey", key);
        // commit writes on the calling thread before it returns, so the next getter sees the new
        // value.
        mSharedPreferencesEditor.commit();
    }

    public String getMerchantID() {
        return mSharedPreferences.getString("MerchantID", "");
    }

    public void setMerchantID(String id) {
        mSharedPreferencesEditor.putString("MerchantID", id);
        mSharedPreferencesEditor.commit();
    }

    public String getMerchantGroupKey() {
        return mSharedPreferences.getString("MerchantGroupKey", "");
    }

    public void setMerchantGroupKey(String id) {
        mSharedPreferencesEditor.putString("MerchantGroupKey", id);
        mSharedPreferencesEditor.commit();
    }
    public String getSessionID() {
        return mSharedPreferences.getString("SessionID", "");
    }

    public void setSessionID(String sessionID) {
        mSharedPreferencesEditor.putString("SessionID", sessionID);
        mSharedPreferencesEditor.commit();
    }

    public String getUserID() {
        // Unlike the other string getters, an unset user ID reads as null, so callers can tell
        // that no user was saved.
        return mSharedPreferences.getString("UserID", null);
    }

    public void setUserID(String userID) {
        mSharedPreferencesEditor.putString("UserID", userID);
        mSharedPreferencesEditor.commit();
    }

    public String getFirstName(){return mSharedPreferences.getString("FirstName","");}

    public void setFirstName(String value) {
        mSharedPreferencesEditor.putString("FirstName", value);
        mSharedPreferencesEditor.commit();
    }

    public String getLastName(){return mSharedPreferences.getString("LastName","");}

    public void setLastName(String value) {
        mSharedPreferencesEditor.putString("LastName", value);
        mSharedPreferencesEditor.commit();
    }

    public String getPhone(){return mSharedPreferences.getString("Phone","");}

    public void setPhone(String value) {
        mSharedPreferencesEditor.putString("Phone", value);
        mSharedPreferencesEditor.commit();
    }

    public void setEmail(String value){
        mSharedPreferencesEditor.putString("Email",value);
        mSharedPreferencesEditor.commit();
    }
    public String getEmail(){return  mSharedPreferences.getString("Email","");
    }
    public void setAddresses(List<UserAddressInfo> addresses) {
        JSONArray array = new JSONArray();
        // An address whose toJson throws is dropped and the rest are still saved, so three
        // addresses with one failure store a two-element array. An empty list stores an empty JSON
        // array.
        for (UserAddressInfo address : addresses) {
            try {
                JSONObject jo = address.toJson();
                array.put(jo);
            }
            catch (JSONException jsone) {
            }
        }
        // Replaces the whole stored list rather than appending to it.
        mSharedPreferencesEditor.putString("Addresses", array.toString());
        mSharedPreferencesEditor.commit();
    }

    public List<UserAddressInfo> getAddresses() {
        // A null default marks "never saved", which, like a parse failure, yields an empty list
        // rather than null.
        String s = mSharedPreferences.getString("Addresses",null);
        List<UserAddressInfo> results = new ArrayList<>();

        if (s != null) {
            try {
                results = UserAddressInfo.parseList(s);
            }
            catch (JSONException je) {
                // On malformed JSON, results stays the empty list from above; the error is logged
                // only in debug builds.
                if (MainApplication.isDebug()) Log.e("LP", "Could not parse user address", je);
            }
        }

        return results;
    }

    public void setAccountInfo(AccountInfo accountInfo){
        mSharedPreferencesEditor.putString("AccountInfo", accountInfo.toJsonString());
        mSharedPreferencesEditor.commit();
    }

    public AccountInfo getAccountInfo(){
        String s = mSharedPreferences.getString("AccountInfo",null);
        if(s != null){
            try{
                // Returns null both when nothing was saved and when the stored text fails to
                // parse; unlike getAddresses, this error is logged in every build.
                return AccountInfo.parse(s);
            }
            catch(JSONException je){
                Log.e("LP","Exception",je);
            }
        }
        return null;
    }

    public String getPartnerSourceID(){return mSharedPreferences.getString("PartnerSourceID","");}

    public void setPartnerSourceID(String value){
        mSharedPreferencesEditor.putString("PartnerSourceID",value);
        mSharedPreferencesEditor.commit();
    }
}
