package de.cydafen.compressor;

/**
 * A mutable pair of an original path and the new path that replaces it. Neither value is checked.
 */
public class PathReplacement {

	private String orginalPath;
	private String newPath;

	public PathReplacement(String orginalPath, String newPath) {
		super();
		this.orginalPath = orginalPath;
		this.newPath = newPath;
	}
	
	public String getOrginalPath() {
		return orginalPath;
	}

	public void setOrginalPath(String orginalPath) {
		this.orginalPath = orginalPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}
	
	
}
