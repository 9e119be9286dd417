/*
 * Shared helpers for reading and writing files, collecting regex matches, finding pages by an
 * extension glob and telling absolute URLs apart. I/O failures are printed and swallowed rather
 * than thrown, so callers carry on. readFile then returns null, and writeFile leaves the file
 * unwritten.
 */
package de.cydafen.compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	// check if an url is absolute
	final static Pattern ABSOLUTE_URLS = Pattern.compile( "^(?:[a-z]+:)?//", Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
	public static String readFile(String path, Charset encoding) {
		return readFile(Paths.get(path), encoding);
	}

	/**
	 * Decodes the whole file with the given charset, or returns null if it can't be read.
	 */
	public static String readFile(Path path, Charset encoding) {
		try {
			byte[] encoded = Files.readAllBytes(path);
			return new String(encoded, encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Stores a snapshot of each match, because the Matcher's own state changes on every find.
	 */
	public static List<MatchResult> findMatches(Pattern pattern, String s) {
		List<MatchResult> results = new ArrayList<MatchResult>();
		Matcher m = pattern.matcher(s);
		while (m.find())
			results.add(m.toMatchResult());
		return results;
	}

	/**
	 * Creates missing parent folders first; the PrintWriter replaces any existing file and uses
	 * the platform charset.
	 */
	public static void writeFile(String path, String contents) {
		
		File file = new File(path);
		file.getParentFile().mkdirs();
		
		PrintWriter printWriter;
		try {
			printWriter = new PrintWriter(path);
			printWriter.write(contents);
			printWriter.flush();
			printWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public static List<Path> getFilesByType(List<String> paths, List<String> fileExtensions) {

		List<Path> resultList = new ArrayList<>();

		// Used only for an empty list; Compressor always passes a non-empty one, so its default
		// "html" applies there instead.
		String GLOBPattern = "*.{html,phtml}";

		if (fileExtensions.size() > 0) {
			// For example, ["html","phtml"] gives "*.{html,phtml}"; entries are joined exactly as
			// given.
			GLOBPattern = "*.{";
			GLOBPattern += String.join(",", fileExtensions);
			GLOBPattern += "}";
		}

		for (String pathString : paths) {

			Path currentPath = Paths.get(pathString);

			// A folder is searched recursively; a single file is kept only if its name matches the
			// glob.
			if (Files.isDirectory(currentPath)) {

				resultList.addAll(listFiles(currentPath, GLOBPattern));
			} else {
				PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + GLOBPattern);

				if (matcher.matches(currentPath.getFileName())) {
					resultList.add(currentPath);
				}
			}
		}

		return resultList;

	}

	private static List<Path> listFiles(Path path, String GLOBPattern) {

		List<Path> paths = new ArrayList<>();

		// Subfolders are listed too; the glob filters files by their name within the folder.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + GLOBPattern);
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
			for (Path entry : stream) {
				if (Files.isDirectory(entry)) {
					// Recursion gathers matching files from every subfolder depth.
					paths.addAll(listFiles(entry, GLOBPattern));
				} else if (matcher.matches(entry.getFileName())) {
					paths.add(entry);
				}
			}
		} catch (IOException e) {
			// If a folder can't be listed, the error is printed and the files found so far are
			// still returned.
			e.printStackTrace();
		}

		return paths;
	}

	public static boolean isAbsoluteUrl(String url) {
		Matcher matcher = ABSOLUTE_URLS.matcher( url );
		return matcher.find();
	}
}
