package SourceFile;

/**
 * Enum with possible locations for a menu-bar
 */
public enum TabSide {
    /**
     * Left section befor actual content
     */
    LEFT,
    /**
     * Top section before actual content
     */
    TOP
}
