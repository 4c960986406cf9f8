// Stand-in for the AWS SDK's transfer states.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Four states only; the SDK's enum also has paused, canceled and network-waiting states.
 */
public enum TransferState { WAITING, IN_PROGRESS, COMPLETED, FAILED }
