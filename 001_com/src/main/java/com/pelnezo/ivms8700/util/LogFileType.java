package com.pelnezo.ivms8700.util;

/**
 * Date patterns of the log files: one log file per period.
 */
public enum LogFileType {
    DD("yyyy-MM-dd");

    private final String value;

    LogFileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
