/*
 * A mutable pair of strings, an original path and its replacement, set through the constructor or
 * setters and read back through getters.
 */
package de.cydafen.compressor;

public class PathReplacement {

	private String originalPath;
	private String newPath;

	public PathReplacement(String originalPath, String newPath) {
		super();
		this.originalPath = originalPath;
		this.newPath = newPath;
	}
	
	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}
	
	
}
