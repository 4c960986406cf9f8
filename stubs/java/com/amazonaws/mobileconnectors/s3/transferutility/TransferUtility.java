// Stand-in for the AWS SDK's S3 transfer utility: instead of Amazon's hosts, each upload is an HTTP PUT of the
// file to http://<host>/<bucket>/<key> of the game server stand-in, host from the system property
// "pocketcolony.host" (default localhost:18080), on a background thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();

    public static class Builder {
        private Context context;
        private AmazonS3Client s3;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Ignored here; in the SDK the configuration supplies the default bucket and transfer
         * options.
         */
        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public TransferUtility build() {
            if (s3 == null || context == null) throw new IllegalArgumentException("s3Client and context are required");
            return new TransferUtility();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Checks nothing first, where the SDK throws IllegalArgumentException for a missing file; here
     * a missing file ends as FAILED through the copy's IOException, and no transfer record is
     * saved for resuming.
     */
    public TransferObserver upload(String bucket, String key, File file) {
        final TransferObserver observer = new TransferObserver(ids.incrementAndGet());
        new Thread(() -> {
            long total = file.length();
            observer.changed(TransferState.IN_PROGRESS, 0, total, null);
            try {
                String host = System.getProperty("pocketcolony.host", "localhost:18080");
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/" + bucket + "/" + key).openConnection();
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(total);
                try (OutputStream out = c.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                int code = c.getResponseCode();
                c.disconnect();
                if (code / 100 != 2) throw new IOException("upload answered HTTP " + code);
                observer.changed(TransferState.COMPLETED, total, total, null);
            } catch (IOException e) {
                observer.changed(TransferState.FAILED, 0, 0, e);
            }
        }, "TransferUtility-upload").start();
        return observer;
    }
}
