/*
 * Checks FileUtil's creation of the backup folder on mounted external storage. It also checks the
 * file copy, which must overwrite a longer target completely and do nothing when the source is
 * missing.
 */
package com.jalnozo.mulealarm_new.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createFolderMakesTheBackupFolder() {
		// The storage is marked as mounted first, because createFolder is checked only in that
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.createFolder();
		assertTrue(new File(FileUtil.PATH_SDCARD + FileUtil.PATH_BACKUP).isDirectory());
	}

	@Test
	public void fileCopyReplacesTheTargetAndSkipsAMissingSource() throws Exception {
		File source = folder.newFile("source.txt");
		File target = folder.newFile("target.txt");
		Files.write(source.toPath(), "new listing".getBytes(StandardCharsets.UTF_8));
		// The target starts out longer than the source, so a copy that left the old tail in place
		// would fail the equality check.
		Files.write(target.toPath(), "an older and longer content".getBytes(StandardCharsets.UTF_8));

		FileUtil.fileCopy(source.getPath(), target.getPath());
		assertEquals("new listing", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

		File missingTarget = new File(folder.getRoot(), "none.txt");
		// A missing source must neither throw nor create the target.
		FileUtil.fileCopy(new File(folder.getRoot(), "missing.txt").getPath(), missingTarget.getPath());
		assertFalse(missingTarget.exists());
	}
}
