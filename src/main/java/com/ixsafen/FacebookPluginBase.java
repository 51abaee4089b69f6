package com.ixsafen;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What FacebookPlugin needs beside the Facebook SDK: its single instance and the conversions
 * between Bundles and the JSON strings that Unity sends and receives.
 */
public class FacebookPluginBase extends PluginBase
{
	private static FacebookPlugin _instance;


	protected FacebookPluginBase()
	{
		super( "FacebookAndroidManager" );
	}


	public static synchronized FacebookPlugin instance()
	{
		if( _instance == null )
			_instance = new FacebookPlugin();
		return _instance;
	}


	// a JSON object of the Bundle's string and string array values
	public String bundleToJSON( Bundle bundle )
	{
		JSONObject json = new JSONObject();
		try
		{
			for( String key : bundle.keySet() )
			{
				Object value = bundle.get( key );
				if( value instanceof String )
					json.put( key, value );
				else if( value instanceof String[] )
					json.put( key, new JSONArray( (Object[])value ) );
			}
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "error converting Bundle to JSON: " + e );
		}
		return json.toString();
	}


	// a Bundle of the JSON object's values as strings; empty for missing or invalid JSON
	public Bundle bundleFromJSON( String jsonString )
	{
		Bundle bundle = new Bundle();
		try
		{
			JSONObject json = new JSONObject( jsonString );
			Iterator<String> keys = json.keys();
			while( keys.hasNext() )
			{
				String key = keys.next();
				bundle.putString( key, json.getString( key ) );
			}
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "error converting JSON to Bundle: " + e );
		}
		return bundle;
	}
}
