/*
 * Each overridden lifecycle callback first runs Unity's own handling through super, then forwards
 * the same arguments to the plug-ins' static hooks. The Facebook plug-in gets all five callbacks.
 * The Twitter plug-in is handed only new intents, and it gets them after Facebook.
 */
package com.ixsafen;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's activity that hands its lifecycle to the plug-ins.
 */
public class PluginActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FacebookPlugin.onCreate( savedInstanceState );
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		FacebookPlugin.onResume();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		FacebookPlugin.onPause();
	}


	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		FacebookPlugin.onNewIntent( intent );
		TwitterPlugin.onNewIntent( intent );
	}


	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		FacebookPlugin.onActivityResult( requestCode, resultCode, data );
	}
}
