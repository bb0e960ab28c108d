package de.gu.prigital.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

import timber.log.Timber;

public class UpdateUtility {

    /**
     * Compare two version name strings to evaluate if the currently deployed version is updated
     * enough to run this app version.
     *
     * @param minVersionName     the version name string of the at least required version
     * @param currentVersionName the version name string of the currently deployed version
     * @return true if the currently deployed version is not updated enough (or a version name is
     * empty or malformed), false otherwise
     */
    public static boolean isUpdateRequired(String minVersionName, String currentVersionName) {

        // update required if a version name is missing
        if (TextUtils.isEmpty(minVersionName) || TextUtils.isEmpty(currentVersionName)) {
            Timber.e("isUpdateRequired: one of the version names is null or empty: minVersion = %s, currentVersion = %s", minVersionName, currentVersionName);
            return true;
        }

        // immediately return false for equal version name strings
        if (minVersionName.equals(currentVersionName)) {
            Timber.d("isUpdateRequired: version name string are identical");
            return false;
        }

        Timber.d("isUpdateRequired: comparing minVersion = %s, currentVersion = %s", minVersionName, currentVersionName);

        // check if both version name strings matches the pattern
        if (matchesPattern(minVersionName) && matchesPattern(currentVersionName)) {
            // split up each version into subgroups with split() method
            String[] minVersion = minVersionName.split("[.]");
            String[] currentVersion = currentVersionName.split("[.]");

            // determine longer version and convert the string to a integer
            int maxVersionLength = Math.max(minVersion.length, currentVersion.length);
            int[] minVersionElement = new int[maxVersionLength];
            int[] currentVersionElement = new int[maxVersionLength];

            // convert minimum version to an integer
            for (int i = 0; i < maxVersionLength; i++) {
                if (i > (minVersion.length - 1)) {
                    minVersionElement[i] = 0;
                } else {
                    // A part above Integer.MAX_VALUE passes the pattern, but parseInt then throws
                    // NumberFormatException.
                    minVersionElement[i] = Integer.parseInt(minVersion[i]);
                }
            }

            // convert current version to an integer
            for (int i = 0; i < maxVersionLength; i++) {
                if (i > (currentVersion.length - 1)) {
                    currentVersionElement[i] = 0;
                } else {
                    currentVersionElement[i] = Integer.parseInt(currentVersion[i]);
                }
            }

            // determine per subgroup if the current version name is updated enough
            for (int i = 0; i < maxVersionLength; i++) {
                // no update required if current version is updated enough
                if (minVersionElement[i] < currentVersionElement[i]) {
                    return false;

                    // update required, if current version is not updated enough
                } else if (minVersionElement[i] > currentVersionElement[i]) {
                    return true;
                }
            }

            Timber.d("isUpdateRequired: Versions are the same");
            return false;
        } else {
            Timber.e("isUpdateRequired: at least one of the following version names does not match the pattern: minVersion = %s, currentVersion = %s", minVersionName, currentVersionName);
            // update required if at least one version name does not match the pattern
            return true;
        }
    }

    /**
     * Use a regular expression to check the format of the passed version name. If the
     * parameter does not match the specified format, the method will return false.
     *
     * @param version the string to compare the pattern to
     * @return boolean this will be true if the pattern matches the passed parameter, else it will
     * be false
     */
    private static boolean matchesPattern(String version) {
        // Digit runs may each be followed by one dot. A leading dot or two dots in a row fail the
        // match. A trailing dot passes, and split drops it, so "1.2." compares as 1.2.
        return Pattern.matches("([\\d]+[.]?+)*", version);
    }
}
