/*
 * One imported matriculation number; toString returns it, or null until it is set.
 */
package SourceFile;

public class MatriculationEntry {

	String matriculationNumber;

	public String toString() {
		return matriculationNumber;
	}
}
