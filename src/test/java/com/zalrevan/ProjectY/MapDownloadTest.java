/*
 * Tests ProjectY's map downloads against Robolectric's DownloadManager shadow. queueMap3 launches
 * the activity and queues map 3. Each test then sets the one status row that ShadowDownloadQuery
 * returns, either asks ProjectY for the status or broadcasts a completion, and checks the toast
 * and the codes ShadowProjectY recorded. The static row and served fields are read by ProjectY's
 * calls, so each must be set before the call or broadcast that reads it.
 */
package com.zalrevan.ProjectY;

import static android.app.DownloadManager.*;
import static com.zalrevan.ProjectY.ProjectYTest.idle;
import static com.zalrevan.ProjectY.ProjectYTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapDownloadTest.ShadowDownloadQuery.class)
public class MapDownloadTest
{
    /** Robolectric's download cursor has no reason and gives the sizes to getLong only: this row has all four. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadQuery extends ShadowDownloadManager
    {
        /**
         * Static, so it keeps its value across tests in one JVM until a test sets it again; values
         * go in the cursor's column order below: status, reason, total size, bytes so far.
         */
        static Object[] row;

        @Implementation
        protected Cursor query(Query query)
        {
            // The Query and its id filter are ignored: every query, for any download, sees this
            // single row.
            MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_STATUS, COLUMN_REASON,
                    COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR });
            cursor.addRow(row);
            return cursor;
        }
    }

    /** Robolectric has no downloads provider: this one serves the finished zip. */
    public static class DownloadsProvider extends ContentProvider
    {
        /**
         * Opened for any uri; a test sets it before registering the provider.
         */
        static File served;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
        {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    ProjectY activity;
    File addon;
    DownloadManager downloads;

    @Before
    public void queueMap3()
    {
        // Made before launch so the zip a test writes has a folder, and the expectations below
        // place Map3.zip here.
        addon = new File(Environment.getExternalStorageDirectory(), "ProjectY/addon");
        addon.mkdirs();
        activity = ProjectYTest.launch();
        activity.InitFileDownload("https://maps.projecty.example/map3.zip", 3);
        idle();
        downloads = activity.getSystemService(DownloadManager.class);
    }

    private void finish(long id, int status, int reason)
    {
        ShadowDownloadQuery.row = new Object[] { status, reason, 0, 0 };
        // ShadowDownloadQuery ignores the id, so only ProjectY's own handling of it can tell id 0
        // from id 7.
        activity.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        // Broadcast delivery and what ProjectY posts both wait on the main looper, so the
        // receiver's work is done only after this.
        idle();
    }

    @Test
    public void mapDownloadIsQueuedAndReportsItsStatus()
    {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse("https://maps.projecty.example/map3.zip"), request.getUri());
        assertEquals(new File(addon, "Map3.zip").getPath(), request.getDestination().getPath());
        assertEquals("Map download started...", ShadowToast.getTextOfLatestToast());

        // Running, 2048 bytes in all and 512 so far: the expected FileDownloadStatus(15,2048,512)
        // carries code 15, the same code the table below gives a running download, with both sizes
        // passed through unchanged.
        ShadowDownloadQuery.row = new Object[] { STATUS_RUNNING, 0, 2048, 512 };
        activity.QueryFileDownloadStatus();
        idle();

        assertEquals(Arrays.asList("FileDownloadStatus(15,2048,512)"), nativeCalls());
    }

    @Test
    public void finishedDownloadIsUnpackedInsideTheAddonFolderAndRemoved() throws Exception
    {
        File zip = new File(addon, "Map3.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            // This name points one level above addon; the test expects nothing to be written
            // there.
            out.putNextEntry(new ZipEntry("../escaped.dat"));
            out.write("outside".getBytes());
            // A directory entry with no data, then a file inside it, which is expected at
            // addon/maps/map3.dat.
            out.putNextEntry(new ZipEntry("maps/"));
            out.putNextEntry(new ZipEntry("maps/map3.dat"));
            out.write("tiles".getBytes());
        }
        DownloadsProvider.served = zip;
        // Registers the provider under the authority downloads, so content uris with that
        // authority open the served zip.
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");

        // Id 0 is the download queued in setUp; the expectations below are the full success path:
        // unpacked, zip deleted, request gone, success toast and code 16.
        finish(0, STATUS_SUCCESSFUL, 0);

        assertEquals("tiles", new String(Files.readAllBytes(new File(addon, "maps/map3.dat").toPath())));
        assertFalse(new File(addon.getParentFile(), "escaped.dat").exists());
        assertFalse(zip.exists());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals("Download successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("FileDownloadFinished(16)"), nativeCalls());
    }

    @Test
    public void unfinishedDownloadsReportTheReasonForTheirCode()
    {
        // A failed completion for id 7, which is not the queued download, is expected to reach
        // native not at all.
        finish(7, STATUS_FAILED, ERROR_FILE_ERROR);
        assertEquals(Arrays.asList(), nativeCalls());

        // Each row holds status, reason, the code expected at native and the toast's reason text.
        // Paused reasons give 10 to 13, pending 14, running 15 and failures 1 to 9. The two
        // unknown constants show the native code in brackets (PAUSED_UNKNOWN gives 11 and "Unknown
        // error [11]"), while 404, which matches no constant, gives -1 and a plain "Unknown
        // error".
        Object[][] cases = {
            { STATUS_PAUSED, PAUSED_QUEUED_FOR_WIFI, 10, "Queued for WIFI" },
            { STATUS_PAUSED, PAUSED_UNKNOWN, 11, "Unknown error [11]" },
            { STATUS_PAUSED, PAUSED_WAITING_FOR_NETWORK, 12, "Waiting for network" },
            { STATUS_PAUSED, PAUSED_WAITING_TO_RETRY, 13, "Waiting to retry" },
            { STATUS_PENDING, 0, 14, "Download still pending" },
            { STATUS_RUNNING, 0, 15, "Download still running" },
            { STATUS_FAILED, ERROR_CANNOT_RESUME, 1, "Cannot resume download" },
            { STATUS_FAILED, ERROR_DEVICE_NOT_FOUND, 2, "Network device not found" },
            { STATUS_FAILED, ERROR_FILE_ALREADY_EXISTS, 3, "Target file already exists" },
            { STATUS_FAILED, ERROR_FILE_ERROR, 4, "Target file error" },
            { STATUS_FAILED, ERROR_HTTP_DATA_ERROR, 5, "HTTP data error" },
            { STATUS_FAILED, ERROR_INSUFFICIENT_SPACE, 6, "Insufficient space" },
            { STATUS_FAILED, ERROR_TOO_MANY_REDIRECTS, 7, "Too many redirects" },
            { STATUS_FAILED, ERROR_UNHANDLED_HTTP_CODE, 8, "Unhandled HTTP code" },
            { STATUS_FAILED, ERROR_UNKNOWN, 9, "Unknown error [9]" },
            { STATUS_FAILED, 404, -1, "Unknown error" },
        };
        for (Object[] c : cases)
        {
            ShadowProjectY.CALLS.clear();
            finish(0, (Integer) c[0], (Integer) c[1]);
            assertEquals("Download failed, Reason: " + c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("FileDownloadFinished(" + c[2] + ")"), nativeCalls());
        }

        // The last case's row (failed, 404) is still set, so even a status query is expected to
        // end as FileDownloadFinished(-1) rather than a FileDownloadStatus.
        activity.QueryFileDownloadStatus();
        idle();
        assertEquals(Arrays.asList("FileDownloadFinished(-1)"), nativeCalls());
    }
}
