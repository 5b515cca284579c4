// Stand-in for Adjust LogLevel.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only ERROR exists here, unlike Adjust's LogLevel, which has the other levels too.
     */
    ERROR
}
