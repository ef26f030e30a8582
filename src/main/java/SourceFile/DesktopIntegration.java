package SourceFile;

/**
 * The operating system and desktop integration (about, preferences and quit handlers, data
 * directory) under the name the applications use; the work is done by {@link PlatformUtils}.
 */
public class DesktopIntegration extends PlatformUtils {
}
