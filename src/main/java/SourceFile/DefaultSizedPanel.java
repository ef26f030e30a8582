/*
 * A splash screen for the given path whose content size is fixed at 480 by 309 pixels.
 */
package SourceFile;

import java.awt.Dimension;

public class DefaultSizedPanel extends SplashScreen {
    private static final Dimension DEFAULT_SIZE = new Dimension(480, 309);

    public DefaultSizedPanel(String path) {
        super(path);
    }

    @Override
    protected Dimension contentSize() {
        return DEFAULT_SIZE;
    }
}
