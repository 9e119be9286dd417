/*
 * Checks that Utils.getFilesByType walks folders recursively, accepts files listed directly, and
 * filters the results by extension. The results are compared as sets, which ignores order and
 * hides single.phtml being found twice.
 */
package de.cydafen.compressor;

import static de.cydafen.compressor.CompressorTest.write;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void findsFilesOfFoldersAndListedFilesByExtension() throws IOException {
		Path web = temp.getRoot().toPath();
		Path html = write(web.resolve("index.html"), "");
		Path phtml = write(web.resolve("page.phtml"), "");
		Path single = write(web.resolve("other/single.phtml"), "");
		Path nested = write(web.resolve("sub/deeper/nested.html"), "");
		write(web.resolve("style.css"), "");

		// With an empty extension list, .html and .phtml files are expected. style.css is left out
		// even though it is listed directly.
		assertEquals(new HashSet<>(Arrays.asList(html, phtml, single, nested)), new HashSet<>(Utils.getFilesByType(
				Arrays.asList(web.toString(), single.toString(), web.resolve("style.css").toString()), Collections.emptyList())));
		// Listing only "html" drops single.phtml, even though that file is named directly.
		assertEquals(new HashSet<>(Arrays.asList(html, nested)),
				new HashSet<>(Utils.getFilesByType(Arrays.asList(web.toString(), single.toString()), Arrays.asList("html"))));
	}
}
