/*
 * Finds compressor blocks of one media type in a page's text and turns each into a Resource. A
 * block starts at "compressor:css" or "compressor:js" and carries space-separated name=value
 * settings up to the next "-->". It ends at "compressor:end", and the href or src URLs in between
 * become file paths. Compressor creates one extractor per page and type and calls run once.
 */
package de.cydafen.compressor;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.codehaus.plexus.util.StringUtils;

/**
 * 
 * Reads the compressor-tags from a provided html file and returns the collected data in a list of resource objects 
 *
 */

public class ResourceExtractor {

	/**
	 * The full start tag adds the lowercase media type, e.g. "compressor:js".
	 */
	private static final String COMPRESSOR_TAG = "compressor:";
	/**
	 * CSS and JS blocks share this end marker.
	 */
	private static final String COMPRESSOR_TAG_END = "compressor:end";
	private static final String COMPRESSOR_COMMENT_END = "-->";
	private static final String COMPRESSOR_PARAM__BASE_PATH = "basePath";
	private static final String COMPRESSOR_PARAM__OUTPUT_FOLDER = "outputFolder";
	private static final String COMPRESSOR_PARAM__FILENAME = "fileName";
	private static final String COMPRESSOR_PARAM__COMPRESS = "compress";

	// dandling und/oder einfach Anführungszeichen werden ignoriert
	private static final String HTML_A_HREF_TAG_PATTERN = "\\s*(?i)(href|src)=\"(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))\"";

	private String originalFile;
	private String content;
	private MediaType mediaType;
	private String compressorTag;
	private String defaultBasePath;

	/**
	 * Matches href= or src= followed by a double-quoted value, whatever the block's type,
	 * including leading whitespace that is trimmed later.
	 */
	private static Pattern REGEX_LINK_PARAMETER_PATTERN = Pattern.compile(HTML_A_HREF_TAG_PATTERN,
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public ResourceExtractor(String originalFile, final String content, MediaType mediaType, String defaultBasePath) {
		this.content = content;
		this.mediaType = mediaType;
		this.compressorTag = COMPRESSOR_TAG + mediaType.name().toLowerCase();

		this.originalFile = originalFile;
		this.defaultBasePath = defaultBasePath;
	}

	public List<Resource> run() {

		List<Resource> resources = new ArrayList<>();
		// The number of start-tag occurrences sets how many blocks are read; each pass consumes
		// one.
		int compressorTagCount = StringUtils.countMatches(content, compressorTag);

		// A negative start index makes the first indexOf search from 0.
		int lastCompressorEndIdx = -1;

		for (int i = 0; i < compressorTagCount; i++) {

			int compressorStartIdx = content.indexOf(compressorTag, lastCompressorEndIdx);
			int compressorEndIdx = content.indexOf(COMPRESSOR_TAG_END, compressorStartIdx);
			// The second test catches a start tag with no end of its own. With "css A, css B,
			// end", the count is 2, but the second search from the end marker finds nothing (-1),
			// which is below the last end, so it throws.
			if (compressorEndIdx == -1 || (lastCompressorEndIdx > -1 && compressorStartIdx < lastCompressorEndIdx)) {
				String error = "Das " + (i + 1) + ". Compressor Tag wurde nicht geschlossen.";
				System.err.println(error);
				throw new RuntimeException(error);
			}

			lastCompressorEndIdx = compressorEndIdx;
			Resource resource = new Resource(originalFile, mediaType);
			// A blank default base path leaves the page's folder in place; the tag's basePath wins.
			if (defaultBasePath != null && !defaultBasePath.trim().isEmpty()) {
				resource.setBasePath(defaultBasePath);
			}
			// Parse parameter
			String compressorLine = content.substring(compressorStartIdx + compressorTag.length(),
					content.indexOf(COMPRESSOR_COMMENT_END, compressorStartIdx));
			// Runs of spaces are collapsed so split(" ") yields no empty groups; tabs and newlines
			// are left as they are.
			compressorLine = compressorLine.trim().replaceAll(" +", " ");
			if (!"".equals(compressorLine)) {
				String[] parameterGroups = compressorLine.split(" ");

				for (String parameterGroup : parameterGroups) {
					String[] paramSplitted = parameterGroup.split("=");
					// Each group needs exactly one "=", so "fileName=" (one part) or a value
					// containing "=" throws.
					if (paramSplitted.length != 2) {
						String error = "Comporessor Tag Parameter konnte nicht gelesen werden: " + parameterGroup;
						System.err.println(error);
						throw new RuntimeException(error);
					} else {
						String paramName = paramSplitted[0];
						// Quotes are removed anywhere in the value; unknown parameter names are
						// ignored.
						String paramValue = paramSplitted[1].replace("\"", "").replace("'", "");
						if (COMPRESSOR_PARAM__BASE_PATH.equals(paramName)) {
							resource.setBasePath(paramValue);
						} else if (COMPRESSOR_PARAM__FILENAME.equals(paramName)) {
							resource.setFileName(paramValue);
						} else if (COMPRESSOR_PARAM__OUTPUT_FOLDER.equals(paramName)) {
							resource.setOutputFolder(paramValue);
						} else if (COMPRESSOR_PARAM__COMPRESS.equals(paramName)) {
							// Boolean.valueOf yields true only for "true" in any case; any other
							// text turns compression off.
							resource.setCompress(Boolean.valueOf(paramValue));
						}
					}
				}

			}

			// The block body starts right after the "-->" that closes the opening comment.
			int resourceElementsContentStartIdx = content.indexOf(COMPRESSOR_COMMENT_END, compressorStartIdx)
					+ COMPRESSOR_COMMENT_END.length();
			int resourceElementsContentEndIdx = content.indexOf(COMPRESSOR_TAG_END, resourceElementsContentStartIdx);
			String resourceElementsContent = content.substring(resourceElementsContentStartIdx,
					resourceElementsContentEndIdx);

			List<MatchResult> matches = Utils.findMatches(REGEX_LINK_PARAMETER_PATTERN, resourceElementsContent);
			for (MatchResult matchResult : matches) {
				// Strips the attribute name, quotes and any query or fragment, e.g.
				// src="js/a.js?v=2" gives js/a.js.
				String currentUrl = matchResult.group(0).replaceAll(mediaType.getHtmlParameterName() + "=", "")
						.replaceAll("'", "").replaceAll("\"", "").replaceAll("(\\?.*|\\#.*)", "").trim();

				// URLs with a scheme and //, or starting with //, are left out of the bundle.
				if (!Utils.isAbsoluteUrl(currentUrl)) {
					// Base and URL are joined with a separator. With parent web, both /js/a.js and
					// js/a.js give web/js/a.js; a page without a folder part stands for "." here.
					if (resource.getBasePath() == null) {
						resource.getPaths()
								.add(Paths.get(Objects.toString(Paths.get(resource.getScannedFile()).getParent(), "."), currentUrl));
					} else {
						resource.getPaths().add(Paths.get(resource.getBasePath(), currentUrl));
					}

				}
			}
			// A block with no local URLs is still added, and Compressor then writes an empty
			// bundle for it.
			resources.add(resource);
		}

		return resources;
	}
}
