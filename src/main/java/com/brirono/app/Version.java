/*
 * Parses dotted version strings into up to four integer parts and orders versions numerically part
 * by part, keeping the original text for toString.
 */
package com.brirono.app;

public class Version implements Comparable<Version>{
    private String versionName;
    private int major;
    private int minor;
    private int patch;
    private int build;

    public Version(String version) {
        String[] verNums = version.split("\\.");
        int size = verNums.length;
        if (size >= 1) {
            this.major = parsePart(verNums[0]);
        }
        if (size >= 2) {
            this.minor = parsePart(verNums[1]);
        }
        if (size >= 3) {
            this.patch = parsePart(verNums[2]);
        }
        if (size >= 4) {
            this.build = parsePart(verNums[3]);
        }
        this.versionName = version;
    }

    private int parsePart(String ver) {
        try {
            // A non-numeric part counts as 0, so "1.2.beta" parses as 1.2.0.
            return Integer.valueOf(ver);
        } catch(Exception e) {
            return 0;
        }
    }

    @Override
    public int compareTo(Version obj) {
        if (this.major > obj.major) {
            return 1;
        } else if (this.major < obj.major) {
            return -1;
        }
        if (this.minor > obj.minor) {
            return 1;
        } else if (this.minor < obj.minor) {
            return -1;
        }
        if (this.patch > obj.patch) {
            return 1;
        } else if (this.patch < obj.patch) {
            return -1;
        }
        if (this.build > obj.build) {
            return 1;
        } else if (this.build < obj.build) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Ver:" + this.versionName;
    }
}
