package de.cydafen.compressor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the Compressor from commandline and allows to pass inputs via console
 * 
 */
public class CompressorCommandline {

	/**
	 * Asks four questions on standard input. Version and base path are always passed as "", which
	 * leaves the version default in place and sets the base path to "".
	 */
	public static void main(String[] args) throws IOException {

		String defaultOutputFolder, defaultFileName;
		List<String> locationsToScan, fileExtensions;

		System.out.println("Please tell where to scan? Default value: ./");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String locationsInput = reader.readLine();
		// Input is split on commas without trimming, so "a, b" yields " b". An empty answer gives
		// an empty list, so the Compressor keeps its default.
		locationsToScan = locationsInput.isEmpty() ? Collections.emptyList() : Arrays.asList(locationsInput.split(","));
		System.out.println("Scan folders: " + locationsToScan);

		System.out.println("Please tell me what file extension to look for? Default value: html");
		String extensionsInput = reader.readLine();
		fileExtensions = extensionsInput.isEmpty() ? Collections.emptyList() : Arrays.asList(extensionsInput.split(","));
		System.out.println("File-Extensions: " + fileExtensions);

		System.out.println("Where should I compress to? Default value: ./target/compressor");
		// An empty answer is blank, so the Compressor keeps its default output folder.
		defaultOutputFolder = reader.readLine();
		System.out.println("Default Output-folder: " + defaultOutputFolder);

		System.out.println("What is the default filename for the compressed files? Default value: project");
		defaultFileName = reader.readLine();
		System.out.println("Default filename: " + defaultFileName);

		Compressor compressor = new Compressor(locationsToScan, fileExtensions, defaultOutputFolder, defaultFileName,
				"", "");

		compressor.compress();

	}

}
