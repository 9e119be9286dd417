package de.cydafen.compressor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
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
		BufferedReader locationsReader = new BufferedReader(new InputStreamReader(System.in));
		String locationsInput = locationsReader.readLine();
		// Input is split on commas without trimming, so "a, b" yields " b". An empty answer gives
		// a one-element list holding "", which the Compressor accepts as given.
		locationsToScan = Arrays.asList(locationsInput.split(","));
		System.out.println("Scan folders: " + locationsToScan);

		System.out.println("Please tell me what file extension to look for? Default value: html");
		BufferedReader extensionsReader = new BufferedReader(new InputStreamReader(System.in));
		String extensionsInput = extensionsReader.readLine();
		fileExtensions = Arrays.asList(extensionsInput.split(","));
		System.out.println("File-Extensions: " + fileExtensions);

		System.out.println("Where should I compress to? Default value: ./target/compressor");
		BufferedReader outputFolderReader = new BufferedReader(new InputStreamReader(System.in));
		// An empty answer is blank, so the Compressor keeps its default output folder.
		defaultOutputFolder = outputFolderReader.readLine();
		System.out.println("Default Output-folder: " + defaultOutputFolder);

		System.out.println("What is the default filename for the compressed files? Default value: project");
		BufferedReader fileNameReader = new BufferedReader(new InputStreamReader(System.in));
		defaultFileName = fileNameReader.readLine();
		System.out.println("Default filename: " + defaultFileName);

		Compressor compressor = new Compressor(locationsToScan, fileExtensions, defaultOutputFolder, defaultFileName,
				"", "");

		compressor.compress();

	}

}
