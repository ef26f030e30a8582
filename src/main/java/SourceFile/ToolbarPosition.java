package SourceFile;

public enum ToolbarPosition {
	TOP,
	BOTTOM,
	/** no toolbar at all */
	NONE,
	/** create the component, but don't display it */
	CREATE_DONT_DISPLAY
}
