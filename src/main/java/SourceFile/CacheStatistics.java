package SourceFile;

/**
 * Counters for cache lookups, all starting at zero.
 */
public class CacheStatistics {
	long totalCount, hitCount, replaceCount, missCount = 0;
}
