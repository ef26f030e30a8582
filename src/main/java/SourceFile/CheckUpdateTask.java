package SourceFile;

/**
 * The update check step under the name that the windows and the start use; its state and
 * accessors stand in {@link UpdateHandler}.
 */
public abstract class CheckUpdateTask extends UpdateHandler {
}
