/*
 * Gives the inherited splash screen a constant 480 by 308 content size, returning the same shared
 * Dimension instance on every call.
 */
package SourceFile;

import java.awt.Dimension;

/**
 *  Splash screen with a fixed window size.
 */
public class LargeSplashScreen extends SplashScreen
{
    private static final Dimension WINDOW_SIZE = new Dimension (480, 308);

    public LargeSplashScreen(String bottomText)
    {
        super(bottomText);
    }

    @Override
    protected Dimension contentSize()
    {
        return WINDOW_SIZE;
    }
}
