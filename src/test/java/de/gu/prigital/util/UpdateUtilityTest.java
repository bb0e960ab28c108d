/*
 * UpdateUtility.isUpdateRequired(minimum, current) is true when the required minimum version is
 * newer than the current one. Versions are compared numerically part by part, so 10 beats 4, and a
 * missing part counts as zero, so "3.4" equals "3.4.0". A plain Application is configured so that
 * the app's own application class is not created for these tests.
 */
package de.gu.prigital.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilityTest {

    @Test
    public void comparesDottedVersionsPartByPart() {
        assertFalse(UpdateUtility.isUpdateRequired("3.4.0", "3.4.0"));
        assertFalse(UpdateUtility.isUpdateRequired("3.3.9", "3.4.0"));
        assertFalse(UpdateUtility.isUpdateRequired("3.4", "3.4.0"));
        assertTrue(UpdateUtility.isUpdateRequired("3.10.0", "3.4.0"));
        assertTrue(UpdateUtility.isUpdateRequired("3.4.0.1", "3.4.0"));
    }

    @Test
    public void requiresAnUpdateForAMissingOrMalformedMinimum() {
        // A null, empty, empty-part or non-numeric minimum cannot be compared, and each of these
        // cases requires an update.
        assertTrue(UpdateUtility.isUpdateRequired(null, "3.4.0"));
        assertTrue(UpdateUtility.isUpdateRequired("", "3.4.0"));
        assertTrue(UpdateUtility.isUpdateRequired("3..4", "3.4.0"));
        assertTrue(UpdateUtility.isUpdateRequired("v3.4", "3.4.0"));
    }
}
