package SourceFile;

/**
 * Turns an indicator position into an index chosen by the implementation.
 */
public interface IndexMapper {

	/**
	 * Maps an indicator position to another index.
	 */
	int map(int indicatorPos);
}
