/*
 * Checks ResourceExtractor against one page that holds two js blocks and one css block. The tests
 * check that only blocks of the requested media type are returned and that tag parameters are
 * read. They also check how each file path is resolved: against the page's folder, a default base
 * path or the tag's own basePath. Broken markup is expected to raise a RuntimeException with one
 * of two messages.
 */
package de.cydafen.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ResourceExtractorTest {

	/**
	 * The first block has extra spaces, single and double quotes and an upper-case FALSE. Its
	 * scripts include a query, a fragment and an https url that should be skipped.
	 */
	private static final String PAGE = "<!-- compressor:js   fileName='app' outputFolder=\"dist\" compress=FALSE -->\n"
			+ "<script src=\"/js/a.js?v=1\"></script>\n<script src=\"https://cdn.example.com/x.js\"></script>\n"
			+ "<script src=\"js/b.js#top\"></script>\n<!-- compressor:end -->\n"
			+ "<!-- compressor:css basePath=/srv/static -->\n<link rel=\"stylesheet\" href=\"css/a.css\">\n<!-- compressor:end -->\n"
			+ "<!-- compressor:js -->\n<script src=\"/js/c.js\"></script>\n<!-- compressor:end -->\n";

	private static List<Resource> extract(MediaType mediaType, String defaultBasePath) {
		// The page sits in /site/pages, which is the root for paths when no base path applies.
		return new ResourceExtractor("/site/pages/index.html", PAGE, mediaType, defaultBasePath).run();
	}

	@Test
	public void readsParametersAndFilesAgainstThePagesFolder() {
		List<Resource> js = extract(MediaType.JS, "");
		assertEquals(2, js.size());
		assertEquals("app", js.get(0).getFileName());
		assertEquals("dist", js.get(0).getOutputFolder());
		assertFalse(js.get(0).isCompress());
		// With an empty default base path, both "/js/a.js" and "js/b.js" resolve under the page
		// folder. The query and fragment are dropped, and the https script is left out.
		assertEquals(Arrays.asList(Paths.get("/site/pages/js/a.js"), Paths.get("/site/pages/js/b.js")), js.get(0).getPaths());
		assertTrue(js.get(1).isCompress());
		assertEquals(Arrays.asList(Paths.get("/site/pages/js/c.js")), js.get(1).getPaths());
		// A bare page name such as "index.html" with a null default makes the paths start at "./".
		assertEquals(Arrays.asList(Paths.get("./js/c.js")), new ResourceExtractor("index.html", PAGE, MediaType.JS, null).run().get(1).getPaths());
	}

	@Test
	public void defaultBasePathIsUsedUnlessTheTagHasItsOwn() {
		// A non-empty default base path replaces the page folder.
		assertEquals(Arrays.asList(Paths.get("/site/web/js/c.js")), extract(MediaType.JS, "/site/web").get(1).getPaths());
		List<Path> css = extract(MediaType.CSS, "/site/web").get(0).getPaths();
		// The css tag's own basePath takes priority over the default.
		assertEquals(Arrays.asList(Paths.get("/srv/static/css/a.css")), css);
	}

	@Test
	public void unclosedBlockOrUnreadableParameterStops() {
		// The four cases are: a block that is never closed, an opening tag nested in another, a
		// value that contains "=", and a parameter with no value.
		for (String page : new String[] { "<!-- compressor:js -->\n<script src=\"/a.js\"></script>\n",
				"<!-- compressor:js --><!-- compressor:js --><!-- compressor:end -->",
				"<!-- compressor:js fileName=a=b --><!-- compressor:end -->",
				"<!-- compressor:js fileName --><!-- compressor:end -->" }) {
			try {
				new ResourceExtractor("index.html", page, MediaType.JS, null).run();
				fail("accepted: " + page);
			} catch (RuntimeException e) {
				// The message either gives the number of the unclosed block (1 or 2) or repeats
				// the unreadable parameter text.
				assertTrue(e.getMessage(), e.getMessage().matches("Das [12]\\. Compressor Tag wurde nicht geschlossen\\.|"
						+ "Comporessor Tag Parameter konnte nicht gelesen werden: fileName(=a=b)?"));
			}
		}
	}
}
