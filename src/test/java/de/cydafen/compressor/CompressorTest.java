/*
 * Runs the compressor end to end inside a temporary folder. Each test writes an HTML page with
 * compressor:css or compressor:js blocks and the asset files those blocks reference, runs
 * Compressor, the command line or a child JVM, and then reads the produced files back to compare
 * them. The helpers write and read always use UTF-8 and are shared with other test classes. gunzip
 * inflates the .gz outputs so they can be compared with the plain files.
 */
package de.cydafen.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.EvaluatorException;

public class CompressorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Creates the parent folders first, so nested paths such as css/a.css can be written into an
	 * empty temporary root. Returns the path so callers can keep it.
	 */
	public static Path write(Path file, String contents) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.write(file, contents.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	private static String gunzip(Path file) throws IOException {
		try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the stream until read returns -1 at the end of the stream.
			for (int len; (len = in.read(buffer)) > 0;) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void cssBlockIsJoinedWithAssetsCopiedThenMinifiedAndGzipped() throws IOException {
		Path web = temp.getRoot().toPath().resolve("web");
		Path out = temp.getRoot().toPath().resolve("dist");
		// The block sets its own output folder and a file name with a {{version}} placeholder, so
		// version "1.2" gives the name style-1.2.
		write(web.resolve("index.html"), "<!-- compressor:css fileName=style-{{version}} outputFolder=" + out + " -->\n"
				+ "<link rel=\"stylesheet\" href=\"/css/a.css?v=1\">\n<link rel=\"stylesheet\" href=\"/css/b.css\">\n"
				+ "<!-- compressor:end -->\n");
		// One url points to an image that exists and one to an image that does not. Only the
		// existing image is expected to be copied into the output folder, with its url rewritten
		// from '../img/bg.png?x=1' to 'img/bg.png?x=1'. The missing image's url is expected to
		// stay as it is.
		write(web.resolve("css/a.css"), "body {\n  background: url('../img/bg.png?x=1');\n}\n.m { background: url(../img/missing.png); }\n");
		// A data url, a root-absolute url and a full https url are all expected to pass through
		// unchanged.
		write(web.resolve("css/b.css"), ".b { background: url(data:image/png;base64,AA); }\n.c { background: url(/abs/c.png); }\n"
				+ ".d { background: url(\"https://cdn.example.com/d.png\"); }\n");
		write(web.resolve("img/bg.png"), "PNG");

		// Only the scan location and the version are passed in. The block itself supplies the
		// output folder and the file name.
		new Compressor(Arrays.asList(web.toString()), null, null, null, "1.2", null).compress();

		String joined = read(out.resolve("style-1.2.css"));
		// In the joined file, every source is followed by "\n", so sources that already end in a
		// newline are separated by a blank line. The ?v=1 query on the href does not stop a.css
		// from being found.
		assertEquals("body {\n  background: url('img/bg.png?x=1');\n}\n.m { background: url(../img/missing.png); }\n\n"
				+ read(web.resolve("css/b.css")) + "\n", joined);
		assertEquals("PNG", read(out.resolve("img/bg.png")));
		// Minifying removes whitespace and each rule's last semicolon, and leaves the url values
		// as they were.
		assertEquals("body{background:url('img/bg.png?x=1')}.m{background:url(../img/missing.png)}.b{background:url(data:image/png;base64,AA)}"
				+ ".c{background:url(/abs/c.png)}.d{background:url(\"https://cdn.example.com/d.png\")}",
				read(out.resolve("style-1.2.min.css")));
		// Each gz file is the gzip of its plain twin, and "gz" is inserted before the extension.
		assertEquals(joined, gunzip(out.resolve("style-1.2.gz.css")));
		assertEquals(read(out.resolve("style-1.2.min.css")), gunzip(out.resolve("style-1.2.min.gz.css")));
	}

	@Test
	public void blockWithoutOutputFolderOrFileNameTakesTheDefaults() throws IOException {
		Path web = temp.getRoot().toPath().resolve("web");
		Path out = temp.getRoot().toPath().resolve("out");
		Path own = temp.getRoot().toPath().resolve("own");
		// The first block names its file. The second block sets its own folder and compress=false
		// but no file name, so it takes the default name "site" joined with the version. The
		// protocol-relative //cdn script is not included in the joined output.
		write(web.resolve("index.html"), "<!-- compressor:js fileName=app-{{version}} -->\n<script src=\"/js/a.js\"></script>\n"
				+ "<!-- compressor:end -->\n<!-- compressor:js outputFolder=" + own + " compress=false -->\n"
				+ "<script src=\"/js/b.js\"></script>\n<script src=\"//cdn.example.com/x.js\"></script>\n<!-- compressor:end -->\n");
		write(web.resolve("js/a.js"), "function hello(name) {\n  var message = 'Hello ' + name;\n  return message;\n}\n");
		write(web.resolve("js/b.js"), "var b = 2;\n");

		// Arguments here give the extension html, the default output folder out, the default file
		// name site and the version 1.2.
		new Compressor(Arrays.asList(web.toString()), Arrays.asList("html"), out.toString(), "site", "1.2", "").compress();

		assertEquals(read(web.resolve("js/a.js")) + "\n", read(out.resolve("app-1.2.js")));
		// The minified JavaScript shortens local names: name becomes a and message becomes b.
		assertEquals("function hello(a){var b=\"Hello \"+a;return b;}", read(out.resolve("app-1.2.min.js")));
		assertTrue(Files.exists(out.resolve("app-1.2.min.gz.js")));
		assertEquals("var b = 2;\n\n", read(own.resolve("site.1.2.js")));
		assertEquals("var b = 2;\n\n", gunzip(own.resolve("site.1.2.gz.js")));
		// With compress=false, no .min file is written, but the joined gz file still is.
		assertFalse(Files.exists(own.resolve("site.1.2.min.js")));
	}

	@Test
	public void javaScriptErrorIsPrintedWithFileLineAndColumn() throws IOException {
		Path web = temp.getRoot().toPath().resolve("web");
		Path out = temp.getRoot().toPath().resolve("out");
		write(web.resolve("index.html"), "<!-- compressor:js fileName=bad -->\n<script src=\"/bad.js\"></script>\n<!-- compressor:end -->\n");
		write(web.resolve("bad.js"), "var a = 1;\nvar = ;\n");
		// System.out is swapped for a buffer and restored in finally, so later tests still print
		// to the console.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new Compressor(Arrays.asList(web.toString()), null, out.toString(), null, null, null).compress();
			fail("syntax error not reported");
		} catch (EvaluatorException e) {
			// The error is reported against the .min.js output path, followed by the line number
			// and then the column.
			assertTrue(printed.toString(), printed.toString().contains("[ERROR] in " + out.resolve("bad.min.js") + "\n  2:"));
		} finally {
			System.setOut(stdout);
		}
	}

	/**
	 * Feeds the given lines to the command line as stdin, one answer per line, and restores the
	 * real stdin afterwards.
	 */
	private static void answer(String answers) throws IOException {
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
		try {
			CompressorCommandline.main(new String[0]);
		} finally {
			System.setIn(stdin);
		}
	}

	@Test
	public void commandlineCompressesWithTheFourAnswers() throws IOException {
		Path web = temp.getRoot().toPath().resolve("web");
		Path out = temp.getRoot().toPath().resolve("out");
		write(web.resolve("index.html"), "<!-- compressor:js -->\n<script src=\"/a.js\"></script>\n<!-- compressor:end -->\n");
		write(web.resolve("a.js"), "var a = 1;\n");

		// The answers come in this order: scan folder, file extension, output folder, file name.
		// No version is asked, so the output name has no version part.
		answer(web + "\nhtml\n" + out + "\nsite\n");
		assertEquals("var a = 1;\n\n", read(out.resolve("site.js")));

		// Empty answers keep the defaults: extension html, file name project.
		answer(web + "\n\n" + out + "\n\n");
		assertEquals("var a = 1;\n\n", read(out.resolve("project.js")));
	}

	@Test
	public void minifiedFileKeepsNonAsciiTextOnALatin1Platform() throws Exception {
		Path web = temp.getRoot().toPath().resolve("web");
		Path out = temp.getRoot().toPath().resolve("out");
		write(web.resolve("index.html"), "<!-- compressor:css fileName=u -->\n<link href=\"/u.css\">\n<!-- compressor:end -->\n");
		// The stylesheet is stored as ISO-8859-1 bytes, to match the child JVM's default encoding.
		Files.write(web.resolve("u.css"), "a:after { content: \"\u00e4\"; }\n".getBytes(StandardCharsets.ISO_8859_1));

		// The child JVM runs with Latin-1 as its default encoding and the same classpath. Its
		// output goes to a temporary file, so a full pipe cannot block the process.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), CompressorCommandline.class.getName())
				.redirectErrorStream(true).redirectOutput(temp.newFile()).start();
		// Closing stdin ends the input after the four answers. The empty last answer keeps the
		// default file name.
		try (OutputStream stdin = process.getOutputStream()) {
			stdin.write((web + "\nhtml\n" + out + "\n\n").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(0, process.waitFor());
		// The expected minified file decodes as UTF-8 to the same non-ASCII character.
		assertEquals("a:after{content:\"\u00e4\"}", read(out.resolve("u.min.css")));
	}
}
