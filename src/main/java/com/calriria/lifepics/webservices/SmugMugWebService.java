/*
 * Wraps three SmugMug API calls (password login, album list, images of one album) as asynchronous
 * Volley GET requests that report back through LifePicsWebServiceResponse. Each call puts a method
 * name, the API key and its own arguments into a map, and getEndpoint turns that map into a query
 * URL. The call then builds a one-request queue whose listener parses the JSON body into a map, a
 * SourceFolder list or a SourceImage list. The session id and nickname from logIn are what
 * getAllAlbums takes. Network errors and parse failures alike reach the handler as false with a
 * null object.
 */
package com.calriria.lifepics.webservices;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceFolder;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmugMugWebService {
	private Context mApplicationContext;
	public com.calriria.lifepics.webservices.entities.Error Error;
	public String Message;

	/**
	 * Keeps the application context, which every queue and endpoint lookup uses; the Context
	 * passed to each call is only used to read the API key.
	 */
	public SmugMugWebService(Context context) {
		super();
		mApplicationContext = context.getApplicationContext();
	}

	/**
	 * On success the handler gets a Map with keys "session_id" and "nickname". A body without
	 * Login, User or Session makes optJSONObject return null, the following call throws, and the
	 * catch reports failure instead.
	 */
	public void logIn(Context context,String username, String password, final LifePicsWebServiceResponse response) {
		// Create URL
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "smugmug.login.withPassword");
		// ResourceUtils.getString yields a resource id here, which context.getString turns into
		// the key text.
		params.put("APIKey", context.getString(ResourceUtils.getString(context, "lp_smugmug_key")));
		params.put("EmailAddress", username);
		params.put("Password", password);
		final String url = getEndpoint(true, params);
		// A fresh queue is built per call. Both listeners clear its cache and stop it once they
		// finish.
		final RequestQueue queue = Volley.newRequestQueue(mApplicationContext);
		// The anonymous subclass only adds headers; the response-type header is what makes the
		// body JSON for onResponse to parse.
		final StringRequest request = new StringRequest(Request.Method.GET, 
				url, new Response.Listener<String>(){
			@Override
			public void onResponse(String result) {
				try {
					// Parse results
					final JSONObject json = new JSONObject(result);
					final JSONObject jsonLogin = json.optJSONObject("Login");
					final JSONObject jsonUser = jsonLogin.optJSONObject("User");
					final JSONObject jsonSession = jsonLogin.optJSONObject("Session");

					// Return Account Information
					final Map<String, String> info = new HashMap<String, String>();
					// optString gives "" for an absent id, so a success result can carry an empty
					// session id.
					info.put("session_id", jsonSession.optString("id"));
					info.put("nickname", jsonUser.optString("NickName"));
					
					if (response != null) {
						response.resultHandler(true, info, null, null);
					}
				} catch (Exception ex) {
					if (response != null) {
						response.resultHandler(false, null, null, null);
					}

				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (response != null) {
					response.resultHandler(false, null, null, null);
				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}){
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("User-Agent", "Android");
		        params.put("X-Smug-Version", "1.2.2");
		        params.put("X-Smug-ResponseType", "JSON");
		        return params;
		    }
		};
		// Keeps the response out of Volley's cache; the listeners still clear the queue cache
		// afterwards.
		request.setShouldCache(false);
		// 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	
	/**
	 * Yields one SourceFolder per entry of "Albums". An empty array still reports success with an
	 * empty list, while a missing array makes jsonAlbums null, so length() throws and the call
	 * reports failure.
	 */
	public void getAllAlbums(Context context,String sessionId, final String nickname,final LifePicsWebServiceResponse response) {
		// Create URL
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "smugmug.albums.get");
		params.put("APIKey", context.getString(ResourceUtils.getString(context, "lp_smugmug_key")));
		params.put("SessionID", sessionId);
		// Asks for image counts, which optInt reads below with 0 when absent.
		params.put("Extras", "ImageCount");
		final String url = getEndpoint(true, params);
		final RequestQueue queue = Volley.newRequestQueue(mApplicationContext);
		final StringRequest request = new StringRequest(Request.Method.GET, 
				url, new Response.Listener<String>(){
			@Override
			public void onResponse(String result) {
				try {
					// Parse results
					final JSONObject json = new JSONObject(result);
					final JSONArray jsonAlbums = json.optJSONArray("Albums");
					
					// Return SmugMug Albums
					List<SourceFolder> folders = new ArrayList<SourceFolder>();
					for (int i=0;i< jsonAlbums.length();i++) {
						final JSONObject jsonAlbum = jsonAlbums.optJSONObject(i);
						final SourceFolder folder = new SourceFolder();
						// Packs id and Key into one folder id, e.g. id 5 and Key "k" give "5,k";
						// getImagesForAlbumId takes the two parts as separate arguments.
						folder.setFolderId(jsonAlbum.optString("id") + "," + jsonAlbum.optString("Key"));
						folder.setName(jsonAlbum.optString("Title"));
						folder.setPhotoCount(jsonAlbum.optInt("ImageCount",0));
						folder.setThumbnailUrl("http://"+nickname+".smugmug.com/photos/random.mg?AlbumID="+jsonAlbum.optString("id")+"&Size=Thumb&AlbumKey="+jsonAlbum.optString("Key")+"&rand=0");
						folders.add(folder);
					}
					if (response != null) {
						response.resultHandler(true, folders, null, null);
					}
				} catch (Exception ex) {
					if (response != null) {
						response.resultHandler(false, null, null, null);
					}

				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (response != null) {
					response.resultHandler(false, null, null, null);
				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}){
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("User-Agent", "Android");
		        params.put("X-Smug-Version", "1.2.2");
		        params.put("X-Smug-ResponseType", "JSON");
		        return params;
		    }
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	
	/**
	 * Yields one SourceImage per entry of Album.Images, each pointing back to the given folder. A
	 * missing Album or Images object ends in the catch as a failure.
	 */
	public void getImagesForAlbumId(Context context,final SourceFolder folder,String sessionId,String albumId,String albumKey,final LifePicsWebServiceResponse response) {
		// Create URL
		final Map<String, String> params = new HashMap<String, String>();
		params.put("method", "smugmug.images.get");
		params.put("APIKey", context.getString(ResourceUtils.getString(context, "lp_smugmug_key")));
		params.put("SessionID", sessionId);
		// Requests the three large-size URLs, the thumbnail URL and pixel size read in the loop
		// below.
		params.put("Extras", "XLargeURL,X2LargeURL,X3LargeURL,ThumbURL,Width,Height");
		params.put("AlbumID", albumId);
		params.put("AlbumKey", albumKey);
		
		// Build request
		final String url = getEndpoint(true, params);
		final RequestQueue queue = Volley.newRequestQueue(mApplicationContext);
		final StringRequest request = new StringRequest(Request.Method.GET, 
				url, new Response.Listener<String>(){
			@Override
			public void onResponse(String result) {
				try {
					// Parse results
					final JSONObject json = new JSONObject(result);
					JSONObject jsonAlbum = json.optJSONObject("Album");
					JSONArray jsonAlbumImages = jsonAlbum.optJSONArray("Images");
					
					// Iterate through results
					List<SourceImage> imageInfoList = new ArrayList<SourceImage>();
					for (int i=0; i < jsonAlbumImages.length(); i++) {
						JSONObject jsonAlbumImage = jsonAlbumImages.optJSONObject(i);
						// Create image
						SourceImage image = new SourceImage();
						// The null fallback leaves the image id null when "id" is absent, rather
						// than "".
						image.setImageId(jsonAlbumImage.optString("id", null));
						image.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_SMUGMUG);
						image.setThumbnailUrl(jsonAlbumImage.optString("ThumbURL"));
						image.setFolder(folder);
						// Picks the largest URL present: X3Large, then X2Large, then XLarge. An
						// image listing only XLargeURL gets that one; with none of the three, the
						// full URL is not set.
						if (jsonAlbumImage.optString("X3LargeURL", null) != null) {
							image.setFullUrl(jsonAlbumImage.optString("X3LargeURL", null));
						}
						else if (jsonAlbumImage.optString("X2LargeURL", null) != null) {
							image.setFullUrl(jsonAlbumImage.optString("X2LargeURL", null));
						}
						else if (jsonAlbumImage.optString("XLargeURL", null) != null) {
							image.setFullUrl(jsonAlbumImage.optString("XLargeURL", null));
						}
						
						// optInt gives 0 when Width or Height is absent.
						image.setFullImageWidth(jsonAlbumImage.optInt("Width"));
						image.setFullImageHeight(jsonAlbumImage.optInt("Height"));
						// Add image to list
						imageInfoList.add(image);
					}
					
					// Return Images
					if (response != null) {
						response.resultHandler(true, imageInfoList, null, null);
					}
				} catch (Exception ex) {
					if (response != null) {
						response.resultHandler(false, null, null, null);
					}

				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (response != null) {
					response.resultHandler(false, null, null, null);
				}
				queue.getCache().clear(); // Clear result cache after proceesing
				queue.stop();
			}
		}){
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("User-Agent", "Android");
		        params.put("X-Smug-Version", "1.2.2");
		        params.put("X-Smug-ResponseType", "JSON");
		        return params;
		    }
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	
	/**
	 * Appends each pair as key=encoded value plus '&', e.g. {method=m} gives base + "?method=m&",
	 * with the trailing '&' kept. Pair order follows HashMap iteration. An empty map returns the
	 * base text alone.
	 */
	private String getEndpoint(boolean useSecure,Map<String, String> params) {
		StringBuilder strBuilder = new StringBuilder();
		// The host is the setting lp_smugmug_endpoint, which names its scheme.
		strBuilder.append(mApplicationContext.getString(ResourceUtils.getString(mApplicationContext, "lp_smugmug_endpoint")));
		if (params.size() > 0) {
			strBuilder.append("?");
			for (String paramKey : params.keySet()) {
				// Encode values so characters like '&', '+' or '#' can't break the query
				strBuilder.append(paramKey+"="+Uri.encode(params.get(paramKey))+"&");
			}
		}
		return strBuilder.toString();
	}
	
	/**
	 * Builds a new queue only to clear its cache and stop it; newRequestQueue starts the queue, so
	 * stop() ends the threads it began.
	 */
	public void clear() {
		final RequestQueue queue = Volley.newRequestQueue(mApplicationContext);
		queue.getCache().clear();
		queue.stop();
	}
}
