/*
 * Scans pages for compressor-tagged CSS and JS blocks and writes one bundle per block, plus
 * optional minified and gzipped copies. compress() drives the whole run. Utils.getFilesByType
 * finds the pages, and ResourceExtractor turns each block into a Resource. For CSS,
 * ReferencedFileExtractor copies each referenced file and rewrites its URL; JS is read as it is.
 * The joined text is written, then minified with the YUI compressor by compressFile and gzipped by
 * gzipIt. Settings are fixed in the constructor; null or blank arguments keep the defaults below.
 */
package de.cydafen.compressor;

import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

/**
 * Class for compressing JavaScript and CSS files provided in the html or phtml files via html comments. 
 *
 */
public class Compressor {

	/**
	 * Defaults that the constructor replaces; these fields are assigned nowhere else, so they stay
	 * fixed for the object's lifetime.
	 */
	private List<String> locationsToScan = Arrays.asList("./");
	private List<String> fileExtensions = Arrays.asList("html");
	private String defaultOutputFolder = "./target/compressor";
	private String defaultFileName = "project";
	/**
	 * An empty version means default names carry no version suffix and a {{version}} placeholder
	 * is removed.
	 */
	private String defaultVersion = "";
	/**
	 * Passed on to ResourceExtractor, which ignores a blank value and resolves paths against each
	 * page's own folder.
	 */
	private String defaultBasePath = "";

	/**
	 * Each argument replaces its default only when non-null and non-blank, except defaultBasePath,
	 * which any non-null value replaces. The lists are stored as given, not copied.
	 */
	public Compressor(List<String> locationsToScan, List<String> fileExtensions, String defaultOutputFolder,
			String defaultFileName, String defaultVersion, String defaultBasePath) {

		if (locationsToScan != null && locationsToScan.size() > 0) {
			this.locationsToScan = locationsToScan;
		}
		if (fileExtensions != null && fileExtensions.size() > 0) {
			this.fileExtensions = fileExtensions;
		}

		if (defaultOutputFolder != null && !defaultOutputFolder.trim().isEmpty()) {
			this.defaultOutputFolder = defaultOutputFolder;
		}

		if (defaultFileName != null && !defaultFileName.trim().isEmpty()) {
			this.defaultFileName = defaultFileName;
		}

		if (defaultVersion != null && !defaultVersion.trim().isEmpty()) {
			this.defaultVersion = defaultVersion;
		}

		if (defaultBasePath != null) {
			this.defaultBasePath = defaultBasePath;
		}
	}

	/**
	 * Runs the whole job in one pass and reports progress on standard output.
	 */
	public void compress() {

		List<Path> filesToCheckForCompressorTags = Utils.getFilesByType(locationsToScan, fileExtensions);
		List<Resource> resources = new ArrayList<>();

		for (Path path : filesToCheckForCompressorTags) {
			String fileContents = Utils.readFile(path, Charset.defaultCharset());
			// Each page is scanned twice, first for CSS and then for JS blocks, so a page's CSS
			// resources always come before its JS ones in the list.
			resources.addAll(new ResourceExtractor(path.toString(), fileContents, MediaType.CSS, defaultBasePath).run());
			resources.addAll(new ResourceExtractor(path.toString(), fileContents, MediaType.JS, defaultBasePath).run());
		}

		if (resources.size() > 0) {
			for (Resource resource : resources) {

				System.out.println("\n[INFO] File scanned: " + resource.getScannedFile());
				System.out.println("[INFO] Start Compressor task: " + resource.getFileName() + "."
						+ resource.getMediaType().name().toLowerCase() + " (compress: " + resource.isCompress() + "; gzip: " + resource.isGzip() +")");

				StringBuilder builder = new StringBuilder();
				// Sources are joined in tag order, each followed by a newline so the last line of
				// one file can't run into the next.
				for (Path path : resource.getPaths()) {
					// URLs umschreiben
					if (resource.getMediaType().equals(MediaType.CSS)) {
						// CSS needs the folder the bundle is written to, because referenced files
						// are copied relative to it. For example, url(../img/a.png) in css/x.css
						// becomes img/a.png, copied to dist/img/a.png beside dist/app.css.
						if (resource.getOutputFolder() != null && !resource.getOutputFolder().trim().isEmpty()) {
							String improvedCss = new ReferencedFileExtractor(path, resource.getOutputFolder())
									.run();
							builder.append(improvedCss + "\n");
						} else {
							String improvedCss = new ReferencedFileExtractor(path, defaultOutputFolder).run();
							builder.append(improvedCss + "\n");
						}
					} else {
						// JS is decoded with the platform charset; compressFile later re-encodes
						// the joined text as UTF-8.
						String jsCode = Utils.readFile(path, Charset.defaultCharset());
						builder.append(jsCode + "\n");
					}
				}

				// A {{version}} placeholder in the tag's fileName becomes defaultVersion. Without
				// a fileName, the name is defaultFileName plus version, e.g. "project" and "1.2"
				// give "project.1.2", and "project" alone without a version.
				String fileName;
				if (resource.getFileName() != null && !resource.getFileName().trim().isEmpty()) {
					if (resource.getFileName().contains("{{version}}")) {
						fileName = resource.getFileName().replace("{{version}}", defaultVersion);
					} else {
						fileName = resource.getFileName();
					}
				} else {
					fileName = defaultVersion.isEmpty() ? defaultFileName : defaultFileName + "." + defaultVersion;
				}

				// The path uses the resource's own output folder, else the default one, e.g. folder
				// "dist", name "app" and CSS give "dist/app.css".
				String outputFolder = resource.getOutputFolder() != null && !resource.getOutputFolder().trim().isEmpty()
						? resource.getOutputFolder() : defaultOutputFolder;
				String fileToWrite = outputFolder + "/" + fileName + "."
						+ resource.getMediaType().name().toLowerCase();
				// The plain bundle is always written first; writeFile creates any missing parent
				// folders.
				Utils.writeFile(fileToWrite, builder.toString());
				System.out.println("[INFO] File created: " + fileToWrite);
				
				// gzipIt swaps the last extension, so dist/app.css gives dist/app.gz.css.
				if (resource.isGzip()) {
					gzipIt(resource, fileToWrite);
				}
				
				if (resource.isCompress()) {
					// The minified name inserts ".min", e.g. dist/app.min.css, whose gzip copy
					// becomes dist/app.min.gz.css.
					fileToWrite = outputFolder + "/" + fileName + ".min."
							+ resource.getMediaType().name().toLowerCase();
					// Minification works on the in-memory text, not on the written file, so both
					// outputs come from the same content.
					compressFile(builder.toString(), fileToWrite, resource.getMediaType());
					
					if (resource.isGzip()) {
						gzipIt(resource, fileToWrite);
					}
				}

			}
		}
	}

	/**
	 * Compress and obfuscate CSS- and JS-Files with YUI Compressor tool. 
	 */
	private static void compressFile(String content, String filePath, MediaType mediaType) {

		// Declared outside the try so the finally block can close whichever stream was opened.
		InputStream in = null;
		Writer out = null;
		// With -1, YUI inserts no line breaks, so the output is one line.
		int linebreakpos = -1; // unlimited
		try {
			in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
			InputStreamReader inReader = new InputStreamReader(in, StandardCharsets.UTF_8);

			// The output file is opened only inside the matching branch, after the compressor has
			// been built from the input.
			if (mediaType.equals(MediaType.CSS)) {
				CssCompressor compressor = new CssCompressor(inReader);
				out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
				compressor.compress(out, linebreakpos);
			} else if (mediaType.equals(MediaType.JS)) {
				JavaScriptCompressor compressor = new JavaScriptCompressor(inReader, new ErrorReporter() {

					// Warnings and errors go to standard output with the target path; a negative
					// line means the message has no source position.
					public void warning(String message, String sourceName, int line, String lineSource,
							int lineOffset) {
						System.out.println("\n[WARNING] in " + filePath);
						if (line < 0) {
							System.out.println("  " + message);
						} else {
							System.out.println("  " + line + ':' + lineOffset + ':' + message);
						}
					}

					public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
						System.out.println("[ERROR] in " + filePath);
						if (line < 0) {
							System.out.println("  " + message);
						} else {
							System.out.println("  " + line + ':' + lineOffset + ':' + message);
						}
					}

					// Reports the error as well and returns the exception for the parser to throw.
					public EvaluatorException runtimeError(String message, String sourceName, int line,
							String lineSource, int lineOffset) {
						error(message, sourceName, line, lineSource, lineOffset);
						return new EvaluatorException(message);
					}
				});
				out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");

				// The flags are, in order, munge (rename locals), verbose, preserve all semicolons
				// and disable optimizations.
				compressor.compress(out, linebreakpos, true, true, true, false);

			}
			System.out.println("[INFO] File created: " + filePath);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is closed first, which flushes the minified output to disk; each close
			// failure is printed on its own, so the input is still closed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * gzip file. 
	 */
	public static void gzipIt(Resource resource, String inputFile) {

		// Copy buffer of 1 KB, reused for each read.
		byte[] buffer = new byte[1024];

		try {

			String newFileName = inputFile;
			// With i > 0, a name with no dot, or only a leading dot, is kept whole before ".gz."
			// and the extension are added.
			int i = inputFile.lastIndexOf('.');
			if (i > 0) {
				// Strip the extension; it is appended again after ".gz"
			    newFileName = inputFile.substring(0, i);
			}
			// The extension comes from the media type, not from the input name.
			String filename = newFileName + ".gz."  + resource.getMediaType().name().toLowerCase();

			// try-with-resources closes the input first and then the gzip stream.
			try (GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(filename));
					FileInputStream in = new FileInputStream(inputFile)) {

				int len;
				// read returns -1 at end of file, which ends the loop.
				while ((len = in.read(buffer)) > 0) {
					gzos.write(buffer, 0, len);
				}

				// finish() writes the gzip trailer before the streams are closed.
				gzos.finish();
			}

			System.out.println("[INFO] File created: " + filename);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
