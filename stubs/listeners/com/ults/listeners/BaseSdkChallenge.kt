/*
 * Stand-in for the certification test tool's listener interface com.ults.listeners.BaseSdkChallenge.
 * That library is not served by any registry; the challenge screens implement this marker so the
 * test tool can reach the shown challenge.
 */
package com.ults.listeners

/**
 * A challenge screen that the test tool can drive.
 */
interface BaseSdkChallenge
