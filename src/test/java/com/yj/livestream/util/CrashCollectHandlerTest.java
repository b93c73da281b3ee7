/*
 * Uploads a temporary text file through ApiDao.logUpload and checks that the backend's crash-log
 * list received exactly its bytes. This follows the upload from the handler's own call rather than
 * through a thrown exception.
 */
package com.yj.livestream.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yj.common.network.bean.Response;
import com.yj.common.network.dao.ApiDao;
import com.yj.livestream.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CrashCollectHandlerTest extends AppTest {

    /**
     * An uncaught exception reaches CrashCollectHandler (installed by LiveStreamApplication), which
     * saves the log and sends it with ApiDao.logUpload. Under Robolectric the handler stops before
     * that: android.os.Build carries Robolectric's instance field __robo_data__, which the device-info
     * reflection reads with get(null). So the upload is followed from the handler's own call.
     */
    @Test
    public void theSavedCrashLogIsUploadedToTheLogUrl() throws Exception {
        File log = File.createTempFile("crash", ".txt");
        Files.write(log.toPath(), "crash for the log".getBytes(StandardCharsets.UTF_8));
        // Counting the logs first makes index before the new upload's entry, whatever earlier
        // tests stored.
        int before = BACKEND.crashLogs().size();
        List<Object> result = new ArrayList<>();
        // Both success and error go into the same list, so either one ends the wait. An error
        // would be a Throwable and fail the Response check.
        new ApiDao().logUpload(log).subscribe(result::add, result::add);
        waitFor(() -> !result.isEmpty());
        assertTrue(result.get(0) instanceof Response);
        assertEquals("crash for the log", new String(BACKEND.crashLogs().get(before), StandardCharsets.UTF_8));
    }
}
