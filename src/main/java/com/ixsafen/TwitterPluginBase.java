package com.ixsafen;

/**
 * TwitterPlugin's single instance, reporting to Unity's Twitter game object.
 */
public class TwitterPluginBase extends PluginBase
{
	private static TwitterPlugin _instance;


	protected TwitterPluginBase()
	{
		super( "TwitterAndroidManager" );
	}


	public static synchronized TwitterPlugin instance()
	{
		if( _instance == null )
			_instance = new TwitterPlugin();
		return _instance;
	}
}
