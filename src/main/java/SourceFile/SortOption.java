package SourceFile;

/**
 * Sort order and sort direction of an evaluation report.
 */
public enum SortOption {

    /**
     * No sorting: the results keep the order in which they are collected.
     */
    NONE
}
