/*
 * Binds a WorkService to an activity through the shadow application, submits one work group, and
 * waits for the service's processCompleted reply. The group's single item names two workers,
 * Download and Unzip, in that order. Both are subclasses that replace the network call and the
 * file locations: the download answers with the static status and body, and both use the temp
 * directory dir. One test serves a real zip and expects WORK_TYPE_DONE_ALL, the extracted file,
 * and the zip removed. The other serves a 404 and expects WORK_TYPE_BAD_SERVER and no unzip
 * output.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The bound WorkService runs a group through its download and unzip workers and reports back. */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

    /**
     * Static so that the worker singletons, created once per class, see the directory that the
     * current test's bind() made.
     */
    static File dir;
    /** What the "server" answers: a status and a body. */
    static int status;
    static byte[] body;

    /**
     * Named by class in the work item; its only instance is static, so its overrides read status,
     * body and dir as the current test set them.
     */
    public static class Download extends WorkExecuteDownload {
        static final Download one = new Download();
        public static WorkExecutor getInstance() { return one; }
        Download() { super(PROCESS_ID_HAJI_DOWNLOAD); }
        @Override protected HttpGet createHTTPGet(WorkItem item) { return new HttpGet((String) item.getParam().get("url")); }
        /**
         * Builds the response locally instead of sending the request, e.g. status 404 with body
         * "missing" in the failure test.
         */
        @Override protected HttpResponse getHTTPResponse(HttpGet request, Context context) {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
            response.setEntity(new ByteArrayEntity(body));
            return response;
        }
        /**
         * Download writes and Unzip reads the same dir/guide.zip, which is what links the two
         * workers.
         */
        @Override protected File downloadTo(WorkItem item) { return new File(dir, "guide.zip"); }
    }

    public static class Unzip extends WorkExecuteUnzip {
        static final Unzip one = new Unzip();
        public static WorkExecutor getInstance() { return one; }
        Unzip() { super(PROCESS_ID_HAJI_UNZIP); }
        @Override protected File unzipFrom(WorkItem item) { return new File(dir, "guide.zip"); }
        @Override protected File unzipTo(WorkItem item) { return new File(dir, "out"); }
        @Override protected File assetPath(WorkItem item) { return new File(dir, "out/guide"); }
        /**
         * A ZipException yields null instead of propagating.
         */
        @Override protected ZipFile openZipFile(WorkItem item) {
            try { return new ZipFile(unzipFrom(item)); } catch (ZipException e) { return null; }
        }
    }

    private Activity activity;
    /** Held here: the service's controller keeps its context only weakly. */
    private WorkService service;
    private WorkService.WorkClient client;

    @Before
    public void bind() throws Exception {
        dir = Files.createTempDirectory("work").toFile();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = Robolectric.buildService(WorkService.class).create().get();
        // Robolectric does not start a service on bindService, so the shadow is told which binder
        // to hand back for this component, and the service built above then serves the client.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, WorkService.class), service.onBind(new Intent(activity, WorkService.class)));
        client = new WorkService.WorkClient().serviceStart(activity);
        // The connection callback is posted to the main looper; idling here connects client before
        // any test sends work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a one-item group with the given id, sends it through client, and returns the parsed
     * completion report, failing if none arrives.
     */
    private WorkHandler.WorkResult run(Object groupId) throws Exception {
        final WorkHandler.WorkResult[] completed = new WorkHandler.WorkResult[1];
        WorkHandler reply = new WorkHandler() {
            @Override public void handleMessage(Message msg) {
                // Only the processCompleted message is kept; all other replies are ignored.
                if (msg.what == What.processCompleted.ordinal())
                    completed[0] = new WorkHandler.WorkResult().parseMsg(msg);
            }
        };
        Map<Object, Object> item = WorkUtility.createWorkItem(groupId, 1,
                Arrays.asList(Download.class.getName(), Unzip.class.getName()), Arrays.asList(3, 1));
        // Download.createHTTPGet reads this url, but no request is sent because getHTTPResponse is
        // overridden.
        item.put(WorkHandler.KEY_ITEM_PARAM, Collections.singletonMap("url", "https://cdn.example/guide.zip"));
        assertEquals(true, client.setWorkParam(null, new Messenger(reply),
                WorkUtility.createWorkGroup(groupId, null, Collections.<Map<?, ?>>singletonList(item))));
        // Polls up to 1000 times with 5 ms sleeps, about five seconds, since the reply is
        // delivered through the main looper.
        for (int i = 0; i < 1000 && completed[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no completion report", completed[0]);
        return completed[0];
    }

    @Test
    public void downloadsAndUnzipsAGroup() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("guide/trip.json"));
            out.write("{\"trip\":1}".getBytes(StandardCharsets.UTF_8));
        }
        status = 200;
        body = zip.toByteArray();

        WorkHandler.WorkResult result = run(51);

        assertEquals(DoneType.WORK_TYPE_DONE_ALL, result.doneType);
        // The expected final progress is 0.993 within ±0.001, not 1.0.
        assertEquals(0.993, result.progress, 0.001);
        assertEquals("{\"trip\":1}", new String(Files.readAllBytes(new File(dir, "out/guide/trip.json").toPath()), StandardCharsets.UTF_8));
        // Unzip is expected to delete its source zip after extracting it.
        assertFalse("the downloaded zip is cleaned up", new File(dir, "guide.zip").exists());
    }

    @Test
    public void aFailedDownloadEndsTheGroupWithoutUnzipping() throws Exception {
        status = 404;
        body = "missing".getBytes(StandardCharsets.UTF_8);

        WorkHandler.WorkResult result = run(71);

        assertEquals(DoneType.WORK_TYPE_BAD_SERVER, result.doneType);
        // The missing out directory shows that the unzip worker never ran after the failed
        // download.
        assertFalse(new File(dir, "out").exists());
    }
}
