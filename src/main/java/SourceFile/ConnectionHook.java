package SourceFile;

import java.net.URLConnection;

/**
 * Hook for adjusting a connection, for example its request properties, before it is opened.
 */
public interface ConnectionHook
{
	/**
	 * Called with the URL connection before it is opened.
	 */
	public void preOpen(URLConnection connection);
}
