/*
 * Wraps the photo-ordering web service's HTTP API for the app. Each public method builds a URL
 * from a base address stored in string resources, plus query parameters and sometimes a JSON body,
 * and sends it on one shared Volley queue. It then parses the JSON reply into a data object and
 * passes it to a LifePicsWebServiceResponse as resultHandler(isSuccess, result, error, message).
 * Some flows chain calls. createTemporaryUser wraps createAccount, submitTempUserOrder updates the
 * email before it submits the order, uploadImage encodes on a worker thread and then calls
 * uploadFile, and uploadImages collects uploadImage results. retrieveNextPage alone uses a
 * separate async HTTP client with persistent cookies; every Volley request turns caching off and
 * clears the queue cache after its callback.
 */
package com.calriria.lifepics.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.Base64;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.AlbumInfo;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.CartAttribute;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.CartItemInfo;
import com.calriria.lifepics.webservices.data.CartTotals;
import com.calriria.lifepics.webservices.data.FileInfo;
import com.calriria.lifepics.webservices.data.ImageInfo;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.MeijerUserInfo;
import com.calriria.lifepics.webservices.data.OrderHistory;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.data.ShopperEventInfo;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds its own URL, body and listeners; the only state that calls share is the request
 * queue and the application context.
 */
public class LifePicsWebService
{
	/**
	 * The application context taken in the constructor; it resolves every endpoint resource string
	 * and backs both HTTP clients.
	 */
	private Context	mApplicationContext		= null;
	/**
	 * The single Volley queue that carries every request except retrieveNextPage; its cache is
	 * cleared after each response or error callback.
	 */
	private RequestQueue queue;
	public com.calriria.lifepics.webservices.entities.Error Error;

	public String					Message;

	/**
	 * Keeps the application context rather than the caller's context, so the service can outlive
	 * the screen that built it. newRequestQueue creates and starts the queue, so requests can be
	 * added as soon as this returns.
	 */
	public LifePicsWebService(Context context)
	{
		mApplicationContext = context.getApplicationContext();
		queue = Volley.newRequestQueue(mApplicationContext);
	}

	/**
	 * Creates a throwaway account with a generated email and password through createAccount, then
	 * passes on either the AccountInfo or the failure.
	 */
	public void createTemporaryUser(final String developerKey, final String merchantId,
			final LifePicsWebServiceResponse response)
	{
		// A random UUID in the local part makes each generated address unique in practice, so
		// repeated calls do not reuse an existing account.
		final String email = String.format("LPF-Android-%s@users.example", UUID.randomUUID().toString());
		// A UUID string is lowercase hex in groups of 8-4-4-4-12, so the first six characters are
		// always hex digits and never a hyphen.
		final String password = UUID.randomUUID().toString().substring(0, 6);
		// The partner source ID comes from the lp_partner_source_id string resource, the first
		// name is a fixed label, and sendEmail and allowEmailPromos are both false.
		createAccount(developerKey, mApplicationContext.getString(ResourceUtils.getString(mApplicationContext,
				"lp_partner_source_id")), merchantId, email, password, "LPF-Android", false, false,
				new LifePicsWebServiceResponse()
				{
					@Override
					public void resultHandler(boolean isSuccess, Object object,
							com.calriria.lifepics.webservices.entities.Error error, String message)
					{
						// Success forwards the AccountInfo with no error or message; failure
						// forwards createAccount's own error and message unchanged.
						if (isSuccess)
						{
							AccountInfo accountInfo = (AccountInfo) object;
							response.resultHandler(true, accountInfo, null, null);
						} else
						{
							response.resultHandler(false, null, error, message);
						}
					}
				});
	}

	/**
	 * Uploads a set of source images one by one and gives the listener a list with one entry per
	 * image: its new image ID, or null where fetching or uploading failed.
	 */
	private void uploadImages(String developerKey, int partnerSourceID, String merchantID,
			final String userID, Set<SourceImage> sourceImages, final LifePicsWebServiceResponse listener)
	{
		// Entries are added in completion order, not set order, because each one is appended from
		// an asynchronous callback as that image finishes.
		final List<String> images = new ArrayList<String>();
		
		// An empty set reports failure at once with a null result, rather than success with an
		// empty list.
		if (sourceImages.size() > 0)
		{
			for (final SourceImage i : sourceImages)
			{
				
				try
				{
					if (MainApplication.isDebug())
					{
						Log.d("LP", "Starting create bitmap.");
					}
					// Picks the fetcher that matches the image's source type, then loads the
					// full-size image asynchronously into the callback below.
					ImageSource source = ImageSourceFactory.getInstance().getImageSourceForSource(
							mApplicationContext, i.getImageSourceType());
	
					source.fetchFullImageForImage(mApplicationContext, i, new ImageSource.ImageSourceImageListener()
					{
						@Override
						public void didComplete(SourceImage image, Drawable drawable, Exception ex)
						{
							// A failed fetch counts as a failed upload: a null entry.
							if (ex != null || drawable == null)
							{
								images.add(null);
								if (images.size() == sourceImages.size())
								{
									listener.resultHandler(true, images, null, null);
								}
								return;
							}
							// Fetchers must deliver a BitmapDrawable here, because the drawable is
							// cast straight to that type to get its bitmap.
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							if (MainApplication.isDebug())
							{
								// Row bytes times height gives the bitmap's size in memory; for
								// example, a 4000×3000 ARGB_8888 bitmap has 16000 row bytes, so
								// 16000 × 3000 = 48,000,000 bytes.
								Log.d("LP", "bitmap size = " + bitmap.getRowBytes() * bitmap.getHeight());
								Log.d("LP", "bitmap res = " + bitmap.getHeight() + " " + bitmap.getWidth());
							}
							// The upload goes through the shared service from MainApplication and
							// takes the developer key, user, partner source and merchant from app
							// preferences, not from this method's parameters; the album ID is
							// empty.
							MainApplication
									.getLifePicsWebService()
									.uploadImage(
											MainApplication.getAppPreferences().getDeveloperKey(),
											MainApplication.getAppPreferences().getUserID(),
											MainApplication.getAppPreferences().getPartnerSourceID(),
											MainApplication.getAppPreferences().getMerchantID(), "", bitmap,
											new LifePicsWebServiceResponse()
											{
												@Override
												public void resultHandler(boolean isSuccess, Object response,
														com.calriria.lifepics.webservices.entities.Error error,
														String message)
												{
													if (MainApplication.isDebug())
													{
														Log.d("LP", "finished image upload.");
													}
													// On success the ImageInfo is stored on the source
													// image, and its image ID is what goes into the
													// list.
													if (isSuccess)
													{
														ImageInfo info = (ImageInfo) response;
														i.setImageInfo(info);
														images.add(i.getImageInfo().getImageID());
													}
													else
													{
														images.add(null);
													}
	
													// Each branch adds exactly one entry before this
													// check, so the list reaches the set's size only on
													// the last callback. With three images, the third
													// upload to finish, whether it worked or not, makes
													// the size 3 and fires the listener with true.
													if (images.size() == sourceImages.size())
													{
														listener.resultHandler(true, images, null, null);
													}

												}
											});
	
						}
					});
				} catch (Exception e)
				{
					// An exception from the source lookup or from starting the fetch is only
					// printed, and no entry is added for that image.
					e.printStackTrace();
				}
	
				

			}
		} else
		{
			listener.resultHandler(false, null, null, null);
		}
	}

	/**
	 * Fetches the given absolute URL as is and returns the raw body text; no JSON parsing is done
	 * and no developer key is added.
	 */
	public void retrieveNextPage(String nextPageUrl, final LifePicsWebServiceResponse response)
	{

		// A new client for each call; cookies are shared between clients through the persistent
		// cookie store that createClient attaches.
		AsyncHttpClient client = this.createClient();
		client.get(mApplicationContext, nextPageUrl, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					// Decodes the body with the platform default charset; a null body throws here
					// and is reported as a failure.
					String text = new String(responseBody);
					if (response != null) response.resultHandler(true, text, null, null);
				} catch (Exception ex)
				{
					if (response != null) response.resultHandler(false, null, null, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Failures carry no error object or message, whatever the HTTP status was.
				if (response != null) response.resultHandler(false, null, null, null);
			}

		});

	}

	/**
	 * Builds an async HTTP client whose cookies are kept in a PersistentCookieStore, so cookies
	 * set by earlier calls are sent again on later ones.
	 */
	private AsyncHttpClient createClient()
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(mApplicationContext.getApplicationContext());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(cookieStore);
		// The timeout is in milliseconds, so each connection or read waits up to 10 seconds.
		client.setTimeout(10000);
		return client;
	}

	/**
	 * Base URL for most calls, read from the lp_endpoint resource looked up by name. Paths such as
	 * Cart.ashx/GetCart/ are appended with no separator, so the configured value must end with its
	 * own slash.
	 */
	private String getEndpoint()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_endpoint"));
	}

	/**
	 * Form-encodes one query value as UTF-8, so "Bob & Co" becomes "Bob+%26+Co"; spaces become
	 * plus signs and reserved characters become percent escapes.
	 */
	private static String encodeQueryValue(String value)
	{
		try
		{
			// String.valueOf turns a null String into the text "null", so a null value is sent as
			// null instead of being dropped.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Java platforms must support UTF-8, so in practice this raw fallback is never
			// reached.
			return String.valueOf(value);
		}
	}

	/**
	 * Base URL read from lp_endpoint_secure; getUserID, the call that carries a password in its
	 * query, builds on it.
	 */
	private String getSecureEndpoint()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_endpoint_secure"));
	}

	private String getEndpoint35()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_endpoint_35"));
	}

	private String getSoapAction()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_soap_action"));
	}

	/**
	 * Base URL for submitCharge; the query is appended starting with '?', so the configured value
	 * must not already contain a query string.
	 */
	private String getSubmitChargeEndpoint()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_amazonws_submit"));
	}

	/**
	 * Base URL for captureCharge, appended to in the same way, so it must not carry its own query
	 * string either.
	 */
	private String getCaptureChargeEndpoint()
	{
		return mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_amazonws_capture"));
	}

	/**
	 * Builds a second queue over Volley's default disk cache and clears that cache; the queue held
	 * in the field is not used here.
	 */
	public void clear()
	{
		RequestQueue queue = Volley.newRequestQueue(mApplicationContext);
		queue.getCache().clear();
	}

	/**
	 * Posts one address for the user and returns the address parsed from the reply. The pattern
	 * here repeats through most of the class: build the URL, build the body, log in debug builds,
	 * queue a JSON request, parse on success, and clear the cache after either callback.
	 */
	public void addAddressForUser(String developerKey, String userId, String type, UserAddressInfo address,
			final LifePicsWebServiceResponse response)
	{
		// Query values in this class are appended without encoding, except email addresses,
		// album names, special instructions and the password. A value must already be safe in a
		// query string, and a null String is appended as the text "null".
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/AddAddressForUser/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&type=");
		url.append(type);

		// Android's org.json put removes the key when the value is null, so unset address fields
		// are left out of the body rather than sent as JSON null.
		JSONObject jsonParams = new JSONObject();
		// Any exception while building the body is swallowed, and the request still goes out with
		// whatever fields were set before it.
		try
		{
			jsonParams.put("AddressID", address.getAddressId());
			jsonParams.put("FirstName", address.getFirstName());
			jsonParams.put("LastName", address.getLastName());
			jsonParams.put("Address", address.getAddress1());
			jsonParams.put("Address2", address.getAddress2());
			jsonParams.put("Address3", address.getAddress3());
			jsonParams.put("City", address.getCity());
			jsonParams.put("State", address.getState());
			jsonParams.put("PostalCode", address.getPostalCode());
			jsonParams.put("Country", address.getCountry());
			jsonParams.put("Phone", address.getPhone());
			jsonParams.put("Email", address.getEmail());
		} catch (Exception e)
		{
		}
		// Debug builds log the full URL and body, and the body holds the shopper's name, address,
		// phone and email.
		if (MainApplication.isDebug())
		{
			Log.d("LP", " url=" + url.toString());
			Log.d("LP", jsonParams.toString());
		}
		// The reply must be a JSON object; a reply that is not valid JSON becomes a Volley parse
		// error and goes to the error listener instead.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonParams,
				new Response.Listener<JSONObject>()
				{
					// Volley delivers both listeners on the main thread, so callers may update
					// views directly from the result handler.
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							UserAddressInfo userAddress = UserAddressInfo.parse(responseBody);
							if (response != null) response.resultHandler(true, userAddress, null, null);
						} catch (Exception ex)
						{
							// A parse failure reports an Error whose mMessage is the exception
							// text, and the same text is passed as the message argument.
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						// Runs after the callback, on both the parse-success and parse-failure
						// paths, so the handler sees the result before the cache is emptied.
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					// Connection failures, timeouts and non-2xx HTTP statuses all end up here.
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							// Callers only learn that the call failed: the Error they get is newly
							// built with nothing set, and the message argument is null.
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		// Caching is off, and the timeout is 5000 ms with one retry. With the default backoff
		// multiplier of 1 the retry gets 5000 + 5000 × 1 = 10000 ms, so about 15 seconds can pass
		// before the error listener runs.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Queuing returns at once; the result only ever comes back through the listeners.
		queue.add(request);
	}

	/**
	 * Applies a promotion code and/or preferred customer number to a cart and returns the
	 * recalculated CartTotals.
	 */
	public void applyDiscount(String developerKey, String cartId, String promotionCode, String preferredCustomerNumber,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/ApplyDiscount/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartId=");
		url.append(cartId);
		url.append("&promotionCode=");
		// A null code leaves its value empty, giving for example
		// promotionCode=&preferredCustomerNumber=123; non-null codes are appended without
		// encoding.
		if (promotionCode != null) url.append(promotionCode);
		url.append("&preferredCustomerNumber=");
		if (preferredCustomerNumber != null) url.append(preferredCustomerNumber);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartTotals cartInformation = CartTotals.parse(responseBody);
							if (response != null) response.resultHandler(true, cartInformation, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							// In debug builds the raw error body, if there is one, is logged as
							// text so the server's own error message can be seen.
							if (MainApplication.isDebug() && error.networkResponse != null
									&& error.networkResponse.data != null)
							{
								String errString = new String(error.networkResponse.data);
								Log.d("LP", errString);
							}
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Asks the server for a new order ID for this user and merchant, and returns it as a String.
	 */
	public void createOrderId(String developerKey, String userId, int merchantId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Order.ashx/CreateOrderID/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&merchantId=");
		// merchantId is an int here and is appended as decimal text, while some other calls take
		// the merchant ID as a String.
		url.append(merchantId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							// getString throws when OrderID is missing, and that exception becomes
							// a failure result; a numeric OrderID is converted to its text form.
							String orderId = responseBody.getString("OrderID");
							if (response != null) response.resultHandler(true, orderId, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the user's saved addresses of the given type, sending the path GetAddressForUser/,
	 * and returns a List of UserAddressInfo.
	 */
	public void getAddressesForUser(String developerKey, String userId, String type,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/GetAddressForUser/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&type=");
		url.append(type);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							// parseList takes text, so the parsed reply object is turned back into
							// a string before it is handed over.
							List<UserAddressInfo> userAddress = UserAddressInfo.parseList(responseBody.toString());
							if (response != null) response.resultHandler(true, userAddress, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the user's cart for a merchant and returns a Cart, or null when the server has none.
	 */
	public void getCart(String developerKey, String userId, String merchantId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/GetCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&merchantId=");
		url.append(merchantId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							Cart cart = Cart.parse(responseBody);
							// A reply with no cart ID is reported as success with a null result,
							// so callers must null-check to tell "no cart" apart from an existing
							// cart.
							if (response != null) response.resultHandler(true,
									cart.getCartID() == null ? null : cart, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the cart's checkout settings and returns a CartInfo, the same shape that
	 * updateCartInfo sends back.
	 */
	public void getCartInfo(String developerKey, String userId, String merchantId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/GetCartInfo/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&merchantId=");
		url.append(merchantId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartInfo cartInfo = CartInfo.parse(responseBody);
							if (response != null) response.resultHandler(true, cartInfo, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the current totals for the user's cart at an int merchant ID and returns CartTotals.
	 */
	public void getCartTotals(String developerKey, String userId, int merchantId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/GetCartTotals/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&merchantId=");
		url.append(merchantId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartTotals cartTotals = CartTotals.parse(responseBody);
							if (response != null) response.resultHandler(true, cartTotals, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Looks up one store by its int ID and returns a LocationInfo.
	 */
	public void getLocationInfo(String developerKey, int locationId, final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Location.ashx/GetLocationInfo/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&locationId=");
		url.append(locationId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							LocationInfo locationInfo = LocationInfo.parse(responseBody);
							if (response != null) response.resultHandler(true, locationInfo, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the user's past orders between two dates and returns a List of OrderHistory.
	 */
	public void getOrderHistory(String developerKey, String userId, String fromDate, String toDate,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Order.ashx/GetOrderHistory/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		// Both dates are appended as given, with no encoding, so their format is whatever the
		// caller passes, and spaces or plus signs must already be escaped.
		url.append("&fromDate=");
		url.append(fromDate);
		url.append("&toDate=");
		url.append(toDate);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		// A JsonArrayRequest built with only a URL and listeners sends a GET and expects a
		// top-level JSON array; an object reply fails to parse and goes to the error listener.
		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{
			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
					List<OrderHistory> orderHistory = OrderHistory.parseList(responseBody.toString());
					if (response != null) response.resultHandler(true, orderHistory, null, null);
				} catch (Exception ex)
				{
					if (response != null)
					{
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}

		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the products a merchant offers, optionally narrowed to a pickup store and a
	 * category, and returns a List of ProductInfo.
	 */
	public void getProducts(String developerKey, String merchantId, Integer pickupLocationId,
			Integer productCategoryId, final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Product.ashx/GetProducts/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&merchantId=");
		url.append(merchantId);
		url.append("&pickupLocationId=");
		// A null pickup location or category leaves that value empty, and the parameter name is
		// still sent.
		if (pickupLocationId != null) url.append(pickupLocationId);
		url.append("&productCategoryId=");
		if (productCategoryId != null) url.append(productCategoryId);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{
			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
					List<ProductInfo> productInfo = ProductInfo.parseList(responseBody.toString());
					if (response != null) response.resultHandler(true, productInfo, null, null);
				} catch (Exception ex)
				{
					if (response != null)
					{
						// Only this parse failure path logs the stack trace in debug builds; the
						// result passed to the caller is the same as in the other methods.
						if (MainApplication.isDebug())
						{
							Log.e("LP", "Exception", ex);
						}
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}

		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Fetches the shipping options for a cart at a given subtotal and returns a List of
	 * ShippingMethod.
	 */
	public void getShippingMethods(String developerKey, String cartId, double orderSubtotal,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shipping.ashx/GetShippingMethods/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartId=");
		url.append(cartId);
		url.append("&orderSubtotal=");
		// append(double) uses Double.toString, so 12.5 stays 12.5 and 20 becomes 20.0; values of
		// ten million or more switch to exponent form, such as 1.0E7.
		url.append(orderSubtotal);
		if (MainApplication.isDebug()) Log.d("LP", " url=" + url.toString());
		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{
			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
					List<ShippingMethod> shippingMethod = ShippingMethod.parseList(responseBody.toString());
					if (response != null) response.resultHandler(true, shippingMethod, null, null);
				} catch (Exception ex)
				{
					if (response != null)
					{
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}

		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Store search by coordinates: both values must be present, and the call is passed to
	 * getStores with no postal code.
	 */
	public void getStoresFromLatLon(String developerKey, String longitude, String latitude, String distance,
			String merchantID, Boolean pickupOnly, Integer startIndex, Integer displayCount,
			String merchantGroupKey, boolean isMetric, Boolean includeProducts, Integer productCategoryID,
			final LifePicsWebServiceResponse response)
	{
		if (longitude != null && latitude != null)
		{
			// pickupOnly is a Boolean here but a boolean in getStores, so it is unboxed at this
			// call and a null value throws NullPointerException on the caller's thread.
			getStores(developerKey, null, longitude, latitude, distance, merchantID, pickupOnly, startIndex,
					displayCount, merchantGroupKey, isMetric, includeProducts, productCategoryID, response);
		} else
		{
			com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
			error.mMessage = "Latitude or Longitude is null";
			// This branch calls response with no null check, so a response listener is required
			// for this method.
			response.resultHandler(false, null, error, "Latitude or Longitude is null");
		}
	}

	/**
	 * Store search by postal code; the call is passed to getStores with no coordinates.
	 */
	public void getStoresFromZip(String developerKey, String postalCode, String distance, String merchantID,
			boolean pickupOnly, Integer startIndex, Integer displayCount, String merchantGroupKey,
			boolean isMetric, Boolean includeProducts, Integer productCategoryID,
			final LifePicsWebServiceResponse response)
	{
		// Only null is rejected: an empty postal code passes and is sent as is. As in the
		// coordinate search, response must not be null on this path.
		if (postalCode == null)
		{
			com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
			error.mMessage = "Postal Code is null";
			response.resultHandler(false, null, error, "Postal Code is null");
		} else
		{
			getStores(developerKey, postalCode, null, null, distance, merchantID, pickupOnly, startIndex,
					displayCount, merchantGroupKey, isMetric, includeProducts, productCategoryID, response);
		}
	}

	/**
	 * Builds the store search query and returns a List of LocationInfo. For postal code 12345,
	 * distance 25, all optional arguments null and both flags false, the query is
	 * developerKey=K&postalCode=12345&longitude=&latitude=&distance=25&merchantID=&pickupOnly=false&startIndex=1&displayCount=50&merchantGroupKey=&isMetric=false.
	 */
	public void getStores(String developerKey, String postalCode, String longitude, String latitude,
			String distance, String merchantID, boolean pickupOnly, Integer startIndex, Integer displayCount,
			String merchantGroupKey, boolean isMetric, Boolean includeProducts, Integer productCategoryID,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Location.ashx/GetStores/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&postalCode=");
		// A null search value is sent as an empty parameter, so the postal code and coordinate
		// parameters are always all present.
		if (postalCode != null) url.append(postalCode);
		url.append("&longitude=");
		if (longitude != null) url.append(longitude);
		url.append("&latitude=");
		if (latitude != null) url.append(latitude);
		url.append("&distance=");
		// distance has no null check, so a null distance is sent as the text null.
		url.append(distance);
		url.append("&merchantID=");
		if (merchantID != null) url.append(merchantID);
		url.append("&pickupOnly=");
		url.append(pickupOnly);
		url.append("&startIndex=");
		// Paging defaults to starting at index 1 with 50 results when the caller passes null.
		if (startIndex != null)
		{
			url.append(startIndex);
		} else
		{
			url.append(1);
		}
		url.append("&displayCount=");
		if (displayCount != null)
		{
			url.append(displayCount);
		} else
		{
			url.append(50);
		}
		url.append("&merchantGroupKey=");
		if (merchantGroupKey != null)
		{
			url.append(merchantGroupKey);
		} else
		{
			url.append("");
		}
		url.append("&isMetric=");
		url.append(isMetric);
		// A null includeProducts leaves out both product parameters. false sends
		// includeProducts=false with no category, and true also sends productCategoryID, empty
		// when the category is null.
		if (includeProducts != null)
		{
			url.append("&includeProducts=");
			url.append(includeProducts);
		}
		if (includeProducts != null && includeProducts)
		{
			url.append("&productCategoryID=");
			if (productCategoryID != null)
			{
				url.append(productCategoryID);
			} else
			{
				url.append("");
			}
		}
		if (MainApplication.isDebug()) Log.d("LP", "url=" + url.toString());
		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{
			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
					List<LocationInfo> locationInfo = LocationInfo.parseList(responseBody.toString());
					if (response != null) response.resultHandler(true, locationInfo, null, null);
				} catch (Exception ex)
				{
					if (response != null)
					{
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}

		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					if (MainApplication.isDebug())
					{
						// Debug builds log the Volley error and its cause before reporting the
						// failure.
						Log.e("LP", error.getMessage(), error.getCause());
					}
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Posts the cart's billing, shipping and pickup choices; success carries no result object.
	 */
	public void updateCartInfo(String developerKey, CartInfo cartInfo, final LifePicsWebServiceResponse response)
	{
		JSONObject paramsJson = new JSONObject();
		try
		{
			paramsJson.put("CartID", cartInfo.getCartID());
			paramsJson.put("BillingAddressID", cartInfo.getBillingAddressID());
			paramsJson.put("ShippingAddressID", cartInfo.getShippingAddressID());
			paramsJson.put("ShippingMethodRelID", cartInfo.getShippingMethodRelID());
			paramsJson.put("PickupLocationID", cartInfo.getPickupLocationID());
			// Null IDs are removed by put, so only the fields that are set reach the server.
			paramsJson.put("IsPickup", cartInfo.isPickup());
		} catch (Exception e)
		{
		}

		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/UpdateCartInfo/");
		url.append("?developerKey=");
		url.append(developerKey);

		if (MainApplication.isDebug())
		{
			Log.d("LP", " url=" + url.toString());
			Log.d("LP", "Input=" + paramsJson.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							// The reply body is only logged, but it must still parse as a JSON
							// object for this success path to be reached.
							if (response != null) response.resultHandler(true, null, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Two-step checkout for a temporary user. First the account's email is replaced with the given
	 * one, and only if that call succeeds is the cart submitted with the given billing address and
	 * payment method; the callback receives the merchant order ID.
	 */
	public void submitTempUserOrder(final String developerKey, String userId, String email, String cartId,
			final String partnerSourceId, final UserAddressInfo billingAddress, final String paymentMethod,
			final LifePicsWebServiceResponse response)
	{
		LifePicsWebServiceResponse listener = new LifePicsWebServiceResponse()
		{
			@Override
			public void resultHandler(boolean isSuccess, Object result,
					com.calriria.lifepics.webservices.entities.Error error, String message)
			{
				// Any success from the email call moves on to the order, whatever value
				// emailUpdated held.
				if (isSuccess)
				{
					try
					{
						JSONObject paramsJson = new JSONObject();
						paramsJson.put("CartID", cartId);
						// Here the partner source ID is sent as a JSON string, while submitOrder
						// parses it to an int first.
						paramsJson.put("PartnerSourceID", partnerSourceId);
						// The billing address goes in as JSON text nested inside the body, while
						// submitOrder nests the object itself. A null billingAddress throws here
						// and is reported through the catch below.
						paramsJson.put("BillingAddress", billingAddress.toJson().toString());
						paramsJson.put("PaymentMethod", paymentMethod);
						StringBuilder url = new StringBuilder(getEndpoint());
						url.append("Cart.ashx/SubmitOrder/");
						url.append("?developerKey=");
						url.append(developerKey);

						if (MainApplication.isDebug())
						{
							Log.d("LP", "url=" + url.toString());
							Log.d("LP", "params=" + paramsJson.toString());
						}
						JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(),
								paramsJson, new Response.Listener<JSONObject>()
								{
									public void onResponse(JSONObject responseBody)
									{
										try
										{
											if (MainApplication.isDebug())
												Log.d("LP", "Response: " + responseBody.toString());
											String merchantOrderId = responseBody.getString("MerchantOrderID");
											if (response != null) response.resultHandler(true, merchantOrderId, null,
													null);
										} catch (Exception ex)
										{
											if (response != null)
											{
												com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
												error.mMessage = ex.getMessage();
												response.resultHandler(false, null, error, ex.getMessage());
											}
										}
										queue.getCache().clear();
									}

								}, new Response.ErrorListener()
								{
									public void onErrorResponse(VolleyError error)
									{
										if (response != null)
										{
											com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
											err.mMessage = error.getMessage();
											response.resultHandler(false, null,
													new com.calriria.lifepics.webservices.entities.Error(), null);
										}
										queue.getCache().clear();
									}
								});

						request.setShouldCache(false);
						request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						// The order request is queued from inside the email callback, so
						// SubmitOrder is only sent after the email update has come back.
						queue.add(request);
					} catch (Exception ex)
					{
						// Exceptions while building the body or URL are reported with their text
						// in both the Error and the message argument.
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = ex.getMessage();
							response.resultHandler(false, null, err, ex.getMessage());
						}
					}
				} else
				{
					if (MainApplication.isDebug())
					{
						Log.e("LP", "Could not update users email address");
					}
					// The email step's own error and message are passed on unchanged, and no order
					// request is sent.
					if (response != null) response.resultHandler(false, null, error, message);
				}
			}

		};
		// Only the email update is sent now; the order submission follows from its callback.
		updateEmailAddressForUser(developerKey, userId, email, listener);
	}

	/**
	 * Submits the cart as an order with the given billing address and payment method, and returns
	 * the merchant order ID.
	 */
	public void submitOrder(String developerKey, String cartId, String partnerSourceId,
			UserAddressInfo billingAddress, String paymentMethod, final LifePicsWebServiceResponse response)
	{
		// partnerSourceId must parse as an int. Anything thrown before the request is queued, such
		// as a NumberFormatException, is caught at the end of this method and no callback is made.
		try
		{
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("CartID", cartId);
			paramsJson.put("PartnerSourceID", Integer.parseInt(partnerSourceId));
			// A null billing address is sent as an empty string instead of an object.
			paramsJson.put("BillingAddress", billingAddress != null ? billingAddress.toJson() : "");
			paramsJson.put("PaymentMethod", paymentMethod);
			StringBuilder url = new StringBuilder(getEndpoint());
			url.append("Cart.ashx/SubmitOrder/");
			url.append("?developerKey=");
			url.append(developerKey);

			if (MainApplication.isDebug())
			{
				Log.d("LP", "url=" + url.toString());
				Log.d("LP", "params=" + paramsJson.toString());
			}
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
					new Response.Listener<JSONObject>()
					{
						public void onResponse(JSONObject responseBody)
						{
							try
							{
								if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
								// The result is the MerchantOrderID field as text; a reply without
								// that field is reported as a failure.
								String merchantOrderId = responseBody.getString("MerchantOrderID");
								if (response != null) response.resultHandler(true, merchantOrderId, null, null);
							} catch (Exception ex)
							{
								if (response != null)
								{
									com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
									error.mMessage = ex.getMessage();
									response.resultHandler(false, null, error, ex.getMessage());
								}
							}
							queue.getCache().clear();
						}

					}, new Response.ErrorListener()
					{
						public void onErrorResponse(VolleyError error)
						{
							if (response != null)
							{
								if (MainApplication.isDebug() && error.networkResponse != null
										&& error.networkResponse.data != null)
								{
									String errString = new String(error.networkResponse.data);
									Log.d("LP", errString);
								}
								com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
								err.mMessage = error.getMessage();
								response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
							}
							queue.getCache().clear();
						}
					});

			request.setShouldCache(false);
			request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(request);
		} catch (Exception ex)
		{

		}
	}

	/**
	 * Compresses a bitmap, Base64-encodes it and uploads it through uploadFile, then reports the
	 * resulting ImageInfo.
	 */
	public void uploadImage(final String developerKey, final String userId, final String partnerSourceId, final String merchantId,
			final String albumId, final Bitmap bitmap, final LifePicsWebServiceResponse wsresponse)
	{
		// A plain new thread keeps compression and encoding off the caller's thread; only the
		// network call afterwards goes through the Volley queue.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if (MainApplication.isDebug())
					{
						Log.d("LP", "Starting encode bitmap.");
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 100 with no resizing, so the payload grows with resolution.
					// Base64 then adds about a third, so 3 MB of JPEG becomes about 4 MB of text.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte byteArray[] = stream.toByteArray();
					String fileEncoding = Base64.encodeBytes(byteArray);
					if (MainApplication.isDebug())
					{
						Log.d("LP", "finished encode bitmap.");
					}
					Calendar c = Calendar.getInstance();

					// Calendar.MONTH is zero-based, so in March the middle number is 2, not 3.
					// Every upload made on the same day gets the same filename.
					String filename = Integer.toString(c.get(Calendar.YEAR)) + "-"
							+ Integer.toString(c.get(Calendar.MONTH)) + "-"
							+ Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + ".jpg";

					if (MainApplication.isDebug())
					{
						Log.d("LP", "start create fileinfo");
					}
					// The size sent is the raw JPEG byte count, not the Base64 length, as decimal
					// text: 3,000,000 bytes is sent as "3000000".
					FileInfo fileInfo = new FileInfo(fileEncoding, Integer.toString(byteArray.length), filename,
							false, false, merchantId, null, 0, albumId);
					if (MainApplication.isDebug())
					{
						Log.d("LP", "end create fileinfo");
					}
					uploadFile(developerKey, partnerSourceId, userId, fileInfo, new LifePicsWebServiceResponse()
					{
						@Override
						public void resultHandler(boolean isSuccess, Object response,
								com.calriria.lifepics.webservices.entities.Error error, String message)
						{
							// Success passes on the ImageInfo; failure replaces uploadFile's error
							// detail with a new empty Error.
							if (isSuccess)
							{
								ImageInfo imageInfo = (ImageInfo) response;
								wsresponse.resultHandler(isSuccess, imageInfo, null, null);
							} else
							{
								wsresponse.resultHandler(false, null,
										new com.calriria.lifepics.webservices.entities.Error(), null);
							}
						}
					});
				} catch (Exception ex)
				{
					// Exceptions from compression or encoding are reported from this worker
					// thread, not from the main thread that delivers the other results.
					com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
					error.mMessage = ex.getMessage();
					wsresponse.resultHandler(false, null, error, ex.getMessage());
				}
			}

		}).start();
	}

	/**
	 * Posts one encoded file with its metadata in a single JSON body and returns the ImageInfo the
	 * server reports for it.
	 */
	public void uploadFile(String developerKey, String partnerSourceId, String userId, FileInfo fileInfo,
			final LifePicsWebServiceResponse response)
	{
		if (MainApplication.isDebug())
		{
			Log.d("LP", "start create json");
		}

		JSONObject paramsJson = new JSONObject();
		try
		{
			paramsJson.put("PartnerSourceID", partnerSourceId);
			paramsJson.put("UserID", userId);
			paramsJson.put("FileStreamSize", fileInfo.getFileStreamSize());
			paramsJson.put("Filename", fileInfo.getFilename());
			paramsJson.put("Watermark", fileInfo.isWatermark());
			paramsJson.put("ExclusiveToDealer", fileInfo.isExclusiveToDealer());
			paramsJson.put("MerchantID", fileInfo.getMerchantID());
			// A missing tags value is sent as an empty string rather than being left out of the
			// body.
			paramsJson.put("TagsXML", fileInfo.getTagsXML() != null ? fileInfo.getTagsXML() : "");
			paramsJson.put("Rotate", fileInfo.getRotate());
			paramsJson.put("AlbumID", fileInfo.getAlbumID());
			// The Base64 image text is the last field; the whole body, image included, is held in
			// memory as one JSON object until it is sent.
			paramsJson.put("FileBinaryArray", fileInfo.getFileBinaryArray());
		} catch (JSONException e)
		{
			// A JSONException is only logged, and the request still goes out with the fields put
			// before it.
			if (MainApplication.isDebug())
			{
				Log.e("LP", "Exception", e);
			}
		}

		if (MainApplication.isDebug())
		{
			Log.d("LP", "end create json");
		}
		StringBuilder urlsb = new StringBuilder(getEndpoint());
		urlsb.append("Image.ashx/UploadFile/");
		urlsb.append("?developerKey=");
		urlsb.append(developerKey);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + urlsb.toString());
			Log.d("LP", "calling upload");
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlsb.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							ImageInfo imageInfo = ImageInfo.parse(responseBody);
							if (response != null) response.resultHandler(true, imageInfo, null, null);
						} catch (Exception ex)
						{
							if (MainApplication.isDebug()) Log.e("LP", "File Upload", ex);
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							if (MainApplication.isDebug() && error.networkResponse != null
									&& error.networkResponse.data != null)
							{
								String errString = new String(error.networkResponse.data);
								Log.d("LP", errString);
							}
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		// The 30000 ms timeout allows for the large body; with one retry and a multiplier of 1,
		// the second try gets 60000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Registers a new shopper account and returns the AccountInfo parsed from the reply.
	 */
	public void createAccount(String developerKey, String partnerSourceId, String merchantID,
			String emailAddress, String password, String firstName, boolean sendEmail, boolean allowEmailPromos,
			final LifePicsWebServiceResponse response)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PartnerSourceID", partnerSourceId);
		params.put("MerchantID", merchantID);
		params.put("EmailAddress", emailAddress);
		params.put("Password", password);
		params.put("FirstName", firstName);
		params.put("SendEmail", sendEmail);
		params.put("AllowEmailPromos", allowEmailPromos);

		// The parameter map is turned into the JSON body by LifePicsUtils.toJSONObject.
		JSONObject paramsJson = LifePicsUtils.toJSONObject(params);

		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/CreateAccount/");
		url.append("?developerKey=");
		url.append(developerKey);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
			// the password is left out of the logged parameters
			Map<String, Object> logParams = new HashMap<String, Object>(params);
			logParams.remove("Password");
			Log.d("LP", "params=" + LifePicsUtils.toJSONObject(logParams).toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							AccountInfo accountInfo = AccountInfo.parse(responseBody);
							if (response != null) response.resultHandler(true, accountInfo, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				})
		{
			// Declares the body as JSON encoded in UTF-8 in the request's Content-Type header.
			@Override
			public String getBodyContentType()
			{
				return "application/json; charset=utf-8";
			}
		};

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Lists the user's albums and returns a List of AlbumInfo.
	 */
	public void getAlbums(String developerKey, String userId, String imageMaxSize,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Image.ashx/GetAlbums/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		// imageMaxSize is sent only when it is given; otherwise the parameter is left out.
		if (imageMaxSize != null)
		{
			url.append("&imageMaxSize=");
			url.append(imageMaxSize);
		}

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}

		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{

			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug())
					{
						Log.d("LP", "Response: " + responseBody.toString());
					}
					List<AlbumInfo> albumInfo = AlbumInfo.parseList(responseBody.toString());
					if (response != null)
					{
						response.resultHandler(true, albumInfo, null, null);
					}
				} catch (Exception ex)
				{
					if (response != null)
					{
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}
		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Creates an album under a parent album and returns the new album's ID.
	 */
	public void createAlbum(String developerKey, String userId, String albumName, String parentAlbumID,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Image.ashx/CreateAlbum/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&albumName=");
		url.append(encodeQueryValue(albumName));
		url.append("&parentAlbumID=");
		// parentAlbumID is appended without encoding, and a null value is sent as the text null.
		url.append(parentAlbumID);
		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							// The ID is read from the AlbumID key; a reply without it is reported
							// as a failure.
							String albumID = responseBody.getString("AlbumID");
							if (response != null)
							{
								response.resultHandler(true, albumID, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Lists the images in one album and returns a List of ImageInfo.
	 */
	public void getImages(String developerKey, String userId, String albumId, String imageMaxSize,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Image.ashx/GetImages/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&albumId=");
		url.append(albumId);
		if (imageMaxSize != null)
		{
			url.append("&imageMaxSize=");
			url.append(imageMaxSize);
		}
		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonArrayRequest request = new JsonArrayRequest(url.toString(), new Response.Listener<JSONArray>()
		{
			public void onResponse(JSONArray responseBody)
			{
				try
				{
					if (MainApplication.isDebug())
					{
						Log.d("LP", "Response: " + responseBody.toString());
					}
					List<ImageInfo> images = ImageInfo.parseList(responseBody.toString());
					if (response != null)
					{
						response.resultHandler(true, images, null, null);
					}
				} catch (Exception ex)
				{
					if (response != null)
					{
						com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
						error.mMessage = ex.getMessage();
						response.resultHandler(false, null, error, ex.getMessage());
					}
				}
				queue.getCache().clear();
			}
		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				if (response != null)
				{
					com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
					err.mMessage = error.getMessage();
					response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
				}
				queue.getCache().clear();
			}
		});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Sends the GetNewAlbum request for a named album under a parent and returns the album ID from
	 * the reply.
	 */
	public void getNewAlbum(String developerKey, String userId, String albumName, String parentAlbumId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Image.ashx/GetNewAlbum/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&albumName=");
		url.append(encodeQueryValue(albumName));
		url.append("&parentAlbumId=");
		url.append(parentAlbumId);
		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							// This reads the key albumID in lowercase, while createAlbum reads
							// AlbumID. JSON keys are case-sensitive, so the reply must use this
							// exact spelling or the call fails.
							String albumID = responseBody.getString("albumID");
							if (response != null)
							{
								response.resultHandler(true, albumID, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Looks up a shopper by external shopper ID and email address and returns the parsed user
	 * info.
	 */
	public void getMeijerUser(String developerKey, String externalShopperId, String emailAddress,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/GetMeijerUser/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&externalShopperId=");
		// The external shopper ID is appended without encoding; only the email address is
		// form-encoded.
		url.append(externalShopperId);
		url.append("&emailAddress=");
		url.append(encodeQueryValue(emailAddress));

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							MeijerUserInfo meijerUserInfo = MeijerUserInfo.parse(responseBody);
							if (response != null)
							{
								response.resultHandler(true, meijerUserInfo, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Signs in with an email address and password on the secure base URL and returns the matching
	 * AccountInfo.
	 */
	public void getUserID(String developerKey, String emailAddress, String password,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getSecureEndpoint());
		url.append("Shopper.ashx/GetUserID/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&emailAddress=");
		// These values are form-encoded, so characters like '&' or '+' in a password stay intact.
		url.append(encodeQueryValue(emailAddress));
		url.append("&password=");
		url.append(encodeQueryValue(password));

		if (MainApplication.isDebug())
		{
			// the password is masked in the logged url
			Log.d("LP", "url=" + url.substring(0, url.indexOf("&password=")) + "&password=****");
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							AccountInfo accountInfo = AccountInfo.parse(responseBody);
							if (response != null)
							{
								response.resultHandler(true, accountInfo, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							// Only this method attaches the VolleyError to the Error, so callers
							// can read its networkResponse to get the HTTP status of a failed
							// sign-in.
							err.mVolleyError = error;
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, err, null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);

	}

	/**
	 * Fetches one image's details at a given maximum size and returns an ImageInfo.
	 */
	public void getImage(String developerKey, String imageId, String imageMaxSize,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Image.ashx/GetImage/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&imageId=");
		url.append(imageId);
		url.append("&imageMaxSize=");
		// Unlike getImages, imageMaxSize is always appended here, so a null value is sent as the
		// text null.
		url.append(imageMaxSize);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							ImageInfo imageInfo = ImageInfo.parse(responseBody);
							if (response != null)
							{
								response.resultHandler(true, imageInfo, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);

	}

	/**
	 * Replaces the user's email address; the result is a Boolean taken from the reply.
	 */
	public void updateEmailAddressForUser(String developerKey, String userId, String emailAddress,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/UpdateEmailAddressForUser/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&userId=");
		url.append(userId);
		url.append("&emailAddress=");
		url.append(encodeQueryValue(emailAddress));

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		// A POST with no body: every value travels in the query string.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							// getBoolean throws when emailUpdated is missing or is not a boolean,
							// which turns into a failure result.
							boolean emailUpdated = responseBody.getBoolean("emailUpdated");
							if (response != null)
							{
								// The callback gets a Boolean object, so receivers cast the result
								// to Boolean.
								response.resultHandler(true, new Boolean(emailUpdated), null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Removes every item from the cart; success carries no result object.
	 */
	public void emptyCart(String developerKey, String cartId, final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/EmptyCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartId=");
		url.append(cartId);
		if (MainApplication.isDebug()) Log.d("LP", "url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							// The reply content is ignored, but it must still parse as a JSON
							// object for this path to run.
							if (response != null) response.resultHandler(true, null, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Posts one cart item with its attributes and image IDs as JSON arrays and returns the updated
	 * CartTotals.
	 */
	public void addItemToCart(String developerKey, String userId, CartItemInfo cartItemInfo,
			final LifePicsWebServiceResponse response)
	{
		JSONObject paramsJson = new JSONObject();
		// Any exception here is swallowed. If getAttributes returns null, for example, the loop
		// throws and the body goes out without Attributes or Images.
		try
		{
			paramsJson.put("MerchantID", cartItemInfo.getMerchantID());
			paramsJson.put("UserID", userId);
			// A null pickup location is sent as an empty string, not left out of the body.
			paramsJson.put("PickupLocationID", cartItemInfo.getPickupLocationID() != null ? cartItemInfo
					.getPickupLocationID() : "");
			paramsJson.put("ProductID", cartItemInfo.getProductID());
			paramsJson.put("Quantity", cartItemInfo.getQuantity());
			paramsJson.put("IsPickup", cartItemInfo.isPickup());
			paramsJson.put("IsPayAtStore", cartItemInfo.isPayAtStore());

			// Each attribute is added as its own toJson object, in list order.
			JSONArray attributes = new JSONArray();
			for (CartAttribute a : cartItemInfo.getAttributes())
			{
				JSONObject o = a.toJson();
				attributes.put(o);
			}
			paramsJson.put("Attributes", attributes);
			JSONArray images = new JSONArray();
			// Each image ID is wrapped as an object, so IDs a and b become
			// [{"ImageID":"a"},{"ImageID":"b"}].
			for (String i : cartItemInfo.getImages())
			{
				JSONObject o = new JSONObject();
				o.put("ImageID", i);
				images.put(o);
			}
			paramsJson.put("Images", images);

		} catch (Exception e)
		{
		}

		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/AddItemToCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
			Log.d("LP", "params=" + paramsJson.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartTotals cartTotals = CartTotals.parse(responseBody);
							if (response != null) response.resultHandler(true, cartTotals, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							// Debug builds log the raw error body, when there is one, before
							// reporting the failure.
							if (MainApplication.isDebug() && error != null && error.networkResponse != null
									&& error.networkResponse.data != null)
							{
								String err = new String(error.networkResponse.data);
								Log.d("LP", err);
							}
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Posts to the same AddItemToCart path as addItemToCart, but builds the body from a map and
	 * returns the AutoLoginURL from the reply instead of totals.
	 */
	public void addItemToCartWeb(String developerKey, String userId, CartItemInfo cartItemInfo,
			final LifePicsWebServiceResponse response)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantID", cartItemInfo.getMerchantID());
		params.put("UserID", userId);
		// Here a null pickup location is put into the map as is, unlike addItemToCart, which sends
		// an empty string.
		params.put("PickupLocationID", cartItemInfo.getPickupLocationID());
		params.put("ProductID", cartItemInfo.getProductID());
		params.put("Quantity", cartItemInfo.getQuantity());
		params.put("IsPickup", cartItemInfo.isPickup());
		params.put("IsPayAtStore", cartItemInfo.isPayAtStore());
		// The image and attribute collections are placed in the map as they are;
		// LifePicsUtils.toJSONObject decides how they are written to the body.
		params.put("Images", cartItemInfo.getImages());
		params.put("Attributes", cartItemInfo.getAttributes());

		JSONObject paramsJson = LifePicsUtils.toJSONObject(params);

		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/AddItemToCart/");
		url.append("?developerKey=");
		url.append(developerKey);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
			Log.d("LP", "params=" + paramsJson.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							String autoLoginUrl = responseBody.getString("AutoLoginURL");
							if (response != null) response.resultHandler(true, autoLoginUrl, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);

	}

	/**
	 * Changes an item's quantity and pay-at-store flag and returns the updated CartTotals.
	 */
	public void updateItemInCart(String developerKey, String cartItemId, String quantity, boolean isPayAtStore,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/UpdateItemInCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartItemID=");
		url.append(cartItemId);
		url.append("&quantity=");
		// quantity is a String appended without encoding, so it must already be plain digits or
		// otherwise safe in a query.
		url.append(quantity);
		url.append("&isPayAtStore=");
		url.append(isPayAtStore);
		if (MainApplication.isDebug()) Log.d("LP", "url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartTotals cartTotals = CartTotals.parse(responseBody);
							if (response != null) response.resultHandler(true, cartTotals, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Deletes one cart item by its ID and returns the updated CartTotals.
	 */
	public void removeItemFromCart(String developerKey, String cartItemId,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/RemoveItemFromCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartItemID=");
		url.append(cartItemId);
		if (MainApplication.isDebug()) Log.d("LP", "url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							CartTotals cartTotals = CartTotals.parse(responseBody);
							if (response != null) response.resultHandler(true, cartTotals, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Adds a single image to the cart through the AddImagesToCart path and returns an
	 * AutoLoginURL.
	 */
	public void addImageToCart(String developerKey, String merchantID, String partnerSourceID,
			String userID, String imageID, final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/AddImagesToCart/");
		url.append("?developerKey=");
		url.append(developerKey);
		// Only the developer key and user ID go in the query; the merchant, partner source and
		// image ID go in the JSON body.
		url.append("&userID=");
		url.append(userID);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantID", merchantID);
		params.put("PartnerSourceID", partnerSourceID);
		params.put("ImageID", imageID);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}

		JSONObject paramsJson = LifePicsUtils.toJSONObject(params);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							String autoLoginUrl = responseBody.getString("AutoLoginURL");
							if (response != null)
							{
								response.resultHandler(true, autoLoginUrl, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Saves the cart's special instructions. The text is form-encoded in the query, so characters
	 * like '&' or '#' reach the server as typed.
	 */
	public void updateSpecialInstructions(String developerKey, String cartId, String specialInstructions,
			final LifePicsWebServiceResponse response)
	{
		// The result is the reply's success flag as a Boolean.
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Cart.ashx/UpdateSpecialInstructions/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&cartID=");
		url.append(cartId);
		url.append("&specialInstructions=");
		url.append(encodeQueryValue(specialInstructions));
		if (MainApplication.isDebug()) Log.d("LP", "url=" + url.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug()) Log.d("LP", "Response: " + responseBody.toString());
							// isSuccess is true whenever a reply is parsed, even when success is
							// false, so callers must check the Boolean itself.
							boolean success = responseBody.getBoolean("success");
							if (response != null) response.resultHandler(true, success, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Sends the forgotten-password request for an email address; success carries no result object.
	 */
	public void getForgotPassword(String developerKey, String emailAddress,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/GetForgotPassword/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&emailAddress=");
		url.append(encodeQueryValue(emailAddress));

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							// The reply content is ignored; any JSON object reply counts as
							// success.
							if (response != null) response.resultHandler(true, null, null, null);
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(),
									null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Creates a named shopper event and returns the event code from the reply.
	 */
	public void createShopperEvent(String developerKey, String userId, ShopperEventInfo shopperEventInfo,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Shopper.ashx/CreateShopperEvent/");
		url.append("?developerKey=");
		url.append(developerKey);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		params.put("EventName", shopperEventInfo.getEventName());
		// The event date is turned into text by LifePicsUtils.getStringFromDate before it goes in
		// the map.
		params.put("EventDate", LifePicsUtils.getStringFromDate(shopperEventInfo.getEventDate()));
		params.put("EventTypeID", shopperEventInfo.getEventTypeID());
		params.put("EventTypeOther", shopperEventInfo.getEventTypeOther());
		params.put("PartnerSourceID", shopperEventInfo.getPartnerSourceID());
		params.put("MerchantID", shopperEventInfo.getMerchantID());
		JSONObject paramsJson = LifePicsUtils.toJSONObject(params);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
			Log.d("LP", "params=" + paramsJson.toString());
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), paramsJson,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							String eventCode = responseBody.getString("EventCode");
							if (response != null)
							{
								response.resultHandler(true, eventCode, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Checks one store's status and returns it as a LocationInfo, the same type that
	 * getLocationInfo returns.
	 */
	public void checkLocationStatus(String developerKey, String locationID,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getEndpoint());
		url.append("Location.ashx/CheckLocationStatus/");
		url.append("?developerKey=");
		url.append(developerKey);
		url.append("&locationID=");
		url.append(locationID);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							// The reply is parsed with the same parser as getLocationInfo, so it
							// must have that shape.
							LocationInfo locationInfo = LocationInfo.parse(responseBody);
							if (response != null)
							{
								response.resultHandler(true, locationInfo, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Sends a payment token and an amount to the charge service and returns the charge ID for a
	 * later captureCharge.
	 */
	public void submitCharge(String merchantID, String token, int amount, boolean test,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getSubmitChargeEndpoint());
		url.append("?merchant_id=");
		url.append(merchantID);
		url.append("&test=");
		url.append(test);
		url.append("&stripe_token=");
		// The token and every other value are appended without encoding, so they must already be
		// safe in a query string.
		url.append(token);
		url.append("&amount=");
		url.append(amount);
		JSONObject paramsJson = new JSONObject();
		try
		{
			paramsJson.put("stripe_token", token);
			paramsJson.put("amount", amount);
			paramsJson.put("merchant_id", merchantID);
			paramsJson.put("test", test);
		} catch (Exception e)
		{

		}

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
			Log.d("LP", "params=" + paramsJson.toString());
		}

		// A GET with no body, so the token and amount reach the server only through the query
		// string.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							// The charge ID from this reply is the value that captureCharge later
							// expects.
							String chargeId = responseBody.getString("charge_id");
							if (response != null)
							{
								response.resultHandler(true, chargeId, null, null);
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}

				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});

		request.setShouldCache(false);
		// A 30000 ms timeout with one retry; the second try gets 60000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Captures a charge that submitCharge created, and succeeds only when the reply's success
	 * field is the text "true".
	 */
	public void captureCharge(String merchantID, String chargeId, boolean test,
			final LifePicsWebServiceResponse response)
	{
		StringBuilder url = new StringBuilder(getCaptureChargeEndpoint());
		url.append("?merchant_id=");
		url.append(merchantID);
		url.append("&charge_id=");
		url.append(chargeId);
		url.append("&test=");
		url.append(test);

		if (MainApplication.isDebug())
		{
			Log.d("LP", "url=" + url.toString());
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
				new Response.Listener<JSONObject>()
				{
					public void onResponse(JSONObject responseBody)
					{
						try
						{
							if (MainApplication.isDebug())
							{
								Log.d("LP", "Response: " + responseBody.toString());
							}
							String success = responseBody.getString("success");
							// The comparison is exact, so "True" or "1" is reported as a failure.
							// A failure passes the returned text as the result, with no Error and
							// no message.
							if (success.equals("true"))
							{
								if (response != null)
								{
									response.resultHandler(true, success, null, null);
								}
							} else
							{
								if (response != null)
								{
									response.resultHandler(false, success, null, null);
								}
							}
						} catch (Exception ex)
						{
							if (response != null)
							{
								com.calriria.lifepics.webservices.entities.Error error = new com.calriria.lifepics.webservices.entities.Error();
								error.mMessage = ex.getMessage();
								response.resultHandler(false, null, error, ex.getMessage());
							}
						}
						queue.getCache().clear();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						if (response != null)
						{
							com.calriria.lifepics.webservices.entities.Error err = new com.calriria.lifepics.webservices.entities.Error();
							err.mMessage = error.getMessage();
							response.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
						}
						queue.getCache().clear();
					}
				});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
}
