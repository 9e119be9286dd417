/*
 * One compressor block: the page it came from, its media type, the tag's settings and the resolved
 * source paths. ResourceExtractor fills it and Compressor.compress reads it. A fileName or
 * outputFolder left null makes Compressor use its defaults. A basePath left null makes
 * ResourceExtractor resolve URLs against the page's folder.
 */
package de.cydafen.compressor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines a resource (part of an html file) with its contents and the requesed location to store the compressed file
 *  
 */
public class Resource {

	// Parameter
	private String basePath;
	private String fileName;
	private String outputFolder;
	private String scannedFile;
	private MediaType mediaType;
	/**
	 * Only compress can be set from a tag. Neither ResourceExtractor nor Compressor calls setGzip,
	 * so every extracted resource is gzipped.
	 */
	private boolean compress = true; //Default value:true
	private boolean gzip = true; //Default value:true

	/**
	 * getPaths returns this list itself, and ResourceExtractor appends to it in place.
	 */
	private List<Path> paths = new ArrayList<>();

	public Resource(String scannedFile, MediaType mediaType) {
		this.scannedFile = scannedFile;
		this.mediaType = mediaType;
	}

	@Override
	public String toString() {
		return "Resource [scannedFile=" + scannedFile + ", basePath=" + basePath + ", fileName=" + fileName + ", outputFolder=" + outputFolder + ", mediaType=" + mediaType + ", paths=" + paths
				+ ", compress=" + compress + "]";
	}

	public String getScannedFile() {
		return scannedFile;
	}

	public void setScannedFile(String scannedFile) {
		this.scannedFile = scannedFile;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getOutputFolder() {
		return outputFolder;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public List<Path> getPaths() {
		return paths;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public boolean isGzip() {
		return gzip;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

}
