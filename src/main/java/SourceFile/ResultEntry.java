/*
 * Holds one imported answer under a question key. It is either a rating or a text option,
 * depending on the constructor used, and the other field is null.
 */
package SourceFile;

class ResultEntry {
	final String questionKey;
	final VoteRepository rating;
	final CommentData option;

	ResultEntry(String questionKey, VoteRepository rating) {
		this.questionKey = questionKey;
		this.rating = rating;
		option = null;
	}

	ResultEntry(String questionKey, CommentData option) {
		this.questionKey = questionKey;
		this.rating = null;
		this.option = option;
	}

}
