/*
 * Supplies a new ContactInfoFragment through the getSingleFragment hook of
 * BaseSingleFragmentActivity and adds nothing else.
 */
package com.calriria.lifepics.activities;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.fragments.ContactInfoFragment;

public class ContactInfoActivity extends BaseSingleFragmentActivity {


    @Override
    protected Fragment getSingleFragment() {
        return ContactInfoFragment.createFragment();
    }

}
