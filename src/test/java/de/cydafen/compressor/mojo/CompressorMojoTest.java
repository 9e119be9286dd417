/*
 * Runs the Maven goal with its private configuration fields set through reflection, then checks
 * the files it writes. The pages folder is scanned for blocks, while the stylesheet is found
 * through a separate base path.
 */
package de.cydafen.compressor.mojo;

import static de.cydafen.compressor.CompressorTest.read;
import static de.cydafen.compressor.CompressorTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressorMojoTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Field names must match the ones CompressorMojo declares, otherwise getDeclaredField throws.
	 */
	private static void set(CompressorMojo mojo, String name, Object value) throws ReflectiveOperationException {
		Field field = CompressorMojo.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(mojo, value);
	}

	@Test
	public void goalCompressesTheConfiguredPages() throws Exception {
		Path root = temp.getRoot().toPath();
		Path out = root.resolve("target/compressor");
		// The page lives in pages/ and the stylesheet in web/, so /css/a.css resolves only through
		// defaultBasePath.
		write(root.resolve("pages/index.html"), "<!-- compressor:css -->\n<link rel=\"stylesheet\" href=\"/css/a.css\">\n"
				+ "<!-- compressor:end -->\n");
		write(root.resolve("web/css/a.css"), "a {\n  color: red;\n}\n");

		CompressorMojo mojo = new CompressorMojo();
		set(mojo, "scanLocations", Arrays.asList(root.resolve("pages").toString()));
		set(mojo, "fileTypes", Arrays.asList("html"));
		set(mojo, "defaultOutputDir", out.toString());
		set(mojo, "defaultFileName", "resources");
		set(mojo, "defaultVersion", "2");
		set(mojo, "defaultBasePath", root.resolve("web").toString());
		mojo.execute();

		// The block has no parameters, so it takes the default file name "resources" and version
		// 2, giving resources.2.css in defaultOutputDir.
		assertEquals("a {\n  color: red;\n}\n\n", read(out.resolve("resources.2.css")));
		assertEquals("a{color:red}", read(out.resolve("resources.2.min.css")));
		assertTrue(Files.exists(out.resolve("resources.2.min.gz.css")));
	}
}
