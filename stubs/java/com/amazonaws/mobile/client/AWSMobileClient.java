// Stand-in for the AWS mobile client (the served one cannot load without optional AWS auth packages): it is
// never initialized, so it has no configuration.
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public AWSConfiguration getConfiguration() {
        return null;
    }
}
