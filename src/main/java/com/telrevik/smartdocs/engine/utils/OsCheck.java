package com.telrevik.smartdocs.engine.utils;

/**
 * Tells the operating system this JVM runs on, from the os.name system property. Every system
 * other than Windows is taken as Linux, whose shell (bash) the callers use there.
 */
public final class OsCheck {

    public enum OSType {
        Windows, Linux
    }

    private OsCheck() {
    }

    public static OSType getOperatingSystemType() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.startsWith("windows") ? OSType.Windows : OSType.Linux;
    }
}
