/*
 * Hyphenates words for iText only where the source text has soft hyphens (U+00AD), drawing the
 * hyphen as "-". The event walks through its text as words are offered: text and plainText are
 * trimmed to the current word, parts holds the pieces between soft hyphens and partIndex counts
 * pieces already placed on earlier lines. getHyphenatedWordPre sets postWord, which
 * getHyphenatedWordPost returns, so the two are called in that order.
 */
package SourceFile;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.HyphenationEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

class SoftHyphenEvent implements HyphenationEvent {
    private String text;
    private String plainText;
    private String[] parts;
    private int partIndex = 0;
    private String postWord;
    /**
     * Keyed by an MD5 of the word plus the rounded remaining width, so a repeated request gets the
     * same split and restores postWord.
     */
    private final Map<String, String[]> cache = new HashMap<>();

    SoftHyphenEvent(String text) {
        this.text = text;
        this.plainText = text.replace("\u00AD", "");
        this.parts = text.split("\u00AD");
    }

    public String getHyphenSymbol() {
        return "-";

    }

    public String getHyphenatedWordPre(String word, BaseFont font, float fontSize, float remainingWidth) {
        String cacheKey = DigestUtils.md5Hex(word + Math.round(remainingWidth));
        if (cache.get(cacheKey) != null) {
            postWord = cache.get(cacheKey)[1];
            return cache.get(cacheKey)[0];
        } else if (!plainText.startsWith(word)) {
            //Deal with single words with multiple hyphenations
            while (partIndex > 0) {
                // Pieces already placed on earlier lines are dropped so the rest of the current
                // word comes first.
                plainText = plainText.substring(parts[0].length());
                text = text.substring(parts[0].length() + 1);
                parts = text.split("\u00AD");
                partIndex--;
            }
            //That word has no prehyphenation?
            while (!plainText.startsWith(word)) {
                // Skips characters until the plain text starts with the word, also dropping a soft
                // hyphen met at the front of text.
                plainText = plainText.substring(1);
                text = text.substring(1);
                if (text.startsWith("\u00AD")) {
                    text = text.substring(1);
                }
            }
            parts = text.split("\u00AD");
        }
        postWord = word;
        float hyphenSymbolWidth = font.getWidthPoint(getHyphenSymbol(), fontSize);
        if (hyphenSymbolWidth > remainingWidth) {
            cache.put(cacheKey, new String[] {"", postWord});
            return "";
        }
        // No soft hyphen left in the word: it moves whole, with postWord the entire word.
        if (parts.length - partIndex == 1) {
            cache.put(cacheKey, new String[] {"", postWord});
            return "";
        } else {
            StringBuilder pre = new StringBuilder();
            StringBuilder post = new StringBuilder();
            int i;
            // Greedy split: parts "ab", "cd", "ef more" for word "abcdef" where "abcd-" fits give
            // "abcd-", partIndex 2 and postWord "ef", the last piece being cut to the word's
            // remaining length.
            for (i = partIndex; i < parts.length; i++) {
                if (font.getWidthPoint(pre.toString() + parts[i], fontSize) + hyphenSymbolWidth <= remainingWidth) {
                    partIndex = i + 1;
                    pre.append(parts[i]);
                } else {
                    break;
                }
            }
            for (; i < parts.length; i++) {
                post.append(parts[i]);
            }
            postWord = post.substring(0, word.length() - pre.length());
            if (pre.isEmpty()) {
                cache.put(cacheKey, new String[] {"", postWord});
                return "";
            } else {
                pre.append(getHyphenSymbol());
                String ret = pre.toString();
                cache.put(cacheKey, new String[] {ret, postWord});
                return ret;
            }
        }
    }

    public String getHyphenatedWordPost() {
        return postWord;
    }
}
