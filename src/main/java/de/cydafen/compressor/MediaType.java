/*
 * Two bundle kinds, each paired with the HTML attribute that holds its file URL.
 */
package de.cydafen.compressor;

enum MediaType {

	JS("src"),
	
	CSS("href");

	private String htmlParameterName;

	MediaType(String htmlParameterName) {
		this.htmlParameterName = htmlParameterName;
	}

	public String getHtmlParameterName() {
		return htmlParameterName;
	}
}
