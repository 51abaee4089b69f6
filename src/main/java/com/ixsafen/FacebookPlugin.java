/*
 * Connects the Facebook Android SDK to callers that receive results as named messages sent with
 * UnitySendMessage. Static lifecycle hooks initialize the SDK, create the shared CallbackManager
 * and AppEventsLogger, and record any launch URL. Instance methods then start logins, share,
 * invite and game-request dialogs, Graph requests and app-event logging, mostly posted through
 * runSafelyOnUiThread. Every login and dialog callback is registered on the one CallbackManager,
 * so onCreate must run first and onActivityResult must keep forwarding results to it.
 */
package com.ixsafen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FacebookPlugin extends FacebookPluginBase
{
	/**
	 * Static so the URL outlives any instance; stays the empty string until a launch or new intent
	 * carries data, and the latest such intent overwrites it.
	 */
	private static String _appLaunchUrl = "";
	/**
	 * Null until onCreate creates it; every dialog registers its callback here, and
	 * onActivityResult feeds activity results into it.
	 */
	CallbackManager _callbackManager;
	/**
	 * Null until onCreate creates it, which is why each logging method below checks for null
	 * before use.
	 */
	AppEventsLogger _logger;
	/**
	 * Re-applied to LoginManager on every setSessionLoginBehavior call, including calls whose
	 * string matches no case.
	 */
	private LoginBehavior _loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	/**
	 * Must run before any instance method that uses _callbackManager or _logger. The SDK has to be
	 * initialized before the callback manager and logger are created, so the order of steps below
	 * matters.
	 */
	public static void onCreate( Bundle savedInstanceState )
	{
        FacebookSdk.addLoggingBehavior( LoggingBehavior.REQUESTS );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.APP_EVENTS );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.DEVELOPER_ERRORS );

        FacebookPlugin.instance();


		Log.i( "Prime31", "calling through to sdkInitialize now" );
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		Log.i( "Prime31", "sdkInitialize complete" );

		instance()._callbackManager = CallbackManager.Factory.create();
		instance()._logger = AppEventsLogger.newLogger(getActivity());
		// Login outcomes: success sends the token string as "sessionOpened", cancel sends
		// "loginFailed" with "canceled", and an error sends "loginFailed" with the exception
		// message.
		LoginManager.getInstance().registerCallback( instance()._callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess( LoginResult loginResult )
			{
				Log.i( "Prime31", "onSuccess: " + loginResult );
				FacebookPluginBase.instance().UnitySendMessage( "sessionOpened", loginResult.getAccessToken().getToken() );
			}
			

			@Override
			public void onCancel()
			{
				Log.i( "Prime31", "onCancel" );
				FacebookPluginBase.instance().UnitySendMessage( "loginFailed", "canceled" );
			}
			

			@Override
			public void onError( FacebookException error )
			{
				Log.i( "Prime31", "onError: " + error );
				FacebookPluginBase.instance().UnitySendMessage( "loginFailed", error.getMessage() );
			}
		});


		// The raw data URI of the launching intent is stored as is; the App Links target found
		// below is only logged, not stored.
		Uri launchUrl = getActivity().getIntent().getData();
		if( launchUrl != null )
		{
			Log.i( "Prime31", "incoming deep link from Facebook: " + launchUrl );
			_appLaunchUrl = launchUrl.toString();
		}


		// the first step in using the App Links SDK is to use AppLinks.getTargetUrlFromInboundIntent
		// to see if the incoming Intent has App Link data.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent( getActivity(), getActivity().getIntent() );
		if( targetUrl != null )
			Log.i( "Prime31", "AppLinks found this launch URL: " + targetUrl.toString() );
	}


	/**
	 * A failure here is only logged, so resuming continues even if event activation throws.
	 */
	public static void onResume()
	{
		try
		{
			AppEventsLogger.activateApp( getActivity() );
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "AppEventsLogger failed: " + e );
		}
	}


	public static void onPause()
	{
		AppEventsLogger.deactivateApp( getActivity() );
	}


	/**
	 * An intent with no data leaves the previously stored launch URL unchanged.
	 */
	public static void onNewIntent( Intent intent )
	{
		Uri launchUrl = intent.getData();
		if( launchUrl != null )
		{
			Log.i( "Prime31", "incoming deep link from Facebook: " + launchUrl );
			_appLaunchUrl = launchUrl.toString();
		}
	}


	/**
	 * Forwards activity results (for example after the user was sent to the
	 * Facebook app to authorize) to the callback manager.
	 * @param requestCode
	 * @param responseCode
	 * @param intent
	 */
	public static void onActivityResult( int requestCode, int responseCode, Intent intent )
	{
		Log.i( "Prime31", "onActivityResult called. Data incoming..." );
		Log.i( "Prime31", "-- responseCode: " + responseCode );
		Log.i( "Prime31", "-- requestCode: " + requestCode );

		// The intent itself may be null, so both it and its extras are checked before the bundle
		// is converted for logging.
		if( intent != null && intent.getExtras() != null )
			Log.i( "Prime31", "-- bundle: " + instance().bundleToJSON( intent.getExtras() ) );
		else
			Log.i( "Prime31", "-- extras were null. nothing to report." );

		// Without this forwarding, login and dialog callbacks registered on the manager do not
		// fire; the manager must already exist, so onCreate has to have run.
		instance()._callbackManager.onActivityResult( requestCode, responseCode, intent );
	}

	
	/**
	 * Computes a SHA digest of each signing certificate of this package, Base64-encodes it and
	 * logs it at debug level. Any exception ends the loop quietly, so some or all hashes may not
	 * be logged.
	 */
	private void printKeyHash()
	{
		try 
		{
			String packageName = getActivity().getApplicationContext().getPackageName();
		    PackageInfo info = getActivity().getPackageManager().getPackageInfo( packageName, PackageManager.GET_SIGNATURES );
		    for( Signature signature : info.signatures ) 
		    {
		        MessageDigest messageDigest = MessageDigest.getInstance( "SHA" );
		        messageDigest.update( signature.toByteArray() );
		        Log.d( "Prime31", "your keyhash for this specific apk is: " + Base64.encodeToString( messageDigest.digest(), Base64.DEFAULT ) );
		   }
		} 
		catch( Exception e ) {}
	}
	
	
	/**
	 * Maps the caller's names onto SDK values, e.g. "SUPPRESS_SSO" gives WEB_ONLY and "SSO_ONLY"
	 * gives NATIVE_ONLY. An unknown string keeps the previous value, and a null string throws from
	 * equals.
	 */
	public void setSessionLoginBehavior( String behavior )
	{
		if( behavior.equals( "SSO_ONLY" ) )
			_loginBehavior = LoginBehavior.NATIVE_ONLY;
		else if( behavior.equals( "SSO_WITH_FALLBACK" ) )
			_loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
		else if( behavior.equals( "SUPPRESS_SSO" ) )
			_loginBehavior = LoginBehavior.WEB_ONLY;

		LoginManager.getInstance().setLoginBehavior( _loginBehavior );
	}


	/**
	 * Any string other than the four listed names falls back to NONE, the same as "None".
	 */
	public void setDefaultAudience( String audience )
	{
		DefaultAudience aud = DefaultAudience.NONE;
		if( audience.equals( "None" ) )
			aud = DefaultAudience.NONE;
		else if( audience.equals( "OnlyMe" ) )
			aud = DefaultAudience.ONLY_ME;
		else if( audience.equals( "Friends" ) )
			aud = DefaultAudience.FRIENDS;
		else if( audience.equals( "Everyone" ) )
			aud = DefaultAudience.EVERYONE;

		LoginManager.getInstance().setDefaultAudience( aud );
	}


	public String getAppLaunchUrl()
	{
		return _appLaunchUrl;
	}


	/**
	 * The only effect is the optional key-hash logging; SDK setup itself happens in onCreate.
	 */
	public void init( boolean enablePrintKeyhash )
	{
		if( enablePrintKeyhash )
			printKeyHash();
	}
	
	
	/**
	 * Copies the array into a list, e.g. {"email","public_profile"} becomes a list of two. The
	 * outcome arrives later through the LoginManager callback registered in onCreate, not as a
	 * return value.
	 */
	public void loginWithReadPermissions( final String[] permissions )
	{	
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{
				List<String> permList = new ArrayList<String>( permissions.length );
				for( int i = 0; i < permissions.length; i++ )
					permList.add( permissions[i] );

				LoginManager.getInstance().logInWithReadPermissions( getActivity(), permList );
			}
		});
	}
	
	
	public void loginWithPublishPermissions( final String[] permissions )
	{	
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{
				List<String> permList = new ArrayList<String>( permissions.length );
				for( int i = 0; i < permissions.length; i++ )
					permList.add( permissions[i] );

				LoginManager.getInstance().logInWithPublishPermissions( getActivity(), permList );
			}
		});
	}
	
	
	/**
	 * Does nothing when no user is logged in, so repeated calls are harmless.
	 */
	public void logout()
	{
		if( AccessToken.getCurrentAccessToken() != null )
		{
			Log.i( "Prime31", "logging out user: " + AccessToken.getCurrentAccessToken().getUserId() );
			LoginManager.getInstance().logOut();
		}
	}
	
	
	public boolean isSessionValid()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	
	/**
	 * Returns the empty string rather than null when there is no current token.
	 */
	public String getAccessToken()
	{
		if( AccessToken.getCurrentAccessToken() != null )
			return AccessToken.getCurrentAccessToken().getToken();
		
		return "";
	}

	
	/**
	 * Returns JSON array text such as ["email","public_profile"], or "[]" when there is no token
	 * or building the array fails.
	 */
	public String getSessionPermissions()
	{
		if( AccessToken.getCurrentAccessToken() == null )
			return "[]";
		
		try
		{
			JSONArray array = new JSONArray();
			for( String permission : AccessToken.getCurrentAccessToken().getPermissions() )
				array.put( permission );
			return array.toString();
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "error creating JSON from permissions: " + e.getMessage() );
			return "[]";
		}
	}


	/**
	 * Expects a JSON object whose keys contentURL, title, description and imageURL are each
	 * optional.
	 */
	public void showFacebookShareDialog( final String jsonString )
	{
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{
				// parse out parameters
				String description = null;
				String imageURL = null;
				String contentURL = null;
				String title = null;
				// A parse failure is only logged; values read before the failure are kept, later
				// ones stay null, and the dialog is still attempted.
				try
				{
					JSONObject json = new JSONObject( jsonString );
					contentURL = json.has( "contentURL" ) ? json.getString( "contentURL" ) : null;
					title = json.has( "title" ) ? json.getString( "title" ) : null;
					description = json.has( "description" ) ? json.getString( "description" ) : null;
					imageURL = json.has( "imageURL" ) ? json.getString( "imageURL" ) : null;
				}
				catch( Exception e )
				{
					Log.i( "Prime31", "error parsing out dialog parameters: " + e );
				}


				ShareDialog dialog = new ShareDialog( getActivity() );
				// The callback is registered before show so the result is delivered through
				// _callbackManager once onActivityResult forwards it.
				dialog.registerCallback( _callbackManager, new FacebookCallback<Sharer.Result>()
				{
					@Override
					public void onSuccess( Sharer.Result result )
					{
						Bundle bundle = new Bundle();
						bundle.putString("post_id", result.getPostId());

						UnitySendMessage( "shareDialogSucceeded", bundleToJSON( bundle ) );
	                	Log.i( "Prime31", "shareDialog onSuccess. postId: " + result.getPostId() );
	                	Log.i( "Prime31", "---------------------- bundle: " + bundleToJSON( bundle ) );
					}


					@Override
					public void onCancel()
					{
						UnitySendMessage( "shareDialogFailed", "canceled" );
					}
					

					@Override
					public void onError( FacebookException error )
					{
	                	Log.i( "Prime31", "share dialog: onError: " + error );
						UnitySendMessage( "shareDialogFailed", error.getMessage() );
					}
				});


				// When the dialog cannot be shown, the failure is only logged and no failure
				// message is sent back.
				if( ShareDialog.canShow( ShareLinkContent.class ) )
				{
					ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
					if( title != null )
						linkContent.setContentTitle( title );
					if( description != null )
						linkContent.setContentDescription( description );
					if( imageURL != null )
						linkContent.setImageUrl( Uri.parse( imageURL ) );
					if( contentURL != null )
						linkContent.setContentUrl( Uri.parse( contentURL ) );

					dialog.show( linkContent.build() );
				}
				else
				{
					Log.i( "Prime31", "Cannot present native share dialog. aborting." );
				}
			}
		});
	}


	/**
	 * Only appLinkUrl is checked; previewImageUrl is passed to the builder even when null.
	 */
	public void showAppInviteDialog( final String appLinkUrl, final String previewImageUrl )
	{
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{
				if( appLinkUrl == null )
				{
					Log.e( "Prime31", "aborting sending the AppInviteDialog. The appLinkUrl parameter is missing and it is required." );
					return;
				}


				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl( appLinkUrl )
						.setPreviewImageUrl( previewImageUrl )
						.build();

				AppInviteDialog dialog = new AppInviteDialog( getActivity() );
				dialog.registerCallback( _callbackManager, new FacebookCallback<AppInviteDialog.Result>()
				{
					public void onSuccess( AppInviteDialog.Result result )
					{
						Log.i( "Prime31", "app invite dialog: onSuccess: " + result );
						// The invite result's data bundle is sent as JSON under the same
						// "shareDialogSucceeded" name the share dialog uses.
						UnitySendMessage( "shareDialogSucceeded", bundleToJSON( result.getData() ) );
					}


					public void onCancel()
					{
						UnitySendMessage( "shareDialogFailed", "canceled" );
					}


					public void onError( FacebookException error )
					{
						Log.i( "Prime31", "share dialog: onError: " + error );
						UnitySendMessage( "shareDialogFailed", error.getMessage() );
					}
				} );


				if( dialog.canShow( content ) )
					dialog.show( content );
				else
					Log.e( "Prime31", "cannot show AppInviteDialog. Facebook's canShow method returned false" );
			}
		});
	}


	/**
	 * Reads optional keys title, message, objectId, data, actionType, recipients and
	 * recipientSuggestions from a JSON object.
	 */
	public void showGameRequestDialog( final String jsonString )
	{
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{
				// parse out parameters
				GameRequestContent.ActionType actionType = GameRequestContent.ActionType.SEND;
				// A separate flag is needed because actionType already defaults to SEND, so its
				// value alone cannot show whether the caller chose one.
				boolean setActionType = false;
				String data = null;
				String objectId = null;
				List<String> recipients = new ArrayList<String>();
				List<String> recipientSuggestions = new ArrayList<String>();
				String message = null;
				String title = null;
				try
				{
					JSONObject json = new JSONObject( jsonString );
					title = json.has( "title" ) ? json.getString( "title" ) : null;
					message = json.has( "message" ) ? json.getString( "message" ) : null;
					objectId = json.has( "objectId" ) ? json.getString( "objectId" ) : null;
					data = json.has( "data" ) ? json.getString( "data" ) : null;

					// "Send", "Turn" and "AskFor" map to SEND, TURN and ASKFOR; an empty or
					// unmatched name leaves the flag false, so no action type is set.
					if( json.has( "actionType" ) && json.getString( "actionType" ).length() > 0 )
					{
						String actionTypeName = json.getString( "actionType" );
						switch( actionTypeName )
						{
							case "Send":
								setActionType = true;
								actionType = GameRequestContent.ActionType.SEND;
								break;
							case "Turn":
								setActionType = true;
								actionType = GameRequestContent.ActionType.TURN;
								break;
							case "AskFor":
								setActionType = true;
								actionType = GameRequestContent.ActionType.ASKFOR;
								break;
						}
					}

					// if we have recipients, add them to the list
					if( json.has( "recipients" ) )
					{
						JSONArray recipientArray = json.getJSONArray( "recipients" );
						for( int i = 0; i < recipientArray.length(); i++ )
						{
							String recipient = recipientArray.getString(i);
							recipients.add( recipient );
						}
					}
					else
					{
						// A missing key becomes null, while a parse failure earlier leaves an
						// empty list; the size checks later treat both the same way.
						recipients = null;
					}

					// if we have recipientSuggestions, add them to the list
					if( json.has( "recipientSuggestions" ) )
					{
						JSONArray recipientSuggArray = json.getJSONArray( "recipientSuggestions" );
						for( int i = 0; i < recipientSuggArray.length(); i++ )
						{
							String recipient = recipientSuggArray.getString( i );
							recipientSuggestions.add( recipient );
						}
					}
					else
					{
						recipientSuggestions = null;
					}
				}
				catch( Exception e )
				{
					Log.i( "Prime31", "error parsing out dialog parameters: " + e );
				}
				

				// Message and title go in even when null; the optional fields below are added only
				// when non-empty.
				GameRequestContent.Builder builder = new GameRequestContent.Builder()
						.setMessage( message )
						.setTitle( title );

				// only set an ActionType when one was provided
				if( setActionType )
				{
					Log.i( "Prime31", "Setting actionType on GameRequestContent: " + actionType );
					builder.setActionType( actionType );
				}

				if( data != null && data.length() > 0 )
					builder.setData( data );
				if( objectId != null && objectId.length() > 0 )
					builder.setObjectId( objectId );
				if( recipientSuggestions != null && recipientSuggestions.size() > 0 )
					builder.setSuggestions( recipientSuggestions );
				if( recipients != null && recipients.size() > 0 )
					builder.setRecipients( recipients );
				
				GameRequestContent content = builder.build();
				
				
				GameRequestDialog dialog = new GameRequestDialog( getActivity() );
				dialog.registerCallback( _callbackManager, new FacebookCallback<GameRequestDialog.Result>()
				{
					public void onSuccess( GameRequestDialog.Result result )
					{
						Bundle bundle = new Bundle();
						bundle.putString( "request", result.getRequestId() );
						// Recipient IDs are copied into a String array so the bundle can carry
						// them under "to".
						bundle.putStringArray( "to", result.getRequestRecipients().toArray( new String[0] ) );

						Log.i( "Prime31", "game request dialog: onSuccess: " + result );
						UnitySendMessage( "gameDialogSucceeded", bundleToJSON( bundle ) );
					}


					public void onCancel()
					{	
						UnitySendMessage( "gameDialogFailed", "canceled" );
					}
					

					public void onError( FacebookException error)
					{
						Log.i( "Prime31", "share dialog: onError: " + error );
						UnitySendMessage( "gameDialogFailed", error.getMessage() );
					}

				});


				if( dialog.canShow( content ) )
					dialog.show(content);
				else
					Log.e( "Prime31", "cannot show GameRequestDialog. Facebook's canShow method returned false" );
			}
		});
		

	}
	

	/**
	 * Parameters are converted on the calling thread before posting. The method name is
	 * upper-cased, so "post" becomes POST, and an unrecognized name makes valueOf throw
	 * IllegalArgumentException inside the runnable. The current token may be null when no one is
	 * logged in.
	 */
	public void graphRequest( final String graphPath, final String httpMethod, final String jsonParams )
	{
		final Bundle parameters = bundleFromJSON( jsonParams );
		runSafelyOnUiThread( new Runnable() {
			public void run()
			{				
				GraphRequest request = new GraphRequest( AccessToken.getCurrentAccessToken(), graphPath,
						parameters, HttpMethod.valueOf( httpMethod.toUpperCase() ) );
				request.setCallback( new GraphRequest.Callback() {
					@Override
					public void onCompleted( GraphResponse response )
					{
						// An error takes priority; a response with neither a JSON object nor a
						// JSON array sends no message at all.
						if( response.getError() != null )
							UnitySendMessage( "graphRequestFailed", response.getError().getErrorMessage() );
						else if( response.getJSONObject() != null )
							UnitySendMessage( "graphRequestCompleted", response.getJSONObject().toString() );
						else if( response.getJSONArray() != null )
							UnitySendMessage( "graphRequestCompleted", response.getJSONArray().toString() );
					}
				} );
				// Runs in the background; the callback above sends the result later.
				request.executeAsync();
			}
		});
	}
	
	
	/**
	 * Only logs; every argument is ignored and no message is sent.
	 */
	public void restRequest( final String methodName, final String httpMethod, final String jsonParams )
	{	
		Log.e( "Prime31", "Facebook REST requests are no longer supported by Facebook since the Graph API 2.1 was released" );
	}
	
	
	/**
	 * Only logs a warning; the version argument is ignored.
	 */
	public void setAppVersion( String version )
	{
		Log.w( "Prime31", "setting the app version is no longer in the Facebook SDK. The data in your AndroidManifest.xml will be used by the SDK." );
	}


	/**
	 * _logger is null only before onCreate has run; in that case the event is dropped after a
	 * warning.
	 */
	public void logEvent( String eventName )
	{
		if( _logger == null )
		{
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
			return;
		}

		_logger.logEvent( eventName );
	}


	public void logPurchaseEvent( double amount, String currencyCode )
	{
		if( _logger == null )
		{
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
			return;
		}

		// BigDecimal.valueOf goes through Double.toString, so 0.99 becomes exactly 0.99 rather
		// than its binary expansion; an unknown currency code makes Currency.getInstance throw
		// IllegalArgumentException.
		_logger.logPurchase( BigDecimal.valueOf( amount ), Currency.getInstance( currencyCode ) );
	}


	public void logEventWithParameters( String eventName, String json )
	{
		if( _logger == null )
		{
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
			return;
		}

		// Event parameters come from the JSON text through bundleFromJSON, the same conversion
		// graphRequest uses.
		_logger.logEvent( eventName, bundleFromJSON( json ) );
	}


	public void logEventAndValueToSum( String eventName, double valueToSum )
	{
		if( _logger == null )
		{
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
			return;
		}

		// valueToSum is passed as the event's numeric value alongside the name.
		_logger.logEvent( eventName, valueToSum );
	}


	public void logEventAndValueToSumWithParameters( String eventName, double valueToSum, String json )
	{
		if( _logger == null )
		{
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
			return;
		}

		// Combines the numeric value with parameters converted from JSON, under the same
		// null-logger guard.
		_logger.logEvent( eventName, valueToSum, bundleFromJSON( json ) );
	}
	
}
