/*
 * Robolectric tests of the media pickers. A plug-in call starts EtceteraProxyActivity from the
 * game activity, and the proxy starts the picker or camera for a result. The test hands that
 * result back to the proxy and waits for the message the plug-in sends to the game object. Album
 * picks are answered with a content URI whose media row the test supplies. The cases cover a local
 * path, a remote URL, a missing path and content that cannot be read.
 */
package com.ixsafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

public class EtceteraPluginTest extends PluginTestBase {

    /**
     * SENT, an event name and ": " form the prefix passed to awaitMessage; the tests compare the
     * returned string with the expected payload.
     */
    private static final String SENT = "EtceteraAndroidManager.";
    /**
     * Fixed content used to tell whether a downloaded, copied or existing file keeps its bytes.
     */
    private static final byte[] IMAGE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    /**
     * Kept from startProxy so a test can recreate the proxy, as the system would on a
     * configuration change.
     */
    private ActivityController<EtceteraProxyActivity> proxyController;
    private EtceteraProxyActivity proxy;

    /** Starts the proxy that the plug-in asked for and returns the activity it started for result. */
    private ShadowActivity.IntentForResult startProxy() {
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EtceteraProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // setup() drives the proxy through its start-up, during which it starts the picker or
        // camera that the next line returns.
        proxyController = Robolectric.buildActivity(EtceteraProxyActivity.class, proxyIntent).setup();
        proxy = proxyController.get();
        return shadowOf(proxy).getNextStartedActivityForResult();
    }

    /** Picks an album item whose media row has the given path and display name. */
    private void pickFromAlbum(Uri image, String path, String displayName) {
        EtceteraPlugin.instance().chooseFromAlbum();
        ShadowActivity.IntentForResult picker = startProxy();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{path, displayName}});
        // The cursor is registered on the proxy's content resolver for this exact URI, so a query
        // for DATA and DISPLAY_NAME returns the given row. A null path leaves the data column
        // empty.
        shadowOf(proxy.getContentResolver()).setCursor(image, cursor);
        shadowOf(proxy).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void albumPickReportsTheLocalImagePath() throws Exception {
        pickFromAlbum(Uri.parse("content://com.example.gallery/images/5"), "/sdcard/DCIM/pic.jpg", "pic.jpg");

        assertEquals("/sdcard/DCIM/pic.jpg", awaitMessage(SENT + "photoAlbumItemChosen: "));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelledAlbumPickReportsACancel() throws Exception {
        EtceteraPlugin.instance().chooseFromAlbum();
        ShadowActivity.IntentForResult picker = startProxy();
        shadowOf(proxy).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals("", awaitMessage(SENT + "photoAlbumCancelled: "));
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderAndReportsItsPathAlsoAfterTheProxyIsRecreated() throws Exception {
        EtceteraPlugin.instance().takePhoto("shot", false);
        ShadowActivity.IntentForResult capture = startProxy();

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes through a content URI of the com.ixsafen.provider authority. That URI
        // maps to photos/shot.jpg in the files directory, which is the path the message reports.
        assertEquals(Uri.parse("content://com.ixsafen.provider/photos/shot.jpg"), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(new File(activity.getFilesDir(), "photos/shot.jpg").getAbsolutePath(), awaitMessage(SENT + "cameraPhotoTaken: "));

        EtceteraPlugin.instance().takePhoto("turned", false);
        capture = startProxy();
        File photo = new File(activity.getFilesDir(), "photos/turned.jpg");
        Files.write(photo.toPath(), IMAGE);
        // Clearing the queue first lets the null check after recreate prove that the recreated
        // proxy does not start the camera a second time.
        shadowOf(proxy).clearNextStartedActivities();
        proxy = proxyController.recreate().get();
        assertNull(shadowOf(proxy).getNextStartedActivityForResult());
        // The result reaches a proxy instance that never started the capture, yet it still reports
        // the turned.jpg path. The file written in between is not overwritten.
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(photo.getAbsolutePath(), awaitMessage(SENT + "cameraPhotoTaken: "));
        assertArrayEquals(IMAGE, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void recordedVideoIsCopiedToTheRequestedPath() throws Exception {
        File recorded = new File(activity.getCacheDir(), "recorded.mp4");
        byte[] video = new byte[3000];
        // A non-zero last byte of the 3000 makes the comparison fail if the copy stops short of
        // the end.
        video[2999] = 7;
        Files.write(recorded.toPath(), video);
        File destination = new File(activity.getFilesDir(), "clip.mp4");

        EtceteraPlugin.instance().recordVideo(destination.getPath());
        ShadowActivity.IntentForResult capture = startProxy();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        assertEquals(destination.getPath(), awaitMessage(SENT + "videoTaken: "));
        assertArrayEquals(video, Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void videoWithoutDataReportsACancel() throws Exception {
        EtceteraPlugin.instance().recordVideo(new File(activity.getFilesDir(), "clip.mp4").getPath());
        ShadowActivity.IntentForResult capture = startProxy();
        // RESULT_OK without a data URI counts as a cancel.
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals("", awaitMessage(SENT + "videoCancelled: "));
    }

    @Test
    public void remoteAlbumImageIsDownloadedIntoAFile() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress() for the URL. The
        // server is stopped in finally even when an assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.jpg", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(IMAGE);
            }
        });
        server.start();
        try {
            pickFromAlbum(Uri.parse("content://com.example.gallery/images/6"), "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg", "photo.jpg");

            String path = awaitMessage(SENT + "photoAlbumItemChosen: ");
            // The reported path is a local file holding the downloaded bytes, not the URL.
            assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void albumImageWithoutAPathIsCopiedFromItsContent() throws Exception {
        Uri image = Uri.parse("content://com.example.photos/item/9");
        // With no path in the media row, the plug-in must read the image through the content
        // resolver, so the bytes are registered for that URI.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(IMAGE));
        pickFromAlbum(image, null, "album.jpg");

        String path = awaitMessage(SENT + "photoAlbumItemChosen: ");
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void albumImageThatCannotBeCopiedReportsACancel() throws Exception {
        // No stream is registered for this URI, so copying fails and a cancel is reported.
        pickFromAlbum(Uri.parse("content://com.example.photos/item/10"), null, "gone.jpg");

        assertEquals("", awaitMessage(SENT + "photoAlbumCancelled: "));
    }
}
