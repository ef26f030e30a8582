/*
 * Empty abstract base type that MannWhitneyTest extends; it declares no members.
 */
package SourceFile;

public abstract class StatisticalTest {
}
