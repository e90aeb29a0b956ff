package com.calriria.lifepics.order;

import android.support.v4.app.Fragment;

/**
 * Represents a base fragment for the Order workflow.
 */
public abstract class BaseOrderFragment extends Fragment {

    /***
     * Returns the OrderActivity OrderMode identifier associated with this fragment and its children.
     */
    public abstract int getOrderMode();

    /***
     * Return true if the order process can move on past this fragment. Return false if this
     * fragment needs to block order progress from occurring; stopping user advancement until the fragment
     * is ready.
     * @return Boolean true when order should advance; false when it should not.
     */
    public abstract boolean orderShouldAdvance();
}
