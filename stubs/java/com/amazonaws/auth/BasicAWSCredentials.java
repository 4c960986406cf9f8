// Stand-in for the AWS SDK's key pair credentials (the served SDK uploads to Amazon's own hosts; this stand-in
// uploads to the game server stand-in instead). The keys are taken and sent nowhere.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    /**
     * Keeps no keys and accepts null ones, which the SDK rejects.
     */
    public BasicAWSCredentials(String accessKey, String secretKey) {
    }
}
