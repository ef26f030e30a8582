/*
 * Evens out, line by line, how often each of the five paired tags opens and closes, before the
 * markup is converted.
 */
package SourceFile;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TagBalancer {

	private static final List<TagPair> TAG_PAIRS =
			List.of(new TagPair("[b]", "[/b]"),
					new TagPair("[u]", "[/u]"),
					new TagPair("[i]", "[/i]"),
					new TagPair("[sup]", "[/sup]"),
					new TagPair("[sub]", "[/sub]"));

	private final String text;

	TagBalancer(String text){
		this.text = text;
	}

	/**
	 * Counts come from the original line, so insertions made for one pair do not affect another.
	 * Missing closing tags go to the end and missing opening tags to the start. Order is not
	 * checked, so "[/b]x[b]" stays unchanged. Example: "[b]a[b]b[/b]" gains one trailing [/b].
	 */
	private String balanceLine(final String line){
		StringBuilder line2 = new StringBuilder(line);
		for (TagPair tagPair:TAG_PAIRS){
			int numOpen = StringUtils.countMatches(line, tagPair.openTag);
			int numClose = StringUtils.countMatches(line, tagPair.closeTag);
			// append missing end tags
			while (numClose<numOpen){
				line2.append(tagPair.closeTag);
				numOpen--;
			}
			// prepend missing opening tags
			while (numOpen<numClose){
				line2.insert(0, tagPair.openTag);
				numClose--;
			}
		}
		return line2.toString();
	}

	/**
	 * Balanciert Tagpaare in allen Zeilen
	 */
	public String balancedText(){
		// lines() splits on \n, \r and \r\n and the join uses \n, so all line endings become \n
		// and a trailing line terminator is dropped.
		return this.text.lines().map(this::balanceLine).collect(Collectors.joining("\n"));
	}

}
