/*
 * Feeds a ListView with one row per saved shipping address: the full name, the first address line,
 * and a line with city, state and postal code. Rows come from a layout looked up by name at run
 * time, and a view the list hands back is reused rather than inflated again. Tapping a row's
 * address block passes that row's address to the owning fragment, which forwards it to its
 * activity.
 */
package com.calriria.lifepics.shipping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.util.List;

public class ShippingAddressesAdapter extends BaseAdapter {
    private Context context;
    private List<UserAddressInfo> addresses;
    private LayoutInflater inflater;
    private ShippingAddressesFragment fragment;

    public ShippingAddressesAdapter(Context context, ShippingAddressesFragment fragment, List<UserAddressInfo> addresses) {
        // The inflater comes from the fragment's activity, so the fragment must already be
        // attached when the adapter is built; the fragment builds it in onResume.
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.context = context;
        this.addresses = addresses;
        this.fragment = fragment;
    }

    public int getCount() {
        // A null list counts as empty, so the list shows its empty view instead of failing.
        if (addresses == null){
            return 0;
        }
        return addresses.size();
    }

    public Object getItem(int position) {
        if (addresses == null || position > addresses.size()-1)
            return null;
        return addresses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view; a reused row keeps its
            // children, which are filled again below.
            convertView = inflater.inflate(ResourceUtils.getLayout(context, "lp_list_item_shipping_address"), null);
        }

        final UserAddressInfo address = addresses.get(position);

        LinearLayout addressHolder = (LinearLayout) convertView.findViewById(ResourceUtils.getId(fragment.getActivity(), "lp_address_holder"));

        TextView name = (TextView) convertView.findViewById(ResourceUtils.getId(fragment.getActivity(), "lp_name"));
        StringBuilder namesb = new StringBuilder(address.getFirstName());
        namesb.append(" ");
        namesb.append(address.getLastName());
        name.setText (namesb.toString());

        TextView address1 = (TextView) convertView.findViewById(ResourceUtils.getId(fragment.getActivity(), "lp_address"));
        address1.setText(address.getAddress1());

        TextView address2 = (TextView) convertView.findViewById(ResourceUtils.getId(fragment.getActivity(), "lp_address2"));
        StringBuilder address2sb = new StringBuilder(address.getCity());
        address2sb.append(", ");
        address2sb.append(address.getState());
        address2sb.append("  ");
        address2sb.append(address.getPostalCode());
        address2.setText(address2sb.toString());

        // The listener is set again on every bind and replaces the one a reused row carried, so a
        // tap reports the address that row shows now.
        addressHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fragment.addressSelected(address);
            }

        });

        return convertView;
    }
}
