/*
 * Checks two UtilHelper rules: a negative count in TrimStrByPattern, and deleting a folder whose
 * path has a space.
 */
package com.normevik.fractalsandroii.grocery.support;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The shared helpers' string and file rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNegativeCountStripsThatManyLeadingPatternCharacters() {
        // A count of -2 strips two leading '0' characters, so "0012" becomes "12".
        assertEquals("12", new UtilHelper().TrimStrByPattern('0', '0', -2, "0012"));
    }

    @Test
    public void deleteFolderRemovesAFolderWhoseNameHasASpace() throws Exception {
        File folder = tmp.newFolder("old orders");
        new File(folder, "list.txt").createNewFile();

        // A return of 1 marks a successful delete.
        assertEquals(1, new UtilHelper().DeleteFolder(folder.getPath()));
        // Waits up to 5 s (50 × 100 ms), so the check still passes if the folder disappears only
        // after DeleteFolder returns.
        for (int i = 0; i < 50 && folder.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(folder.exists());
    }
}
