/*
 * Immutable pair of title and content whose equals and hashCode are both built from the two
 * fields, so equal translations also hash alike; either field may be null, which Objects.equals
 * and Objects.hash accept.
 */
package SourceFile;

import java.util.Objects;

/**
 * Title and content of a web box in one language. Translations are compared by value, so an
 * unchanged translation is not written again.
 */
public class WebBoxTranslation {

	private final String title;

	private final String content;

	public WebBoxTranslation(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also rejects null and objects of other types.
		if (!(o instanceof WebBoxTranslation)) {
			return false;
		}
		WebBoxTranslation that = (WebBoxTranslation) o;
		return Objects.equals(title, that.title) && Objects.equals(content, that.content);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, content);
	}
}
