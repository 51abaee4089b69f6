/*
 * Keeps three groups in one private preferences file: the app's consumer key, secret and callback
 * prefix; the access token with its user name; and a pending request token. Each group is written
 * in a single synchronous commit. Stored tokens come back as Token objects only when both their
 * token and secret strings are present. Resetting clears the login but keeps the app details and
 * any request token.
 */
package com.ixsafen;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

/**
 * The app's Twitter details and the user's login, kept in SharedPreferences so that a restart
 * keeps them.
 */
public class TwitterSession
{
	/**
	 * Preference keys. Renaming one leaves values already saved under the old key unreadable.
	 */
	private static final String CONSUMER_KEY = "consumer_key";
	private static final String CONSUMER_SECRET = "consumer_secret";
	private static final String CALLBACK_URL_PREFIX = "callback_url_prefix";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";
	private static final String USERNAME = "username";
	private static final String REQUEST_TOKEN = "request_token";
	private static final String REQUEST_TOKEN_SECRET = "request_token_secret";

	private final SharedPreferences _preferences;


	public TwitterSession( Context context )
	{
		// MODE_PRIVATE limits the "twitter_session" file to this app, so sessions built from any
		// of the app's Contexts read and write the same values.
		_preferences = context.getSharedPreferences( "twitter_session", Context.MODE_PRIVATE );
	}


	public void storeAppDetails( String consumerKey, String consumerSecret, String callbackUrlPrefix )
	{
		// commit() writes synchronously, so all three values are stored together before the method
		// returns.
		_preferences.edit()
			.putString( CONSUMER_KEY, consumerKey )
			.putString( CONSUMER_SECRET, consumerSecret )
			.putString( CALLBACK_URL_PREFIX, callbackUrlPrefix )
			.commit();
	}


	public String getConsumerKey()
	{
		return _preferences.getString( CONSUMER_KEY, null );
	}


	public String getConsumerSecret()
	{
		return _preferences.getString( CONSUMER_SECRET, null );
	}


	public String getCallbackUrlPrefix()
	{
		return _preferences.getString( CALLBACK_URL_PREFIX, null );
	}


	public void setCallbackUrlPrefix( String callbackUrlPrefix )
	{
		_preferences.edit().putString( CALLBACK_URL_PREFIX, callbackUrlPrefix ).commit();
	}


	public void storeAccessToken( Token accessToken, String username )
	{
		_preferences.edit()
			.putString( ACCESS_TOKEN, accessToken.getToken() )
			.putString( ACCESS_TOKEN_SECRET, accessToken.getSecret() )
			.putString( USERNAME, username )
			.commit();
	}


	// null until a login stored a token
	public Token getAccessToken()
	{
		return getToken( ACCESS_TOKEN, ACCESS_TOKEN_SECRET );
	}


	// the request token of a login started in the external browser
	public void storeRequestToken( Token requestToken )
	{
		_preferences.edit()
			.putString( REQUEST_TOKEN, requestToken.getToken() )
			.putString( REQUEST_TOKEN_SECRET, requestToken.getSecret() )
			.commit();
	}


	public Token getRequestToken()
	{
		return getToken( REQUEST_TOKEN, REQUEST_TOKEN_SECRET );
	}


	private Token getToken( String tokenKey, String secretKey )
	{
		String token = _preferences.getString( tokenKey, null );
		String secret = _preferences.getString( secretKey, null );
		// A token saved without its secret, or the reverse, counts as absent and yields null.
		return token != null && secret != null ? new Token( token, secret ) : null;
	}


	public String getUsername()
	{
		return _preferences.getString( USERNAME, null );
	}


	public void resetAccessToken()
	{
		_preferences.edit().remove( ACCESS_TOKEN ).remove( ACCESS_TOKEN_SECRET ).remove( USERNAME ).commit();
	}
}
