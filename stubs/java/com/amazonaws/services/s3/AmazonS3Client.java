// Stand-in for the AWS SDK's S3 client: credentials and region are taken and not used; TransferUtility does the
// upload, to the game server stand-in.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    public AmazonS3Client(BasicAWSCredentials credentials) {
    }

    /**
     * Ignored here; the SDK points the client at that region's endpoint.
     */
    public void setRegion(Region region) {
    }
}
