package SourceFile;

/**
 * Which kind of test votes the test data generator creates: paper votes, online votes, both, or
 * online votes that stay pending.
 */
public enum GenerationMode {
    ONLY_PAPER,
    ONLY_ONLINE,
    PAPER_AND_ONLINE,
    ONLY_PENDING
}
