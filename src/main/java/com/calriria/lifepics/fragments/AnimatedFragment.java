/*
 * Plain support-library Fragment subclass that adds no members.
 */
package com.calriria.lifepics.fragments;

import android.support.v4.app.Fragment;

public class AnimatedFragment extends Fragment 
{
}
