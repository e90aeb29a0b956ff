/*
 * Lists the configured image sources as rows with an icon, a name and a logout link. Tapping a row
 * starts image selection on an authenticated source, or authenticates first and starts selection
 * only when that succeeds. Logout asks for a yes/no confirmation, then logs the source out and
 * refreshes the list. Row clicks cast the held activity to OrderActivity, so the activity passed
 * in must be one.
 */
package com.calriria.lifepics.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriria.lifepics.adapters.EnhancedArrayAdapter;
import com.calriria.lifepics.listeners.ImageSourceAuthenticationListener;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PhotoSourcesAdapter extends EnhancedArrayAdapter<ImageSource> {


    private LayoutInflater mInflater;
    /**
     * Used only by the row click handlers, which cast it to OrderActivity.
     */
    private Activity mActivity;

    public PhotoSourcesAdapter(Context context, Activity activity, List<ImageSource> imageSources) {
        super(context, 0, imageSources);
        mInflater = LayoutInflater.from(context);
        mActivity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null ) {
            convertView = mInflater.inflate(ResourceUtils.getLayout(getContext(), "lp_list_item_photo_source"), null);
        }

        // Final so the click listeners created below can capture it.
        final ImageSource imageSource = getItem(position);
        final ImageView iconImageView = (ImageView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_img_icon"));
        TextView titleTextView = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_title"));
        TextView logoutTextView = (TextView) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_txt_logout"));
        RelativeLayout listItem = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(getContext(), "lp_list_item"));

        iconImageView.setImageDrawable(imageSource.getIcon(getContext()));
        titleTextView.setText(imageSource.getName(getContext()));

        if(!imageSource.isCanLogout()){
            logoutTextView.setVisibility(View.GONE);
        }

        // Both listeners are set again on every bind, so a recycled row always acts on the source
        // now at its position.
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ResourceUtils.getFullString(getContext(), "lp_photo_source_logout_confirm_title", null);
                // The confirm message is a format string filled with the source's display name.
                String message = getContext().getString(ResourceUtils.getString(getContext(), "lp_photo_source_logout_confirm_message"), imageSource.getName(getContext()));

                AlertUtils.showYesNoAlert(getContext(), title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the other answer leaves the source logged
                        // in.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            imageSource.logOut();
                            // Both notifications make the list rebind its rows, so the logout
                            // link's visibility reflects the source's new state.
                            notifyDataSetInvalidated();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        listItem.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Looks the source up again by the captured position when the click happens; this
               // local shadows the outer one.
               final ImageSource imageSource = getItem(position);

               // A source that is neither authenticated nor authenticatable ignores the tap.
               if(imageSource.isAuthenticated()) {
                   imageSource.startImageSelection((OrderActivity)mActivity);
               } else if(imageSource.isAuthenticatable()) {
                   imageSource.authenticate((OrderActivity)mActivity, new ImageSourceAuthenticationListener() {
                       @Override
                       public void hasAuthentication(boolean isAuthenticated) {
                           // A failed authentication leaves the user on the source list.
                           if(isAuthenticated) {
                               imageSource.startImageSelection((OrderActivity)mActivity);
                           }
                       }
                   });
               }
           }
        });

        // Sets the link's final visibility on every bind: visible only when the source supports
        // logout and can log out now, otherwise INVISIBLE, which keeps its space in the row
        // layout.
        if(imageSource.isCanLogout()) {
            logoutTextView.setVisibility(imageSource.isAbleToLogOut() ? View.VISIBLE : View.INVISIBLE);
        } else {
            logoutTextView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
