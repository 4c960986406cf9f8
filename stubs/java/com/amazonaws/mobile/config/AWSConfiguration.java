// Stand-in for the AWS SDK's app configuration (awsconfiguration.json); this app has none.
package com.amazonaws.mobile.config;

public class AWSConfiguration {
}
