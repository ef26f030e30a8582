/*
 * Produces the image HTML for a smiley in one of two modes and caches it per constant. WEB points
 * at a relative images/ path, and SWING at the class-path resource found next to Images.
 */
package SourceFile;

import de.talvano.common.images.Images;

import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * DarstellungsModus (swing oder html)
 */
public enum SmileyRenderMode {
	WEB, SWING;
	/**
	 * Map, um Smileys zu cachen.
	 */
	private final HashMap<Smiley, String> imageCache = new HashMap<>(5);
	private synchronized void cacheSmileyHtml(final Smiley smiley) {
		imageCache.computeIfAbsent(smiley, SmileyRenderMode::webImageTag);
	}
	public String getHtml(final Smiley smiley) {
		// WEB fills its cache through the synchronized helper, so concurrent first calls still
		// store one tag per smiley.
		if (this == WEB) {
			if (imageCache.get(smiley) == null) {
			cacheSmileyHtml(smiley);
		}
		return imageCache.get(smiley);
	}
	if (this == SWING) {
		return imageCache.computeIfAbsent(smiley, SmileyRenderMode::swingImageTag);
		}
		MarkupFormatter.LOG.log(Level.SEVERE, name() + " can not replace a smiley");
		return smiley.code;
		}

	private static String webImageTag(final Smiley s) {
		return String.format("<img width=\"20\" alt=\"%s\" style=\"vertical-align: middle;\" src=\"images/%s\" />", s.escapedCode, s.imageFile);
		}

	private static String swingImageTag(final Smiley s) {
		final URL url = Images.class.getResource(s.imageFile);
		// A missing resource falls back to the plain smiley code, and that fallback is cached just
		// like a found image.
		if (url == null) {
			MarkupFormatter.LOG.log(Level.SEVERE, "smiley resource not found: " + s.imageFile);
			return s.code;
		}
		return String.format("<img alt=\"%s\" height=13 width=13 src=\"%s\"/>", s.escapedCode, url.toString());
	}
}
