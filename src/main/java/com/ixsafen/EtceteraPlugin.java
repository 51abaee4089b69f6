/*
 * Serves Unity's album, camera and video requests by launching EtceteraProxyActivity with a "type"
 * extra and the request's options. It then turns the proxy's result calls into messages sent
 * through UnitySendMessage. A result with a path sends a success message carrying that path; a
 * null path sends the matching cancel message with an empty string. Remote and Picasa album images
 * are first copied to a file on a worker thread and then reported as an album result.
 */
package com.ixsafen;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Photo album, camera and video for Unity. Each start launches EtceteraProxyActivity, which hands
 * its result back here to be sent to Unity.
 */
public class EtceteraPlugin extends PluginBase
{
	private static final String TAG = "Prime31-Etcetera";
	private static EtceteraPlugin _instance;


	private EtceteraPlugin()
	{
		super( "EtceteraAndroidManager" );
	}


	/**
	 * Synchronized, so two first callers cannot create two instances.
	 */
	public static synchronized EtceteraPlugin instance()
	{
		if( _instance == null )
			_instance = new EtceteraPlugin();
		return _instance;
	}


	private void startProxy( Intent intent )
	{
		// The caller's extras are kept and only the target class is set, so the proxy reads the
		// type and options from the intent.
		intent.setClass( getActivity(), EtceteraProxyActivity.class );
		getActivity().startActivity( intent );
	}


	// public api
	public void chooseFromAlbum()
	{
		startProxy( new Intent().putExtra( "type", EtceteraProxyActivity.PROXY_ALBUM ) );
	}


	public void takePhoto( String filename, boolean insertIntoMediaStore )
	{
		startProxy( new Intent().putExtra( "type", EtceteraProxyActivity.PROXY_CAMERA )
			.putExtra( "filename", filename )
			.putExtra( "insertIntoMediaStore", insertIntoMediaStore ) );
	}


	public void recordVideo( String path )
	{
		startProxy( new Intent().putExtra( "type", EtceteraProxyActivity.PROXY_VIDEO ).putExtra( "path", path ) );
	}


	// results from the proxy: a null path means the user cancelled or the media could not be saved
	public void photoAlbumItemChosen( String path )
	{
		sendResult( "photoAlbumItemChosen", "photoAlbumCancelled", path );
	}


	public void cameraPhotoTaken( String path )
	{
		sendResult( "cameraPhotoTaken", "cameraCancelled", path );
	}


	public void videoTaken( String path )
	{
		sendResult( "videoTaken", "videoCancelled", path );
	}


	private void sendResult( String succeeded, String cancelled, String path )
	{
		// For example, photoAlbumItemChosen with null sends "photoAlbumCancelled" with "".
		if( path != null )
			UnitySendMessage( succeeded, path );
		else
			UnitySendMessage( cancelled, "" );
	}


	public void photoAlbumChoseRemoteImage( final String url, File file )
	{
		saveInBackground( new Callable<InputStream>()
		{
			public InputStream call() throws Exception
			{
				// Opened inside the worker thread, so the network read never runs on the caller's
				// thread.
				return new URL( url ).openStream();
			}
		}, file );
	}


	public void photoAlbumChosePicassaImage( final Uri uri, File file )
	{
		saveInBackground( new Callable<InputStream>()
		{
			public InputStream call() throws Exception
			{
				return getActivity().getContentResolver().openInputStream( uri );
			}
		}, file );
	}


	// copies the image off the UI thread, then reports the file's path, or null when it failed
	private void saveInBackground( final Callable<InputStream> source, final File file )
	{
		new Thread( new Runnable()
		{
			public void run()
			{
				String path = null;
				// The input is opened first, so if it fails the output file is never opened;
				// whatever did open is closed on the way out.
				try( InputStream input = source.call(); OutputStream output = new FileOutputStream( file ) )
				{
					byte[] buf = new byte[8192];
					int len;
					while( ( len = input.read( buf ) ) > 0 )
						output.write( buf, 0, len );
					// Set only after the whole copy, so any exception leaves the path null and the
					// album result reports a cancel.
					path = file.getAbsolutePath();
				}
				catch( Exception e )
				{
					Log.i( TAG, "failed to save the chosen image: " + e );
				}
				// Runs on the worker thread once per save, whether the save worked or not.
				photoAlbumItemChosen( path );
			}
		} ).start();
	}
}
