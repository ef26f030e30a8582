package SourceFile;

import java.util.EventListener;

/**
 * Learns about a finishing event.
 * 
 */
public interface FinishedListener extends EventListener {
   void finished ();
}
