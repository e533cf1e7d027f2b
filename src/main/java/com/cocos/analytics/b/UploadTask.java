package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The upload: POSTs the stored events as one JSON array to CAAgent's upload URL and deletes
 * exactly those records once the collector answers 2xx. On any failure they stay for the next
 * run.
 */
final class UploadTask implements Runnable {
    UploadTask(EventQueue queue) {
    }

    @Override
    public final void run() {
        ArrayList<Long> ids = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // ids holds exactly the records in this body. Records inserted during the upload are
            // therefore not deleted, and they go out on the next run.
            byte[] body = EventDatabase.read(ids).toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(CAAgent.sharedInstance().getUploadUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and pass, while 301,
            // 404 and 500 fail.
            if (code / 100 != 2) {
                Logger.error("upload failed, HTTP " + code);
                return;
            }
            // Records are deleted only after the 2xx. If the process ends before this line, the
            // same records are sent again on the next run.
            EventDatabase.delete(ids);
            Logger.debug("uploaded " + ids.size() + " events");
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (connection != null) {
                // Runs on every outcome, including the early return and exceptions.
                connection.disconnect();
            }
        }
    }
}
