/*
 * Two roles, each with a fixed German display label returned by getLabel.
 */
package SourceFile;

/**
 * The role of the person a result document is addressed to: a lecturer or a tutor of the course.
 */
public enum TeachingRole {
	DOZENT("Lehrende"),
	TUTOR("Tutor");

	private final String label;

	TeachingRole(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
