package SourceFile;

/**
 * Outcome of one database load attempt; only RETRYABLE leads to another query.
 */
enum LoadResult {
	SUCCESS, // All done
	FAIL, // Nothing more to do
	RETRYABLE // Try again.
}
