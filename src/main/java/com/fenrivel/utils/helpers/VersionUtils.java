/*
 * Version checks built on VersionComparator.
 */
package com.fenrivel.utils.helpers;

import com.fenrivel.utils.environment.VersionComparator;

import java.util.Arrays;
import java.util.List;

public class VersionUtils {
    public static Boolean isVersionGreater(String version1, String version2) {
        // Empty input on either side counts as not greater.
        if (version1.isEmpty() || version2.isEmpty())
            return false;

        // Only a strict 1 counts, so equal versions return false.
        return VersionComparator.compareVersions(version1, version2) == 1;
    }

    public static int getBuildCode(String version) {
        List<String> items = Arrays.asList(version.split("\\."));
        // Only the last segment matters: 1.4.37 gives 21037.
        return Integer.parseInt(items.get(items.size()-1)) + 21000;
    }
}
