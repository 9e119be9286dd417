package de.cydafen.compressor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * Searches local URLs in CSS files and copies them to the output folder 
 *
 */
public class ReferencedFileExtractor {

	// check if an url is absolute
	final static Pattern ABSOLUTE_URLS = Pattern.compile("^(?:[a-z]+:)?//", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Group 1 is the text inside url(...), quotes included. The lazy match stops at the first
	 * closing parenthesis.
	 */
	final static Pattern FIND_URLS = Pattern.compile("(?:url\\((.*?)\\))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private Path path;
	private String outputFolder;

	public ReferencedFileExtractor(Path path, String outputFolder) {
		this.path = path;
		this.outputFolder = outputFolder;
	}

	/**
	 * Returns the CSS with relative URLs rewritten, after copying each referenced file under the
	 * output folder. A file that can't be copied is reported and keeps its URL; returns null when a
	 * folder can't be created.
	 */
	public String run() {

		String fileName = path.getFileName().toString();
		String fileBasePath = path.toString().replace(fileName, "");
		Path outputFolderPath = FileSystems.getDefault().getPath(outputFolder);

		try {
			String fileContents = Utils.readFile(path, Charset.defaultCharset());

			List<MatchResult> matches = Utils.findMatches(FIND_URLS, fileContents);

			List<String> fileUrls = cleanResults(matches);

			if (fileUrls.size() > 0) {
				Files.createDirectories(outputFolderPath);
			}
			
			for (String fileUrl : fileUrls) {

				Path source = FileSystems.getDefault().getPath(fileBasePath, fileUrl);

				// URLs starting with / are relative to the web root and stay unchanged.
				if ((fileUrl.substring(0, 1).equals("/"))) {
					System.out.println("[INFO] Bild URI ist relativ zum Web Context und wird nicht ver\u00e4ndert: " + fileUrl);
				} else {
					// Nur relative Pfade beachten
					// entferne ./
					String newFileUrl = fileUrl;

					// Leading ./ and ../ are stripped so the copy lands inside the output folder.
					// For example, ../img/a.png is copied to <out>/img/a.png and the URL becomes
					// img/a.png.
					while (newFileUrl.startsWith("./")) {
						newFileUrl = newFileUrl.substring(2);
					}

					// entferne ../
					while (newFileUrl.startsWith("../")) {
						newFileUrl = newFileUrl.substring(3);
					}

					Path dest = FileSystems.getDefault().getPath(outputFolder, newFileUrl);

					// STart copying
					Files.createDirectories(dest.getParent());

					// copy file to destination; a file that can't be copied is reported and its URL kept
					try {
						Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						System.out.println("[ERROR] Fehler bei lesen der Datei: " + source);
						System.out.println("[ERROR] " + e);
						continue;
					}

					System.out.println("[INFO] Replacing FilePath: " + fileUrl + " with " + newFileUrl);

					// ersetzte Url
					fileContents = fileContents.replace(fileUrl, newFileUrl);

				}
			}

			return fileContents;

		} catch (IOException e) {
			System.out.println("[ERROR] Fehler bei lesen der Datei: " + path);
			System.out.println("[ERROR] " + e);
		}

		return null;
	}

	private List<String> cleanResults(List<MatchResult> matchList) {

		List<String> resultList = new ArrayList<>();

		for (MatchResult matchResult : matchList) {
			if (matchResult.group(1) == null || matchResult.group(1).contains("data:image") || Utils.isAbsoluteUrl(matchResult.group(1).replaceAll("^['\"]", ""))) {
				continue;
			}
			// Removes quotes, query string and fragment, e.g. 'img/a.png?v=2' becomes img/a.png.
			String path = matchResult.group(1).replaceAll("'", "").replaceAll("\"", "").replaceAll("(\\?.*|\\#.*)", "");
			// An empty url() points at nothing and stays as it is.
			if (!path.isEmpty()) {
				resultList.add(path);
			}
		}

		return resultList;
	}

}
