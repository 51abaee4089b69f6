package com.ixsafen;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * What every plug-in shares: Unity's activity and the messages back to the game object that
 * listens to the plug-in.
 */
public class PluginBase
{
	private final String _gameObject;


	protected PluginBase( String gameObject )
	{
		_gameObject = gameObject;
	}


	public static Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}


	public void UnitySendMessage( String event, String payload )
	{
		UnityPlayer.UnitySendMessage( _gameObject, event, payload == null ? "" : payload );
	}


	// runs the runnable on Unity's UI thread, logging whatever it throws instead of crashing the game
	protected void runSafelyOnUiThread( final Runnable runnable )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch( Exception e )
				{
					Log.e( "Prime31", "exception running on the UI thread: " + e );
				}
			}
		} );
	}
}
