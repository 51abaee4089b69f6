/*
 * Runs an OAuth 1.0a Twitter login and signed REST calls for a host that is reached through
 * UnitySendMessage, and reports each outcome as a named message such as loginSucceeded,
 * loginFailed, requestSucceeded or requestFailed. init builds the OAuthService off the calling
 * thread through initBlockingThread. A login fetches a request token and then opens either
 * TwitterDialog or an external browser. The returned oauth_verifier, taken from the dialog
 * listener or from a deep link in onNewIntent, goes to continueLoginWithVerifier, which trades it
 * for an access token, checks it against verify_credentials and stores it in the TwitterSession.
 * The request methods sign calls with _accessToken through _service, and sendDirectMessage uses a
 * twitter4j client built from the session, so init must have run before a login or any request.
 * _service, _requestToken, _accessToken and _twitter are shared by the background threads these
 * methods start.
 */
package com.ixsafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.TwitterObjectFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPlugin extends TwitterPluginBase
{
	/**
	 * Base for every REST URL built in this class; the relative path is appended to it.
	 */
	private static final String apiUrlPrefix = "https://api.twitter.com";
	private static final String apiUploadUrlPrefix = "https://api.twitter.com";
	/**
	 * Matched against incoming URLs by onNewIntent and TwitterDialog, and replaced by
	 * initBlockingThread with the given scheme or the one stored in the session.
	 */
	public static String callbackUrlPrefix = "twitterplugin";

	/**
	 * Set by initBlockingThread; while it is null, the login methods return early.
	 */
	private OAuthService _service;
	/**
	 * Set when a login starts, then passed to getAccessToken in continueLoginWithVerifier together
	 * with the verifier.
	 */
	private Token _requestToken;
	/**
	 * Non-null means logged in; it is restored from the session at init and cleared by logout.
	 */
	private Token _accessToken;
	private TwitterSession _session;
	private Twitter _twitter;


	// grabs the Intent data of an incoming deep link and hands the oauth_verifier to the instance
	public static void onNewIntent( Intent intent )
	{
		Uri uri = intent.getData();
		if( uri != null )
		{
			String uriString = uri.toString();
			if( !uriString.startsWith( callbackUrlPrefix ) )
			{
				Log.i( "Prime31", "deep link not for TwitterPlugin. bailing." );
				return;
			}

			Log.i( "Prime31", "incoming deep link being processed by TwitterPlugin: " + uri );
			Log.i( "Prime31", "login complete. Attempting to fetch the oauth_verifier or see if there is a canceled login." );

			try
			{
				// java.net.URL rejects unknown schemes, so the custom callback prefix is swapped
				// for "http:" before the query is parsed.
				if( !uriString.startsWith( "http" ) )
					uriString = uriString.replace( callbackUrlPrefix, "http:" );

				URL url = new URL( uriString );
			    String query = url.getQuery();
				String verifier = null;

			    // A URL without a query gives no pairs, so it ends in the "cancelled" branch
			    // below.
			    String[] pairs = query != null ? query.split("&") : new String[0];
			    
			    boolean foundVerifier = false;
			    for( String pair : pairs )
			    {
			        String[] kv = pair.split("=");
			        // Only the first oauth_verifier pair is used; the loop stops once it is found.
			        if( URLDecoder.decode( kv[0], "UTF-8" ).equals( "oauth_verifier" ) )
			        {
				        verifier = URLDecoder.decode( kv[1], "UTF-8" );
			            Log.i( "Prime31", "found verifier" );

			            foundVerifier = true;
			            break;
			        }
			    }
			    
			    // A callback without a verifier, such as a denied login, is reported to the host
			    // as a cancel.
			    if( foundVerifier )
			    	TwitterPlugin.instance().continueLoginWithVerifier( verifier );
			    else
			    	TwitterPlugin.instance().UnitySendMessage( "loginFailed", "cancelled" );
			}
			catch( MalformedURLException e )
			{
				e.printStackTrace();
				TwitterPlugin.instance().UnitySendMessage( "loginFailed", "malformedURL: " + e.getMessage() );
			}
			catch( UnsupportedEncodingException e )
			{
				e.printStackTrace();
				TwitterPlugin.instance().UnitySendMessage( "loginFailed", "couldn't decode URL: " + e.getMessage() );
			}
		}
	}
	
	
	/**
	 * Built lazily from the session's stored consumer and access tokens. A login or logout drops
	 * it, so the next call builds it for the current user.
	 */
	private Twitter getTwitter()
	{
		if( _twitter == null )
		{
			Token accessToken = _session.getAccessToken();
	
			// generate a twitter4j Twitter instance
			ConfigurationBuilder cb = new ConfigurationBuilder();
			// The JSON store is enabled so TwitterObjectFactory.getRawJSON in sendDirectMessage
			// can return the raw response of a call.
			cb.setDebugEnabled( true )
			  .setJSONStoreEnabled( true )
			  .setOAuthConsumerKey( _session.getConsumerKey() )
			  .setOAuthConsumerSecret( _session.getConsumerSecret() )
			  .setOAuthAccessToken( accessToken.getToken() )
			  .setOAuthAccessTokenSecret( accessToken.getSecret() );
			
			_twitter = new TwitterFactory( cb.build() ).getInstance();
		}

		return _twitter;
	}
	
	
	/**
	 * Runs synchronously, so callers run it off the UI thread. Null key and secret mean "reload
	 * from the session": continueLoginWithVerifier uses this when _service was lost. Non-null
	 * values are saved to the session for that later reload. It always ends by sending
	 * twitterInitialized.
	 */
	private void initBlockingThread( String consumerKey, String consumerSecret, String callbackScheme )
	{
		// save the callbackScheme for later use in our deep linking so that we know that the callback belongs to us
		TwitterPlugin.callbackUrlPrefix = callbackScheme;

		Log.i( "Prime31", "initializing Twitter service" );
		_session = new TwitterSession( getActivity() );
		// A stored token makes isLoggedIn true right after init, without a new login.
		_accessToken = _session.getAccessToken();
		// a browser login started before a restart still needs its request token
		_requestToken = _session.getRequestToken();

		if( consumerKey != null && consumerSecret != null )
		{
			_session.storeAppDetails( consumerKey, consumerSecret, callbackScheme );
		}
		else
		{
			consumerKey = _session.getConsumerKey();
			consumerSecret = _session.getConsumerSecret();
			TwitterPlugin.callbackUrlPrefix = _session.getCallbackUrlPrefix();
		}

		// The callback given here is the OAuth callback, so Twitter redirects to a URL starting
		// with callbackUrlPrefix, which is what TwitterDialog and onNewIntent look for.
		_service = new ServiceBuilder()
			                      .provider( TwitterApi.SSL.class )
			                      .apiKey( consumerKey )
			                      .apiSecret( consumerSecret )
			                      .callback( TwitterPlugin.callbackUrlPrefix )
			                      .build();
		
		Log.i( "Prime31", "initialized Twitter service." );
		UnitySendMessage( "twitterInitialized", "" );
	}
	
	
	/**
	 * If an access token already exists, it reports loginSucceeded with the stored username and
	 * shows nothing. Otherwise it builds the listener and the dialog on the UI thread.
	 */
	private void showLoginDialog( final String url )
	{
		if( isLoggedIn() )
		{
			UnitySendMessage( "loginSucceeded", _session.getUsername() );
		}
		else
		{
			runSafelyOnUiThread( new Runnable()
			{
				public void run()
				{
					TwitterDialog.DialogListener listener = new TwitterDialog.DialogListener()
					{
						public void onComplete( final String url ) 
						{
							Log.i( "Prime31", "login complete. fetching oauth_verifier" );
						    
						    try
							{
								String uriString = url;
								// Uses the same verifier parsing as onNewIntent. URLs that already
								// start with "http", such as ones caught only by their
								// oauth_token= parameter, are parsed unchanged.
								if( !uriString.startsWith( "http" ) )
									uriString = uriString.replace( callbackUrlPrefix, "http:" );

								URL realUrl = new URL( uriString );
							    String query = realUrl.getQuery();
								String verifier = null;

							    String[] pairs = query != null ? query.split("&") : new String[0];
							    
							    boolean foundVerifier = false;
							    for( String pair : pairs )
							    {
							        String[] kv = pair.split("=");
							        if( URLDecoder.decode( kv[0], "UTF-8" ).equals( "oauth_verifier" ) )
							        {
								        verifier = URLDecoder.decode( kv[1], "UTF-8" );
							            Log.i( "Prime31", "found verifier" );
							
							            foundVerifier = true;
							            break;
							        }
							    }
							    
							    if( foundVerifier )
							    	continueLoginWithVerifier( verifier );
							    else
							    	UnitySendMessage( "loginFailed", "cancelled" );
							}
							catch( MalformedURLException e )
							{
								e.printStackTrace();
								UnitySendMessage( "loginFailed", "malformedURL: " + e.getMessage() );
							}
							catch( UnsupportedEncodingException e )
							{
								e.printStackTrace();
								UnitySendMessage( "loginFailed", "couldn't decode URL: " + e.getMessage() );
							}
						}
						
						public void onError( final String error ) 
						{
							UnitySendMessage( "loginFailed", error );
						}
					};
					
					Log.i( "Prime31", "prepping login dialog with url: " + url );
					TwitterDialog dialog = new TwitterDialog( getActivity(), url, listener );
					// Closing the dialog with the back key cancels it; this is reported like a
					// denied login.
					dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel( DialogInterface dialogInterface )
						{
							UnitySendMessage( "loginFailed", "cancelled" );
						}
					});
					dialog.show();
				}
			} );
		}
	}
	
	
	/**
	 * Runs on its own thread because both the token exchange and verify_credentials are network
	 * calls; every outcome is sent to the host as loginSucceeded or loginFailed.
	 */
	private void continueLoginWithVerifier( final String oauthVerifier )
	{
		new Thread( new Runnable()
		{
			public void run()
			{
				Log.i( "Prime31", "continuing login with verifier" );
				Response response;
				try
				{
					// A null service means init state is gone, so it is rebuilt from the session
					// values saved by an earlier init.
					if( _service == null )
					{
						Log.i( "Prime31", "null service found. this probably means we got jettisoned while in the background. doing blocking init on background thread now" );
						initBlockingThread( null, null, null );
					}
					
					Verifier verifier = new Verifier( oauthVerifier );
					Log.i( "Prime31", "Fetching access token" );
					// Needs the _requestToken fetched by showLoginDialog before the verifier
					// arrived (restored from the session after a restart).
					_accessToken = _service.getAccessToken( _requestToken, verifier );

					Log.i( "Prime31", "Got access token. preparing request to verify_credentials" );
					// verify_credentials returns the signed-in user's profile, whose "name" field
					// becomes the stored username.
					OAuthRequest oAuthRequest = new OAuthRequest( Verb.GET, apiUrlPrefix + "/1.1/account/verify_credentials.json" );
					_service.signRequest( _accessToken, oAuthRequest );
					response = oAuthRequest.send();
				}
				catch( IllegalArgumentException e )
				{
					UnitySendMessage( "loginFailed", e.getMessage() );
					return;
				}
				catch( Exception e )
				{
					UnitySendMessage( "loginFailed", e.getMessage() );
					return;
				}

				try
				{
					// if we made it this far we were able to get the access token so lets try to fetch some info now
	    			Log.i( "Prime31", "credentials verified. getting body" );
					// A body that is not JSON, or one without a "name" field, lands in the
					// JSONException branch and is reported as loginFailed.
					JSONObject json = new JSONObject( response.getBody() );

					// make sure we grab the user name from the json response
					String userName = json.getString( "name" );
	
					// store the access token and username locally
					_session.storeAccessToken( _accessToken, userName );
					_twitter = null;
	
					// inform Unity of the good times
					UnitySendMessage( "loginSucceeded", userName );
				}
				catch( JSONException e )
				{
					UnitySendMessage( "loginFailed", e.getMessage() );
				}
			}
		} ).start();
	}


	/**
	 * Any method other than "get" (in any letter case) becomes POST; for example, "DELETE" is sent
	 * as POST. Parameters are added to the query string for both verbs.
	 */
	private void performRequestInternal( String httpMethod, final String relativeURL, Bundle parameters )
	{
		try
		{
			Verb httpVerb = ( httpMethod.compareToIgnoreCase( "get" ) == 0 ) ? Verb.GET : Verb.POST;
			// Example: "1.1/statuses/home_timeline.json" becomes
			// "/1.1/statuses/home_timeline.json" before the prefix is added.
			String url = relativeURL.startsWith( "/" ) ? relativeURL : "/" + relativeURL;

			OAuthRequest oAuthRequest = new OAuthRequest( httpVerb, apiUrlPrefix + url );

			if( parameters != null )
			{				
				for( String key : parameters.keySet() )
					oAuthRequest.addQuerystringParameter( key, parameters.getString( key ) );
			}
			// Without a prior login, _accessToken is null; any exception thrown from here on is
			// reported as requestFailed.
			_service.signRequest( _accessToken, oAuthRequest );

			Response response = oAuthRequest.send();
			// A status outside the success range is turned into an exception, so the host gets
			// requestFailed with the code instead of the body.
			if( !response.isSuccessful() )
				throw new Exception( "Twitter returned status code: " + response.getCode() );

			UnitySendMessage( "requestSucceeded", response.getBody() );
		}
		catch( Exception e )
		{
	    	String msg = e.getMessage();
	    	// Some exceptions carry no message, so a fixed text is sent instead of null.
	    	msg = msg == null ? "Error performing request" : msg;
	    	UnitySendMessage( "requestFailed", msg );
		}
	}


	/**
	 * Works like performRequestInternal, except that jsonString becomes the request body with a
	 * JSON content type instead of query parameters.
	 */
	private void performRawRequestInternal( String httpMethod, final String relativeURL, String jsonString )
	{
		try
		{
			Verb httpVerb = ( httpMethod.compareToIgnoreCase( "get" ) == 0 ) ? Verb.GET : Verb.POST;
			String url = relativeURL.startsWith( "/" ) ? relativeURL : "/" + relativeURL;

			OAuthRequest oAuthRequest = new OAuthRequest( httpVerb, apiUrlPrefix + url );
			Log.i( "Prime31", "injecting application/json header" );
			oAuthRequest.addHeader( "Content-Type", "application/json" );
			oAuthRequest.addPayload( jsonString );

			_service.signRequest( _accessToken, oAuthRequest );

			Response response = oAuthRequest.send();
			if( !response.isSuccessful() )
				throw new Exception( "Twitter returned status code: " + response.getCode() );

			UnitySendMessage( "requestSucceeded", response.getBody() );
		}
		catch( Exception e )
		{
	    	String msg = e.getMessage();
	    	msg = msg == null ? "Error performing request" : msg;
	    	UnitySendMessage( "requestFailed", msg );
		}
	}


	/**
	 * Always a POST. relativeURL is appended as is, so it must start with "/". parameters must
	 * hold a "status" entry.
	 */
	private void performMultipartRequestInternal( final String relativeURL, Bundle parameters, byte[] imageBytes )
	{
		try
		{
			OAuthRequest oAuthRequest = new OAuthRequest( Verb.POST, apiUrlPrefix + relativeURL );
			
			// Fixed multipart boundary; the image and status bytes must not contain this sequence.
			String boundary = "---------------------------14737809831466499882746641449";
			oAuthRequest.addHeader( "Content-Type", "multipart/form-data; boundary=" + boundary );
			oAuthRequest.addHeader( "Connection", "Keep-Alive" );

			ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
			// The first part carries the image bytes as file field "media[]", each part ending in
			// CRLF.
			allBytes.write( ("--" + boundary + "\r\n").getBytes() );
			allBytes.write( "Content-Disposition: form-data; name=\"media[]\"; filename=\"screenshot.png\"\r\n".getBytes() );
			allBytes.write( "Content-Type: application/octet-stream\r\n\r\n".getBytes() );
			allBytes.write( imageBytes );
			allBytes.write( "\r\n".getBytes() );
			
			allBytes.write( ("--" + boundary + "\r\n").getBytes() );
			allBytes.write( "Content-Disposition: form-data; name=\"status\"\r\n\r\n".getBytes() );
			allBytes.write( parameters.getString( "status" ).getBytes() );
			allBytes.write( "\r\n".getBytes() );
			
			// The closing boundary has a trailing "--", which ends the multipart body.
			allBytes.write( ("--" + boundary + "--\r\n").getBytes() );
			
			oAuthRequest.addPayload( allBytes.toByteArray() );

			_service.signRequest( _accessToken, oAuthRequest );

			Response response = oAuthRequest.send();
			Log.i( "Prime31", "Twitter response status code: " + response.getCode() );
			
			if( !response.isSuccessful() )
				throw new Exception( "Twitter returned status code: " + response.getCode() );

			UnitySendMessage( "requestSucceeded", response.getBody() );
		}
		catch( Exception e )
		{
	    	String msg = e.getMessage();
	    	msg = msg == null ? "Error performing request" : msg;
	    	UnitySendMessage( "requestFailed", msg );
		}
	}

	
	// public api
	public void init( final String consumerKey, final String consumerSecret, final String callbackScheme )
	{
		// Building the session and service touches storage, so it runs on a new thread;
		// twitterInitialized tells the host when it is done.
		new Thread( new Runnable()
		{
			public void run()
			{
				initBlockingThread( consumerKey, consumerSecret, callbackScheme );
			}
		} ).start();
	}


	public boolean isLoggedIn()
	{
		// Checks only that a token exists, not that Twitter still accepts it.
		return _accessToken != null;
	}


	public String getAccessToken()
	{
		return _accessToken != null ? _accessToken.getToken() : null;
	}


	public String getTokenSecret()
	{
		return _accessToken != null ? _accessToken.getSecret() : null;
	}


	/**
	 * Two steps: fetch a request token on a background thread (a network call), then switch to the
	 * UI thread to open the dialog with the authorization URL.
	 */
	public void showLoginDialog()
	{
		if( _service == null )
		{
			Log.i( "Prime31", "service is null. We can't do anything until init is called" );
			return;
		}
		
		// we need to fetch a request token to start the whole dialog process
		Log.i( "Prime31", "spawning new thread to fetch request token" );
		Thread t = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{	
					_requestToken = _service.getRequestToken();
		
					Log.i( "Prime31", "received request token" );

					// get the request url from the service and then run on the UI thread to pop the dialog
					final String authUrl = _service.getAuthorizationUrl( _requestToken );
					
					runSafelyOnUiThread( new Runnable()
					{
						public void run()
						{
							Log.i( "Prime31", "showing login dialog" );
							showLoginDialog( authUrl );
						}
					} );
				}
				catch( Exception e )
				{
					UnitySendMessage( "loginFailed", e.getMessage() );
					Log.i( "Prime31", "error getting token: " + e.getMessage() );
				}
			}
		} );
		t.start();
	}

	
	// logs in through the external browser instead of the inline dialog; the result comes back as a deep link to onNewIntent
	public void showLoginDialogViaExternalBrowser( String callbackScheme )
	{
		initBlockingThread( _session.getConsumerKey(), _session.getConsumerSecret(), callbackScheme + "://connect" );
		
		if( _service == null )
		{
			Log.i( "Prime31", "service is null. We can't do anything until init is called" );
			return;
		}

		Log.i( "Prime31", "you have requested for an external browser to be used for authentication so please ensure you have properly setup your intent-filter in your AndroidManifest" );
		Log.i( "Prime31", "storing new callbackUrl: " + callbackScheme );
		// Saved in the session so a later reload in initBlockingThread restores the same prefix.
		_session.setCallbackUrlPrefix( callbackScheme + "://connect" );

		Log.i( "Prime31", "spawning new thread to fetch request token" );
		Thread t = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					_requestToken = _service.getRequestToken();
					// Persisted so the deep link can finish the login after a restart.
					_session.storeRequestToken( _requestToken );
					Log.i( "Prime31", "received request token" );

					// get the request url from the service and then run on the UI thread to open the browser
					final String authUrl = _service.getAuthorizationUrl( _requestToken );
					
					runSafelyOnUiThread( new Runnable()
					{
						public void run()
						{
							Log.i( "Prime31", "opening external browser for authentication" );
							// ACTION_VIEW hands the authorization URL to whichever app handles web
							// links.
							getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( authUrl ) ) );
						}
					} );
				}
				catch( Exception e )
				{
					UnitySendMessage( "loginFailed", e.getMessage() );
					Log.i( "Prime31", "error getting token: " + e.getMessage() );
				}
			}
		} );
		t.start();
	}


	public void logout()
	{
		// Only login state is cleared; _service and the consumer details stay, so a new login can
		// start without calling init again.
		_session.resetAccessToken();
		_accessToken = null;
		_requestToken = null;
		_twitter = null;
	}


	public void postUpdateWithImage( final String update, final byte[] image )
	{
	    new Thread( new Runnable()
	    {
	    	public void run()
	    	{
				Log.i( "Prime31", "got image bytes with length: " + image.length );

				Bundle params = new Bundle();
				params.putString( "status", update );
				// The upload path already starts with "/", which performMultipartRequestInternal
				// requires.
				performMultipartRequestInternal( "/1.1/statuses/update_with_media.json", params, image );
	    	}
	    } ).start();
	}


	public void performRequest( final String httpMethod, final String relativeUrl, final String jsonString )
	{
	    new Thread( new Runnable()
	    {
	    	public void run()
	    	{
	    		// decode the json data into a Bundle and send the request
				try
				{
					Bundle parameters = null;
					// A null or empty string means the request is sent without parameters.
					if( jsonString != null && jsonString.length() > 0 )
					{
						parameters = new Bundle();
						JSONObject json = new JSONObject( jsonString );
				    	Iterator<String> iter = json.keys();
				    	while( iter.hasNext() )
				    	{
				    	    String key = iter.next();
				    	    // Each value is read as a string, so numbers or nested objects are
				    	    // passed in their text form.
				    	    String value = json.getString( key );
				    	    parameters.putString( key, value );
				    	}
					}
					performRequestInternal( httpMethod, relativeUrl, parameters );
				}
				catch( JSONException e )
				{
					// A JSON decoding error is only logged; no request is made and no message is
					// sent to the host.
					Log.i( "Prime31", "error decoding request data: " + e.getMessage() );
				}
	    	}
	    } ).start();
	}
	
	
	public void sendDirectMessage( final String to, final String message )
	{
	    new Thread( new Runnable()
	    {
	    	public void run()
	    	{
	    		try
	    		{
	    			// Any failure, including a missing login, is reported back to Unity here.
	    			Twitter twitter = getTwitter();
	    			// getRawJSON returns the response text stored by the JSON store that
	    			// getTwitter enables.
	    			String json = TwitterObjectFactory.getRawJSON( twitter.sendDirectMessage( to, message ) );
	    			UnitySendMessage( "requestSucceeded", json );
	    		}
	    		catch( Exception e )
	    		{
	    	    	e.printStackTrace();
	    	    	String msg = e.getMessage();
	    	    	msg = msg == null ? "Error performing request" : msg;
	    	    	UnitySendMessage( "requestFailed", msg );
	    		}
	    	}
	    } ).start();
	}
}
