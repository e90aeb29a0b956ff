/*
 * Shows the items of the ShoppingCart singleton as inflated rows, or an empty-cart message when
 * there are none, and wires the screen's navigation buttons. onCreateView finds its views by
 * resource name, then assembleCartItems fills the rows, then configureView attaches the button
 * listeners. Continue shopping resets the cart through clearForContinuedShopping and opens
 * OrderActivity. Both the pick-up and photofinisher buttons open PickupLocationsActivity. Each
 * row's edit button moves that item out of the cart into the pending items and closes the
 * activity.
 */
package com.calriria.lifepics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.lifepics.activities.OrderActivity;
import com.calriria.lifepics.activities.PickupLocationsActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment {
	
	private Button mContinueShoppingButton;
	private Button mPickUpButton;
	private Button mPhotofinishersButton;
	private TextView mEmptyCartTextView;
	
	private ViewGroup mCartItemsLayout;
	
	private List<CartItem> mCartItems;
	
	public static CartFragment createFragment() {
		
		return new CartFragment();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Layouts and ids are looked up by string name through ResourceUtils, so these names must
		// match the resource files exactly.
		View v= inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_cart"), null);
		
		mCartItemsLayout = (ViewGroup) v.findViewById(ResourceUtils.getId(getActivity(), "lp_layout_cart_items"));
		mContinueShoppingButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_continue_shopping"));
		mPickUpButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_pick_up"));
		mPhotofinishersButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_find_photofinishers"));
		mEmptyCartTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_cart_empty"));
		
		// Must run after the lookups above, because it writes into mCartItemsLayout and
		// mEmptyCartTextView.
		assembleCartItems();
		
		configureView(v);
		
		ShoppingCart.getInstance().getCart().getCartItems();
		
		return v;
		
	}

	private void configureView(final View v) {
		
		mContinueShoppingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//Clear cart
				ShoppingCart.getInstance().clearForContinuedShopping();
				
				//Send the user back to their order
				
		        Intent i = new Intent(getActivity(), OrderActivity.class);
		        
				// With CLEAR_TOP, if OrderActivity is already in the back stack, the activities
				// above it, this cart included, are finished rather than a new order screen being
				// stacked on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        startActivity(i);
				
			}
			
		});
		
		mPickUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
		        // Started without extras, so the pickup screen gets no cart details from here.
		        Intent i = new Intent(getActivity(), PickupLocationsActivity.class);
		        
		        startActivity(i);
				
			}
			
		});
		
		// Opens the same screen as the pick-up button, and no extra tells the two apart.
		mPhotofinishersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
		        Intent i = new Intent(getActivity(), PickupLocationsActivity.class);
		        
		        startActivity(i);
				
			}
			
		});
		
	}

	private void assembleCartItems() {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		View cartItem;
		
		ImageView previewImageView;
		TextView orientationTextView;
		TextView photosPrintsTextView;
		Button editButton;
		
		// Each item becomes one row, in the cart's list order.
		mCartItems = ShoppingCart.getInstance().getCart().getCartItems();
		
		// On an empty cart no rows are built; the container is hidden and the empty message is
		// shown instead.
		if ( mCartItems.size() > 0 ) {
			
			for( final CartItem iCartItem : mCartItems ) {
				
				// Inflated with no parent; addView at the end of the loop attaches it.
				cartItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_cart_item"), null);
				
				previewImageView = (ImageView) cartItem.findViewById(ResourceUtils.getId(getActivity(), "lp_img_preview_image"));
				orientationTextView = (TextView) cartItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_orientation"));
				photosPrintsTextView = (TextView) cartItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_photos_prints"));
				editButton = (Button) cartItem.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_edit"));
				
				// Only items with a positive quantity get a thumbnail, taken from their first
				// image, so such an item needs at least one image or get(0) throws.
				if ( iCartItem.getQuantity() > 0 ) {
					
					final SourceImage topImage = iCartItem.getImages().get(0);
					
					// The image's source type picks the ImageSource that loads its thumbnail into
					// this row's preview view.
					final ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(topImage.getImageSourceType());
					
					imageSource.fetchThumbnailForImage(getActivity(), topImage, previewImageView);
					
				}
				
				editButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						// The cart calls take lists, so the single item is wrapped in a
						// one-element list.
						List<CartItem> editingCartItems = new ArrayList<CartItem>();
						
						editingCartItems.add(iCartItem);
						
						// The item is first handed back as pending with the flag set to true, then
						// removed from the cart; finishing the activity returns to the screen that
						// started the cart.
						ShoppingCart.getInstance().setPendingCartItems(editingCartItems, true);
						ShoppingCart.getInstance().getCart().removeCartItems(editingCartItems);
						
						getActivity().finish();
						
					}
					
				});
				
				// Both labels are built from the item with the activity as context, so they follow
				// its resources.
				orientationTextView.setText(iCartItem.getProduct().getImageOrientationDescription(getActivity()));
				
				photosPrintsTextView.setText(iCartItem.getDescription(getActivity()));
				
				mCartItemsLayout.addView(cartItem);
				
			}
			
			// Reached only when at least one row was added.
			mCartItemsLayout.setVisibility(View.VISIBLE);
			mEmptyCartTextView.setVisibility(View.GONE);
			
		} else {
			
			mCartItemsLayout.setVisibility(View.GONE);
			mEmptyCartTextView.setVisibility(View.VISIBLE);
			
		}
		
	}

}
