/*
 * Runs as a short-lived proxy activity that starts a photo picker, a camera capture or a video
 * capture for a result and reports the outcome through `EtceteraPlugin.instance()` callbacks.
 * `onCreate` reads the "type" extra and launches the matching activity. `onActivityResult` routes
 * the request code to `handleAlbum`, `handleCamera` or `handleVideo`, which turn the result into a
 * file path or null, and then it always finishes the proxy. Static fields carry the camera output
 * path, the media-store flag and the video destination from launch to result. An album result is
 * resolved by trying a media-store query, a second query, a content-stream re-encode and
 * `loadPicasaImageFromGallery` in turn.
 */
package com.ixsafen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EtceteraProxyActivity extends Activity
{
	private static String TAG = "Prime31-Proxy";

	/**
	 * `onCreate` compares the "type" extra with these three values; any other value launches
	 * nothing.
	 */
	public static final String PROXY_ALBUM = "album";
	public static final String PROXY_CAMERA = "camera";
	public static final String PROXY_VIDEO = "video";

	/**
	 * Request codes passed to `startActivityForResult`; `onActivityResult` dispatches on them, and
	 * its catch block uses them to pick which null callback to send.
	 */
	private final int RESULT_CAMERA = 111;
	private final int RESULT_ALBUM = 222;
	private final int RESULT_VIDEO = 333;

	/**
	 * These fields are static, so they outlive this instance (a proxy recreated while the camera or
	 * picker is open finds them again), and the next proxy launch overwrites them.
	 */
	private static String _type; // album, camera, video
	/**
	 * Read from the camera launch extras; a missing key reads as false, so the photo is then not
	 * added to the gallery.
	 */
	private static boolean _insertIntoMediaStore;
	/**
	 * Target file that `handleVideo` copies the captured video into.
	 */
	private static String _destinationFilePath;
	/**
	 * Set before the camera launch and by `createImageFile(String)`; `handleCamera` reports it and
	 * then clears it to null.
	 */
	private static String _currentPhotoPath;


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// A recreated proxy (e.g. after a rotation) is still waiting for the result of what it started
		if( savedInstanceState != null )
			return;

		// The launching intent must carry an extras bundle with a "type" string, or this line or
		// the comparison below throws.
		_type = getIntent().getExtras().getString( "type" );

		Log.i( TAG, "proxy received action: " + _type );
		if( _type.equals( PROXY_ALBUM ) )
		{
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType( "image/*" );
			photoPickerIntent.setAction( Intent.ACTION_GET_CONTENT );
			photoPickerIntent.putExtra( "return-data", true );
			// The chosen item returns to `onActivityResult` under `RESULT_ALBUM` and is resolved
			// by `handleAlbum`.
			startActivityForResult( Intent.createChooser( photoPickerIntent, "Select Picture" ), RESULT_ALBUM );
		}
		else if( _type.equals( PROXY_CAMERA ) )
		{
			_insertIntoMediaStore = getIntent().getExtras().getBoolean( "insertIntoMediaStore" );
			// For a "filename" extra of "shot" this is `<filesDir>/photos/shot.jpg`, a fixed name,
			// so a leftover file from an earlier capture is deleted first.
			File output = new File( new File( getFilesDir(), "photos" ), getIntent().getExtras().getString( "filename" ) + ".jpg" );
			if( output.exists() )
			{
				Log.i( TAG, "output photo already exists. deleting it now" );
				output.delete();
			}
			else
			{
				// Only needed when the file is absent, because an existing file implies its folder
				// exists.
				output.getParentFile().mkdirs(); // if the folder for the photo does not exist we create it now
			}

			// Recorded before launch because the camera writes to the `FileProvider` URI and
			// returns no path of its own.
			_currentPhotoPath = output.getAbsolutePath();
			// The authority must match a provider declared as the package name plus ".provider"
			// whose paths cover the photos folder, otherwise `getUriForFile` throws
			// `IllegalArgumentException`.
			Uri photoUri = FileProvider.getUriForFile( this, getPackageName() + ".provider", output );

			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			// On Lollipop and later the platform copies `EXTRA_OUTPUT` into the intent's
			// `ClipData`, so the flag alone grants write access to the camera app.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			{
				Log.i( TAG, "post Lollipop. adding FLAG_GRANT_WRITE_URI_PERMISSION to the Intent" );
				intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
			}
			else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
				// On Jelly Bean the URI is placed in `ClipData` by hand so that the grant flag
				// applies to it.
				Log.i( TAG, "post jelly bean. adding FLAG_GRANT_WRITE_URI_PERMISSION to the Intent and setting ClipData" );
				ClipData clip = ClipData.newUri( getContentResolver(), "A photo", photoUri );
				intent.setClipData( clip );
				intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
			}
			else
			{
				Log.i( TAG, "falling back to super hack because Android is a cesspool. Querying Intent Activities and granting URI permissions to them so they can write the image to disk" );
				// Below Jelly Bean the flag does not carry over, so write permission is granted to
				// every package that can handle the capture intent.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );

				for( ResolveInfo resolveInfo : resInfoList )
				{
					String packageName = resolveInfo.activityInfo.packageName;
					grantUriPermission( packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
				}
			}

			// If no activity can take the intent, the launch throws, null is reported and the
			// proxy closes at once.
			try
			{
				Log.i( TAG, "using photoUri: " + photoUri );
				intent.putExtra( MediaStore.EXTRA_OUTPUT, photoUri );
				startActivityForResult( intent, RESULT_CAMERA );
			}
			catch( Exception e )
			{
				_currentPhotoPath = null;
				Log.i( TAG, "error creating or taking photo: " + e.getMessage() );
				EtceteraPlugin.instance().cameraPhotoTaken( null );
				finish();
			}
		}
		else if( _type.equals( PROXY_VIDEO ) )
		{
			_destinationFilePath = getIntent().getExtras().getString( "path" );

			Intent intent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
			// No output URI is given, so the camera app chooses where to save; `handleVideo`
			// copies from the URI it returns.
			startActivityForResult( intent, RESULT_VIDEO );
		}
	}


	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
		// The prefix follows `yyyyMMdd_HHmmss` plus an underscore; `createTempFile` then appends
		// random digits and ".jpg", so repeated calls in the same second still give distinct
		// files.
		String imageFileName = timeStamp + "_";
		return createImageFile( imageFileName );
	}


	@SuppressLint( "SimpleDateFormat" )
	private File createImageFile( String filename ) throws IOException
	{
		// Create a temp image file in the album directory
		File albumF = getAlbumDir();
		// When `getAlbumDir` returns null, `File.createTempFile` falls back to the default
		// temporary-file directory. As a side effect, `_currentPhotoPath` is overwritten below.
		File imageF = File.createTempFile( filename, ".jpg", albumF );
		_currentPhotoPath = imageF.getAbsolutePath();
		Log.i( TAG, "using temp image path: " + _currentPhotoPath );
		return imageF;
	}


	@TargetApi( Build.VERSION_CODES.FROYO )
	private File getAlbumDir()
	{
		File storageDir = null;

		// Returns the "photos" folder under the shared Pictures directory, or null when storage is
		// not mounted or the folder cannot be made.
		if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			storageDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "photos" );

			if( storageDir != null )
			{
				// `mkdirs` also returns false when the folder already exists, so `exists()`
				// separates that case from a real failure.
				if( !storageDir.mkdirs() )
				{
					if( !storageDir.exists() )
					{
						Log.d( TAG, "failed to create directory to save image" );
						storageDir = null;
					}
				}
			}
		}
		else
		{
			Log.v( TAG, "External storage is not mounted READ/WRITE." );
		}

		return storageDir;
	}


	public String getPath( Uri uri )
	{
		// will return null if the image does not come from the Media gallery
		String result = null;
		if( uri == null )
			return result;

		// Reads the `DATA` column of the first row; a null cursor falls back to the URI's own
		// path. An empty cursor makes `getString` throw, and any exception sends the lookup on to
		// `getPathAttemptTwo`.
		try
		{
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery( uri, projection, null, null, null );
			if( cursor != null )
			{
				int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
				cursor.moveToFirst();
				result = cursor.getString( column_index );
			}
			else
			{
				result = uri.getPath();
			}

			return result;
		}
		catch( Exception e )
		{
			Log.e( TAG, "failed to retrieve image path from Media database: " + e.getMessage() );
			Log.i( TAG, "trying to get image path using MediaStore database instead..." );
		}

		return getPathAttemptTwo( uri );
	}



	private String getPathAttemptTwo( Uri uri )
	{
		// will return null if the image does not come from the Media gallery
		String imageFilePath = null;
		if( uri == null )
			return imageFilePath;

		// Unlike `getPath`, failures here are not caught: a null or empty cursor throws to the
		// caller, and `handleAlbum` catches it.
		Cursor cursor = getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
		try
		{
			cursor.moveToFirst();
			imageFilePath = cursor.getString( 0 );
		}
		finally
		{
			cursor.close();
		}

		Log.i( TAG, "image path found using alternate query: " + imageFilePath );
		return imageFilePath;
	}


	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// A handler exception still produces one null callback for the request code, and
		// `finish()` runs in every case, so the proxy never outlives a result. Unknown request
		// codes report nothing.
		try
		{
			if( requestCode == RESULT_ALBUM )
			{
				Log.i( TAG, "processing ALBUM result" );
				handleAlbum( resultCode, data );
			}
			else if( requestCode == RESULT_CAMERA )
			{
				Log.i( TAG, "processing CAMERA result" );
				handleCamera( resultCode, data );
			}
			else if( requestCode == RESULT_VIDEO )
			{
				Log.i( TAG, "processing VIDEO result" );
				handleVideo( resultCode, data );
			}
		}
		catch( Exception e )
		{
			Log.e( TAG, "fatal error retrieving image: " + e.getMessage() );

			if( requestCode == RESULT_ALBUM )
				EtceteraPlugin.instance().photoAlbumItemChosen( null );
			else if( requestCode == RESULT_CAMERA )
				EtceteraPlugin.instance().cameraPhotoTaken( null );
			else if( requestCode == RESULT_VIDEO )
				EtceteraPlugin.instance().videoTaken( null );
		}

		finish();
	}


	/**
	 * Handles a photo taken by the camera. If insertIntoMediaStore is true inserts the image
	 * into the MediaStore and then sends the path to the image.
	 *
	 * @param resultCode
	 * @param data
	 */
	private void handleCamera( int resultCode, Intent data )
	{
		Log.i( TAG, "camera completed. going to try to find the image after checking result" );
		// A cancelled or failed capture reports null, and so does a null recorded path.
		if( resultCode == RESULT_OK )
		{
			if( _currentPhotoPath != null )
			{
				if( _insertIntoMediaStore )
				{
					// insert the image into the MediaStore so it gets added to the gallery
					Log.i( TAG, "found image. going to insert into the MediaStore" );

					try
					{
						// `insertImage` throws `FileNotFoundException` when no file exists at the
						// path, which here means the camera wrote nothing, so null is reported.
						String insertImageUri = MediaStore.Images.Media.insertImage( getContentResolver(), _currentPhotoPath, null, null );
						Log.i( TAG, "MediaStore insertImage result: " + insertImageUri );
					}
					catch( FileNotFoundException e )
					{
						Log.i( TAG, "camera failed to write image to disk location: " + _currentPhotoPath );
						_currentPhotoPath = null;
					}
				}
				else
				{
					Log.i( TAG, "skipping adding to the MediaStore because insertIntoMediaStore was set to true" );
				}
			}

			EtceteraPlugin.instance().cameraPhotoTaken( _currentPhotoPath );
		}
		else
		{
			EtceteraPlugin.instance().cameraPhotoTaken( null );
		}

		// Cleared so that a later result cannot report a stale path.
		_currentPhotoPath = null;
	}


	private void handleAlbum( int resultCode, Intent data )
	{
		// fire the continuation up to Unity
		if( resultCode == RESULT_OK )
		{
			// A null result intent throws here, and `onActivityResult` turns that into a null
			// album callback.
			Uri selectedImageUri = data.getData();
			Log.d( TAG, "selectedImageUri = " + selectedImageUri.toString() );

			// MEDIA GALLERY
			String selectedImagePath = null;

			try
			{
				selectedImagePath = getPath( selectedImageUri );
				Log.i( TAG, "selectedImagePath: " + selectedImagePath );
			}
			catch( Exception e )
			{
				Log.d( TAG, "failed to get image path. checking to see if this may be a Drive image and attempting to resolve" );

				// Tried only when path lookup threw; if this load fails, the path stays null and
				// the `loadPicasaImageFromGallery` route below is tried next.
				if( selectedImageUri.toString().startsWith( "content://com.google.android.apps.docs.storage" ) )
				{
					Log.i( TAG, "Found Drive image. Attempting to load it" );
					if( loadDriveImageFromGallery( selectedImageUri ) )
						return;
				}
			}

			// A path that starts with "http" is treated as remote and handed to the plugin
			// together with a new temp file to fill.
			boolean isHTTP = selectedImagePath != null && selectedImagePath.startsWith( "http" );

			if( selectedImagePath != null ) // happens if we pick an image gotten locally
			{
				if( isHTTP )
				{
					Log.i( TAG, "selectedImagePath appears to be a url (" + selectedImagePath + "). This is probably a Samsung bug so we will work around it by just fetching the url." );
					try
					{
						EtceteraPlugin.instance().photoAlbumChoseRemoteImage( selectedImagePath, this.createImageFile() );
					}
					catch( IOException e )
					{
						Log.i( TAG, "failed to create a temp image file. bailing out." );
						EtceteraPlugin.instance().photoAlbumItemChosen( null );
					}
				}
				else
				{
					Log.i( TAG, "selectedImagePath != null. that means this is a local image" );
					EtceteraPlugin.instance().photoAlbumItemChosen( selectedImagePath );
				}
			}
			else
			{
				Log.i( TAG, "picasa image" );
				// Reached when lookup gave no path; a false return means nothing was handed on, so
				// null is reported.
				if( !loadPicasaImageFromGallery( selectedImageUri ) )
					EtceteraPlugin.instance().photoAlbumItemChosen( null );
			}
		}
		else
		{
			EtceteraPlugin.instance().photoAlbumItemChosen( null );
		}
	}


	private boolean loadDriveImageFromGallery( Uri selectedImage )
	{
		// if the image is off the Google Drive we can't get an actual path, it isn't added to the Gallery and it isn't a Picassa image.
		// The image is loaded through the content resolver, re-encoded as JPG and written to a temp file.
		try
		{
			Log.i( TAG, "attempting to load the content schemed image with a content resolver..." );
			// The whole image is decoded into memory and re-encoded as JPEG at quality 100. An
			// undecodable stream gives a null bitmap, `compress` then throws, and the method
			// returns false.
			InputStream input = this.getContentResolver().openInputStream( selectedImage );

			Bitmap bitmap = BitmapFactory.decodeStream( input );
			input.close();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream );
			byte[] byteArray = stream.toByteArray();
			Log.i( TAG, "loaded image into Bitmap and converted to JPG. Size: " + byteArray.length );

			Log.i( TAG, "preparing to write to disk" );
			File f = createImageFile();
			BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( f ) );
			try
			{
				bos.write( byteArray );
				bos.flush();
			}
			finally
			{
				bos.close();
			}
			Log.i( TAG, "wrote image to file: " + f.getAbsolutePath() );

			// The path reported is the temp file from `createImageFile`, not the source URI.
			EtceteraPlugin.instance().photoAlbumItemChosen( f.getAbsolutePath() );
			return true;
		}
		catch( Exception e )
		{
			Log.d( TAG, "Failed to get image from Drive: " + e );
			return false;
		}
	}


	private boolean loadPicasaImageFromGallery( final Uri uri )
	{
		boolean result = false;

		// Returns true only when the cursor exists, has a `DISPLAY_NAME` column and a temp file
		// could be created. The column's value is never read, only its presence is checked.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = getContentResolver().query( uri, projection, null, null, null );
		if( cursor != null )
		{
			Log.i( TAG, "live Cursor found for Picassa image" );
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex( MediaStore.Images.Media.DISPLAY_NAME );
			if( columnIndex != -1 )
			{
				Log.i( TAG, "found our columnIndex: " + columnIndex );
				try
				{
					// The URI and an empty temp file are passed to the plugin, which is
					// responsible for filling that file.
					EtceteraPlugin.instance().photoAlbumChosePicassaImage( uri, createImageFile() );
					result = true;
				}
				catch( IOException e )
				{
					Log.i( TAG, "exception fetching image file to save Picassa image to: " + e );
				}
			}
		}

		if( cursor != null )
			cursor.close();
		return result;
	}


	private void handleVideo( int resultCode, Intent data )
	{
		if( resultCode == RESULT_OK )
		{
			try
			{
				Uri videoUri = data.getData();
				// Copies the returned content into `_destinationFilePath` and reports that path.
				// An `IOException` reports null, while other exceptions, such as a null result
				// intent, reach `onActivityResult`'s null callback.
				AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor( videoUri, "r" );

				FileInputStream fis = videoAsset.createInputStream();
				File tmpFile = new File( _destinationFilePath );
				FileOutputStream fos = new FileOutputStream( tmpFile );
				byte[] buf = new byte[1024];
				int len;
				try
				{
					// Copies 1 KB at a time until `read` returns -1 at end of stream. For example,
					// 2500 bytes take three writes of 1024, 1024 and 452 bytes.
					while( ( len = fis.read( buf ) ) > 0 )
					{
						fos.write( buf, 0, len );
					}
				}
				finally
				{
					fis.close();
					fos.close();
				}

				Log.i( "Prime31", "wrote file to: " + _destinationFilePath );
				EtceteraPlugin.instance().videoTaken( _destinationFilePath );
			}
			catch( IOException e )
			{
				Log.i( TAG, "error saving video: " + e.getMessage() );
				EtceteraPlugin.instance().videoTaken( null );
			}
		}
		else
		{
			EtceteraPlugin.instance().videoTaken( null );
		}
	}
}
