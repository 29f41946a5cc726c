/*
 * Drives the form's image, video and audio buttons end to end. Each click must open a chooser with
 * its own request code and MIME type, and the answer is resolved to a path, refused above 70 MB,
 * compressed if it is a video, and marked on the chosen button. Sending then uploads it as the one
 * attachment of the occurrence, which CentralServiceStub keeps. The pick helper does the click,
 * the chooser checks and the reply, and settle waits for the background work that follows. Whether
 * storage permission is granted before or after openForm changes what the form starts with, so
 * each test sets it explicitly.
 */
package br.org.fenmetor.contracaixadois;

import static br.org.fenmetor.contracaixadois.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import centralservice.CentralServiceStub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /**
     * Reset by clearServer before each test, so its occurrences and attachments hold only what the
     * current test sent.
     */
    private CentralServiceStub stub;

    @Before
    public void clearServer() throws Exception {
        stub = stub();
    }

    @Test
    public void aPickedImageIsHighlightedAndSentToTheLastMovement() throws Exception {
        // Granted before openForm, so the form finds the permissions given and starts no request
        // that pick would take for the chooser.
        grantStorage();
        OcurrenceActivity_ activity = openForm();
        File image = new File(activity.getCacheDir(), "foto.jpg");
        Files.write(image.toPath(), new byte[] { 1, 2, 3, 4, 5 });

        pick(activity, activity.btnPickImage, 1058, "image/*", Uri.fromFile(image));

        assertHighlighted(activity, activity.btnPickImage);
        JsonObject anexo = sendAndGetAttachment(activity);
        assertEquals("foto.jpg", anexo.get("NomeArqv").getAsString());
        assertEquals("JPG", anexo.get("Extensao").getAsString());
        // Tamanho is the byte count, here the five bytes written above.
        assertEquals(5, anexo.get("Tamanho").getAsInt());
        // The stub stores upload bodies under the attachment id, so this compares what reached the
        // server with the file, byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), stub.attachments.get(anexo.get("IdtAnex").getAsInt()));
    }

    @Test
    public void aPickedVideoIsCompressedAndTheCompressedFileSent() throws Exception {
        grantStorage();
        OcurrenceActivity_ activity = openForm();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // A real one-second 640x360 clip made by ffmpeg gives the compressor a decodable input.
        // The test needs ffmpeg on the PATH.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=640x360:rate=25", "-y", video.getPath());

        pick(activity, activity.btnPickVideo, 1059, "video/*", Uri.fromFile(video));

        assertHighlighted(activity, activity.btnPickVideo);
        // selectedFile no longer names the picked clip but the compressed copy, which is written
        // to the temp folder under filesDir and named after the input.
        File compressed = new File(activity.selectedFile);
        assertEquals(new File(activity.getFilesDir(), "temp"), compressed.getParentFile());
        assertTrue(compressed.getName().startsWith("clip") && compressed.length() > 0);
        JsonObject anexo = sendAndGetAttachment(activity);
        // The name and extension sent are those of the compressed copy, not of clip.mp4.
        assertEquals(compressed.getName(), anexo.get("NomeArqv").getAsString());
        assertEquals("MP4", anexo.get("Extensao").getAsString());
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), stub.attachments.get(anexo.get("IdtAnex").getAsInt()));
    }

    @Test
    public void aVideoPickedOnTheRunThatAskedForThePermissionIsCompressed() throws Exception {
        OcurrenceActivity_ activity = openForm();
        // Opening without the permission queued its request. Taking it off leaves the chooser as
        // the next started activity that pick reads.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request
        // Granting only now matches the user allowing the request after the form has already run
        // its start-up checks.
        grantStorage();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=640x360:rate=25", "-y", video.getPath());

        pick(activity, activity.btnPickVideo, 1059, "video/*", Uri.fromFile(video));

        assertHighlighted(activity, activity.btnPickVideo);
        assertEquals(new File(activity.getFilesDir(), "temp"), new File(activity.selectedFile).getParentFile());
    }

    @Test
    public void withoutThePermissionNoChooserOpens() throws Exception {
        OcurrenceActivity_ activity = openForm();
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request

        activity.btnPickAudio.performClick();

        assertEquals("Não é possível baixar o arquivo, sem permissão de escrita!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aFileOverSeventyMegabytesIsRefused() throws Exception {
        grantStorage();
        OcurrenceActivity_ activity = openForm();
        File audio = new File(activity.getCacheDir(), "long.mp3");
        try (RandomAccessFile sparse = new RandomAccessFile(audio, "rw")) {
            // 73400321 bytes is 70 × 1048576 + 1, one byte over the limit. setLength makes the
            // file that long without writing its content.
            sparse.setLength(73400321L);
        }

        pick(activity, activity.btnPickAudio, 1060, "audio/*", Uri.fromFile(audio));

        assertEquals("Arquivo excede o limite de 70Mb!", ShadowToast.getTextOfLatestToast());
        assertNotHighlighted(activity, activity.btnPickAudio);
        // A refused file leaves no selection and the button's plain background.
        assertNull(activity.selectedFile);
    }

    @Test
    public void aContentUriResolvesToItsDataColumn() throws Exception {
        grantStorage();
        OcurrenceActivity_ activity = openForm();
        final File audio = new File(activity.getCacheDir(), "voz.mp3");
        Files.write(audio.toPath(), new byte[] { 9 });
        // The provider answers every query under the media authority with one row whose DATA
        // column holds the real path. That column is what FileUtils.getPath reads for a content
        // URI.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
                cursor.addRow(new Object[] { audio.getPath() });
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        pick(activity, activity.btnPickAudio, 1060, "audio/*", Uri.parse("content://media/external/audio/media/7"));

        // The selection is the path from the DATA column, not the URI string.
        assertEquals(audio.getPath(), activity.selectedFile);
        assertHighlighted(activity, activity.btnPickAudio);
    }

    @Test
    public void aFailingCompressionDropsTheSelection() throws Exception {
        grantStorage();
        OcurrenceActivity_ activity = openForm();
        File broken = new File(activity.getCacheDir(), "broken.mp4");
        // Text bytes under a .mp4 name make compression fail. The form must then toast, clear the
        // selection and dismiss the progress dialog.
        Files.write(broken.toPath(), "not a video".getBytes("UTF-8"));

        pick(activity, activity.btnPickVideo, 1059, "video/*", Uri.fromFile(broken));

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao comprimir vídeo: "));
        assertNull(activity.selectedFile);
        assertNotHighlighted(activity, activity.btnPickVideo);
        assertFalse(activity.progress.isShowing());
    }

    /** Clicks the button, checks the chooser it opens and answers it with the given item. */
    private static void pick(OcurrenceActivity_ activity, Button button, int requestCode, String type, Uri item) throws Exception {
        button.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(requestCode, chooser.requestCode);
        Intent pickIntent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        assertEquals(type, pickIntent.getType());

        // Delivers RESULT_OK with the item as data to the activity, as the chooser would, under
        // the request code checked above.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(item));
        // settle lets any work started by the result finish before the caller asserts, whether it
        // runs on background threads or is posted to the main looper.
        settle();
    }

    /**
     * Sends a valid form and finds the stored occurrence through the protocol number shown on
     * screen. The form must carry exactly one attachment.
     */
    private JsonObject sendAndGetAttachment(OcurrenceActivity_ activity) throws Exception {
        fillValidForm(activity);
        activity.findViewById(R.id.btnSend).performClick();
        settle();
        JsonObject ocr = stub.ocurrences.get(Integer.valueOf(activity.lblProtocolo.getText().toString()));
        JsonArray anexos = ocr.getAsJsonArray("Anexos");
        assertEquals(1, anexos.size());
        return anexos.get(0).getAsJsonObject();
    }

    /**
     * Robolectric records which drawable resource a background was inflated from, and the
     * highlight is read through that record.
     */
    private static int resourceOf(Button button) {
        Drawable background = button.getBackground();
        return shadowOf(background).getCreatedFromResId();
    }

    /**
     * Exactly one button may show the selected drawable: the chosen one gets media_button_selected
     * and the other two get media_button.
     */
    private static void assertHighlighted(OcurrenceActivity_ activity, Button chosen) {
        for (Button button : new Button[] { activity.btnPickImage, activity.btnPickVideo, activity.btnPickAudio })
            assertEquals(button == chosen ? R.drawable.media_button_selected : R.drawable.media_button, resourceOf(button));
    }

    /**
     * Weaker than assertHighlighted, since any background except the selected one passes.
     */
    private static void assertNotHighlighted(OcurrenceActivity_ activity, Button button) {
        assertNotEquals(R.drawable.media_button_selected, resourceOf(button));
    }

    /**
     * ffmpeg runs with no stdin and logs only errors. Any nonzero exit code fails the test.
     */
    private static void ffmpeg(String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        command.addAll(java.util.Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
