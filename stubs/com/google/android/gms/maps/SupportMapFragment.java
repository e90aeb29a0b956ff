// Stands in for Google Maps' SupportMapFragment, which needs Google Play services on a device: a
// plain fragment whose view is an empty FrameLayout for the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(new FrameLayout(inflater.getContext()));
		return map.view;
	}

	/** Null until the fragment has its view, like a map that is not ready yet. */
	public GoogleMap getMap() {
		return map;
	}
}
