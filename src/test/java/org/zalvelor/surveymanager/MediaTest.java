/*
 * Robolectric tests that drive the real FormActivity for survey 1001 through its media and
 * location questions: camera and geotagged pictures, picked documents, audio recording and replay,
 * video, map location and downloaded images. setUp loads the surveys, grants permissions, clears
 * FileProvider's root cache and opens the form. Each test then taps a row's button and plays the
 * outside app's part, by writing a file or feeding location fixes and delivering a result. It then
 * idles and checks the question's answer and the row's views. row() takes zero-based adapter
 * positions while question() takes one-based question numbers, so row(23) shows question 24.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.zalvelor.surveymanager.dialogs.ImageFullscreenDialog;
import org.zalvelor.surveymanager.dialogs.MapVerifyDialog;
import org.zalvelor.surveymanager.model.GeoLoc;
import org.zalvelor.surveymanager.preference.AppPreference;
import org.zalvelor.surveymanager.model.Questions;
import org.zalvelor.surveymanager.utils.Store;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.nio.file.Files;
import java.io.RandomAccessFile;

/** Media and location questions of the Household Survey in the real FormActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.FedGeocoder.class)
public class MediaTest {
    /**
     * Rebuilt in every setUp; tests read its questionAdapter, file-path maps and views directly.
     */
    FormActivity form;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        // The surveys must be loaded before the form is built, because its intent names survey
        // 1001.
        FormTest.loadSurveys();
        Store.init(RuntimeEnvironment.getApplication());
        // Granted up front, so each tap goes straight to the camera, recorder, file picker or
        // location instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // FileProvider keeps the roots it found first, which are an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field; once the map is cleared, FileProvider reads its roots
        // again and finds this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        form = Robolectric.buildActivity(FormActivity.class, FormTest.surveyIntent("1001", "Household Survey")).setup().get();
    }

    View row(int position) {
        // The position is zero-based; FormTest.row builds or finds that row's view in the question
        // list.
        return FormTest.row(form.findViewById(R.id.lv_questions), position);
    }

    Questions question(int number) {
        // Question numbers start at 1 and adapter items at 0, so question 24 is item 23.
        return form.questionAdapter.getItem(number - 1);
    }

    /** The capture app writes into EXTRA_OUTPUT and answers RESULT_OK. */
    Intent capture(byte[] content) throws Exception {
        // The capture request is the last activity the form started; its EXTRA_OUTPUT uri names
        // the file the form expects to be filled.
        Intent request = shadowOf(form).getNextStartedActivity();
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the FileProvider uri, by the roots of res/xml/file_paths.
        File root = uri.getPathSegments().get(0).equals("external") ? Environment.getExternalStorageDirectory() : form.getExternalFilesDir(null);
        // The first segment picks the root and is cut off together with both of its slashes; for
        // example, for path "/external/SurveyMan/x.jpg" the segment "external" has length 8, so
        // substring(10) leaves "SurveyMan/x.jpg".
        Files.write(new File(root, uri.getPath().substring(uri.getPathSegments().get(0).length() + 2)).toPath(), content);
        // Returned so that receiveResult answers this same request.
        return request;
    }

    static byte[] jpeg() {
        // 640 by 480 so the fullscreen check can tell the picture's own size; blue gives the image
        // content.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    @Test
    public void cameraPictureBecomesTheAnswerAndShows() throws Exception {
        ViewGroup pictureLayout = row(23).findViewById(R.id.pictureLayout);
        // Row 23 holds question 24; the view clicked inside pictureLayout has id 24.
        pictureLayout.findViewById(24).performClick();
        // The result carries an empty Intent because the picture is already in the EXTRA_OUTPUT
        // file.
        shadowOf(form).receiveResult(capture(jpeg()), Activity.RESULT_OK, new Intent());
        FormTest.idle(100);

        String answer = question(24).answer.get(0);
        // The answer is a path ending in .webp that exists, and image_filepaths also holds an
        // existing file under the key "24".
        assertTrue(answer.endsWith(".webp") && new File(answer).exists());
        assertTrue(new File(form.getImage_filepaths().get("24")).exists());
        View media = row(23).findViewById(R.id.image_media_view);
        assertEquals(View.VISIBLE, media.getVisibility());
        ImageView thumbnail = media.findViewById(R.id.imageView_media);
        assertNotNull(thumbnail.getDrawable());
        // Tapping the thumbnail opens ImageFullscreenDialog, found afterwards by its TAG.
        thumbnail.performClick();
        FormTest.idle(100);
        ImageFullscreenDialog dialog = (ImageFullscreenDialog) form.getSupportFragmentManager().findFragmentByTag(ImageFullscreenDialog.TAG);
        ImageView full = dialog.getView().findViewById(R.id.image_fullscreen_view);
        // The fullscreen image loads asynchronously, so waitFor polls until the drawable is set.
        assertTrue(TestSupport.waitFor(() -> full.getDrawable() != null));
        // Intrinsic 640 by 480 shows the dialog holds the picture at the size jpeg() wrote.
        assertEquals(640, full.getDrawable().getIntrinsicWidth());
        assertEquals(480, full.getDrawable().getIntrinsicHeight());
    }

    /**
     * Sends the same fix, 20.2961 and 85.8245, through every provider, so whichever one the form
     * listens to gets it; the idle lets the listeners run.
     */
    void feedLocation(LocationManager locations) {
        for (String provider : locations.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(20.2961);
            fix.setLongitude(85.8245);
            shadowOf(locations).simulateLocation(fix);
        }
        FormTest.idle(200);
    }

    @Test
    public void geoImageKeepsThePhotoAndWhereItWasTaken() throws Exception {
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the tap so the form can ask it for location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((ViewGroup) row(24).findViewById(R.id.geopictureLayout)).getChildAt(1).performClick();
        // The fix arrives before the camera result, so the answer can carry where the photo was
        // taken.
        feedLocation(locations);
        shadowOf(form).receiveResult(capture(jpeg()), Activity.RESULT_OK, new Intent());
        FormTest.idle(100);

        // The latitude stored as GeoLoc JSON matches the fed fix exactly (delta 0).
        assertEquals(20.2961, new Gson().fromJson(question(25).geoLoc, GeoLoc.class).getLat(), 0);
        // The photo answer is Base64 text.
        assertNotNull(Base64.decode(question(25).answer.get(0), Base64.DEFAULT));
        assertNotNull(((ImageView) ((ViewGroup) row(24).findViewById(R.id.geopictureLayout)).getChildAt(0)).getDrawable());
    }

    File pickDocument(String name, long size) throws Exception {
        row(25).findViewById(R.id.btn_select_file).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File file = new File(form.getExternalFilesDir(null), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        FormTest.idle(100);
        return file;
    }

    @Test
    public void pickedDocumentIsCopiedUnlessOverTenMegabytes() throws Exception {
        pickDocument("report.pdf", 2048);
        String answer = question(26).answer.get(0);
        // The picked file is copied to a file named with the SMDQTv1_ prefix, and the answer is
        // the copy's path.
        assertTrue(new File(answer).getName().startsWith("SMDQTv1_") && new File(answer).exists());
        String shown = ((TextView) row(25).findViewById(R.id.mIvName)).getText().toString();
        // The label holds the name and the size; the label text is passed as the message so a
        // failure shows it.
        assertTrue(shown, shown.startsWith("report.pdf") && shown.contains("2"));
        row(25).findViewById(R.id.mIvIcon).performClick();
        // Tapping the icon starts an ACTION_VIEW intent for the document.
        assertEquals(Intent.ACTION_VIEW, shadowOf(form).getNextStartedActivity().getAction());

        // 11,000,000 bytes is over ten megabytes whether that means 10,000,000 or 10,485,760, so
        // the answer stays the earlier copy.
        pickDocument("scan.pdf", 11_000_000);
        assertEquals(answer, question(26).answer.get(0));
        // The size warning lives in form.documentInfo_layout and is visible after the rejected
        // pick.
        assertEquals(View.VISIBLE, form.documentInfo_layout.findViewById(R.id.file_size_exceeded_tv).getVisibility());

        // A later small pick replaces the answer and hides the warning again.
        pickDocument("notes.pdf", 1024);
        assertTrue(question(26).answer.get(0).endsWith("notes.pdf"));
        assertEquals(View.GONE, row(25).findViewById(R.id.file_size_exceeded_tv).getVisibility());
    }

    @Test
    public void recordingStoresTheAudioPath() {
        // Start and then stop, each followed by an idle so the recorder's callbacks run.
        row(26).findViewById(R.id.audio_recorder_button).performClick();
        FormTest.idle(100);
        row(26).findViewById(R.id.audio_stop_recorder_button).performClick();
        FormTest.idle(100);

        String answer = question(27).answer.get(0);
        // The recording's path lies under SurveyMan/Audio with the AUD_ prefix, and the player
        // shows once it stops.
        assertTrue(answer, answer.contains("SurveyMan/Audio/AUD_"));
        assertEquals(View.VISIBLE, row(26).findViewById(R.id.Audio_Player).getVisibility());
    }

    @Test
    public void recordingGoesToItsOwnRowWhenAnotherAudioRowIsBoundLater() {
        // A second Audio question is appended at adapter position 29, after the survey's 29
        // questions.
        form.questionAdapter.add(new Gson().fromJson("{\"Qn_Num\": 30, \"Qn_In\": \"30\", \"Qn_Type\": \"Audio\", \"Qn\": \"Record a second feedback\", \"Opt_Name\": [], \"S_Opt_Name\": []}", Questions.class));
        View first = row(26);
        // The second Audio row is bound after the first, which is the order this test covers.
        View second = form.questionAdapter.getView(29, null, form.findViewById(R.id.lv_questions));
        first.findViewById(R.id.audio_recorder_button).performClick();
        FormTest.idle(100);

        assertEquals(View.VISIBLE, first.findViewById(R.id.audio_stop_recorder_button).getVisibility());
        // Only the tapped row switches to its stop button.
        assertEquals(View.GONE, second.findViewById(R.id.audio_stop_recorder_button).getVisibility());
        // Stops the recording before the test ends.
        first.findViewById(R.id.audio_stop_recorder_button).performClick();
    }

    @Test
    public void replayPlaysItsOwnRowsRecording() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "SurveyMan/Audio");
        dir.mkdirs();
        File mine = new File(dir, "AUD_first.mp3"), other = new File(dir, "AUD_second.mp3");
        Files.write(mine.toPath(), new byte[16]);
        Files.write(other.toPath(), new byte[16]);
        // The shadow player reports 125000 ms for this row's file and 3000 ms for the other row's
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // answer is keyed by index; key 0 holds the file path for question 27.
        question(27).answer.put(0, mine.getPath());
        Questions second = new Gson().fromJson("{\"Qn_Num\": 30, \"Qn_In\": \"30\", \"Qn_Type\": \"Audio\", \"Qn\": \"Record a second feedback\", \"Opt_Name\": [], \"S_Opt_Name\": []}", Questions.class);
        second.answer.put(0, other.getPath());
        form.questionAdapter.add(second);
        View first = row(26);
        // The second row is bound after the first one, before replay is tapped.
        form.questionAdapter.getView(29, null, form.findViewById(R.id.lv_questions));
        first.findViewById(R.id.audio_replay_button).performClick();
        // 125000 ms is 125 s, that is 2 minutes 5 seconds, "02:05"; the other file would show
        // "00:03", so the text proves the row loaded its own recording.
        assertEquals("02:05", ((TextView) first.findViewById(R.id.endTime)).getText().toString());
    }

    @Test
    public void recordedVideoIsStoredWithAThumbnail() throws Exception {
        row(27).findViewById(R.id.video_recorder_button).performClick();
        // 4096 zero bytes stand for the recorded video in the capture target.
        Intent request = capture(new byte[4096]);
        // Metadata and a frame are registered under this path, VID_temp28.mp3 under
        // SurveyMan/Video, for the shadow retriever to return.
        String video = new File(Environment.getExternalStorageDirectory(), "SurveyMan/Video/VID_temp28.mp3").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame sits at 500,000 µs, which is half of the 1000 ms duration given above.
        ShadowMediaMetadataRetriever.addFrame(video, 500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent());
        FormTest.idle(100);

        // The answer ends in .mp4, and the stored file keeps all 4096 bytes written.
        assertTrue(question(28).answer.get(0).endsWith(".mp4"));
        assertTrue(new File(form.getVideo_filepaths("28")).length() == 4096);
        assertEquals(View.VISIBLE, row(27).findViewById(R.id.preview_video_container).getVisibility());
        assertNotNull(((ImageView) row(27).findViewById(R.id.preview_video_thumbnail)).getDrawable());
    }

    /** The Geocoder, fed by the test: every lookup finds one address, or none when told so. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static, so it is shared by every test in this class; only the no-address test sets it,
         * and its finally block clears it.
         */
        static boolean none;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty result is what makes the form leave out the address part.
            if (none)
                return Collections.emptyList();
            // A single address with one line, which appears at the end of the map answer.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Patia, Bhubaneswar");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void mapAnswerHoldsTheLocationAndItsAddress() throws Exception {
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The map button opens MapVerifyDialog under the tag "dialog" and waits for a location.
        row(28).findViewById(R.id.btn_map).performClick();
        feedLocation(locations);

        MapVerifyDialog dialog = (MapVerifyDialog) form.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.btn_done).performClick();
        FormTest.idle(100);

        // The answer format is "Lat: ", "Lng: " and "Address: ", separated by two spaces; the
        // row's tv_map shows the same text.
        assertEquals("Lat: 20.2961  Lng: 85.8245  Address: Patia, Bhubaneswar", question(29).answer.get(0));
        assertEquals(question(29).answer.get(0), ((TextView) row(28).findViewById(R.id.tv_map)).getText().toString());
        // The map picture loads asynchronously.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) row(28).findViewById(R.id.iv_map)).getDrawable() != null));
        // The test server log must hold a static map request centred on the fed coordinates.
        assertTrue(TestSupport.serverLog().contains("REQ GET http://maps.google.com/maps/api/staticmap?center=20.2961,85.8245"));
    }

    @Test
    public void mapAnswerWithNoAddressFoundKeepsTheLocation() throws Exception {
        // Set before the tap, so the lookup made after the fix finds no address.
        FedGeocoder.none = true;
        try {
            LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            row(28).findViewById(R.id.btn_map).performClick();
            feedLocation(locations);
            ((MapVerifyDialog) form.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.btn_done).performClick();
            FormTest.idle(100);
        } finally {
            FedGeocoder.none = false;
        }
        // With no address, the answer keeps only the latitude and longitude.
        assertEquals("Lat: 20.2961  Lng: 85.8245", question(29).answer.get(0));
    }

    @Test
    public void imageClosedBeforeItFailsToLoadShowsNoError() {
        // The file is never created, so loading it can only fail.
        form.openImageFullscreen(new File(form.getExternalFilesDir(null), "missing.jpg").getPath());
        shadowOf(form.getMainLooper()).idle();
        ImageFullscreenDialog dialog = (ImageFullscreenDialog) form.getSupportFragmentManager().findFragmentByTag(ImageFullscreenDialog.TAG);
        // The dialog is closed before the load has finished.
        dialog.closeBtn.performClick();
        shadowOf(form.getMainLooper()).idle();
        TestSupport.waitFor(() -> false, 2000); // the load fails meanwhile
        // A null context means the dialog is detached; reaching this line means the failed load
        // raised nothing after closing.
        assertTrue(dialog.getContext() == null);
    }

    @Test
    public void pictureAnswerWithAUrlIsDownloadedAndShown() throws Exception {
        String url = "https://survey-manager.s3.amazonaws.com/image.1600000000000.png";
        // A URL as the answer makes the row offer a download instead of the picture.
        question(24).answer.put(0, url);
        // Rebinding shows the download button for the new answer.
        form.questionAdapter.notifyDataSetChanged();
        row(23).findViewById(R.id.download_button).performClick();

        // The expected file sits in the app's private "profile" directory, named after the URL's
        // last segment plus ".webp".
        File image = new File(form.getDir("profile", Context.MODE_PRIVATE), "image.1600000000000.png.webp");
        // The download runs in the background; waitFor polls until the file exists, and the idle
        // lets the row update.
        assertTrue(TestSupport.waitFor(image::exists));
        FormTest.idle(200);
        // The answer is replaced by the local path, and the picture view becomes visible.
        assertEquals(image.getPath(), question(24).answer.get(0));
        assertEquals(View.VISIBLE, row(23).findViewById(R.id.image_media_view).getVisibility());
        String blobs = AppPreference.getlist("Blobs" + FormTest.SUB);
        // The list kept under "Blobs" plus FormTest.SUB holds the original URL with each slash
        // written as \/.
        assertTrue(blobs, blobs.contains(url.replace("/", "\\/")));
    }
}
