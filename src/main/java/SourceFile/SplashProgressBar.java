package SourceFile;

import javax.swing.JProgressBar;

/******************************************************************************
*                                                                             *
*                               S P L A S H   P R O G R E S S   B A R         *
*                                                                             *
******************************************************************************/
class SplashProgressBar extends JProgressBar
{
final SplashScreen owner;
SplashProgressBar(SplashScreen owner){ this.owner = owner;}
/**
 * Any string set is thrown away, so the painted bar shows no text even with string painting on.
 */
@Override public void setString(String s) { this.progressString = ""; }
}
