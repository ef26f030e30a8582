package SourceFile;

/**
 * Control types for paper orientation on duplex prints.
 */
public enum DuplexMode
{
	/**
	 * Try to switch orientation automatically.
	 */
	DELAYED,

	/**
	 * Always use {@link PrintOrientation#SIMPLEX}.
	 */
	SINGLE,

	/**
	 * Always use {@link PrintOrientation#DUPLEX}.
	 */
	DOUBLE,

	/**
	 * No zensus specified duplex handling.
	 */
	NONE,

	/**
	 * Settings are indetermined.
	 */
	INDETERM
}
