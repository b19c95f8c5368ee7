/*
 * Compares dot-separated version strings segment by segment and returns -1, 0 or 1.
 */
package com.fenrivel.utils.environment;

public class VersionComparator {
    public static int compareVersions(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");

        int length = 0;
        while(length < v1.length && length < v2.length) {
            if(v1[length].equals(v2[length]))
                length++;
            else
                break;
        }

        // The first segment that differs decides, compared as a number, so 1.10 ranks above 1.9. A
        // non-numeric segment there throws NumberFormatException.
        if(length<v1.length && length<v2.length) {
            return Integer.signum(Integer.valueOf(v1[length]).compareTo(Integer.valueOf(v2[length])));
        } else {
            // When all shared segments are equal the longer string wins, so 1.2.0 ranks above 1.2.
            return Integer.signum(v1.length - v2.length);
        }
    }
}
