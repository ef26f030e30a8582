/*
 * Maps progress of one task onto a percentage range of an optional ProgressReporter2 and splits
 * that range for subtasks. Each report calls checkCanceled before fireProgress. With a null
 * listener every report does nothing, and sub-slices share the same listener.
 */
package SourceFile;

import java.text.MessageFormat;

import org.jetbrains.annotations.Nullable;

public class ProgressSlice {
  private final ProgressReporter2 listener;
  private int startPercent;
  private int endPercent;

  public ProgressSlice(@Nullable ProgressReporter2 listener) {
    // Without explicit bounds the slice spans 0 to 1.
    this(listener, 0, 1);
  }

  public ProgressSlice(@Nullable ProgressReporter2 listener, int startPercent, int endPercent) {
    this.listener = listener;
    this.startPercent = startPercent;
    this.endPercent = endPercent;
  }

  public ProgressReporter2 getListener() {
    return listener;
  }

  public void reportProgress(String message, int curr, int max) {
    if(listener == null) return;
    listener.checkCanceled();
    // Turns curr of max into a percentage within the slice, so 3 of 4 gives 75.0. The message
    // receives curr as {0} and max as {1}. Because division is in double, a max of 0 yields NaN or
    // Infinity rather than an exception.
    listener.fireProgress((double) curr / max * 100.0, startPercent, endPercent, null, MessageFormat.format(message, curr, max));
  }

  public void reportStatus(String message) {
    if(listener == null) return;
    listener.checkCanceled();
    // -1 stands in for the percentage in a status-only report, and the same text is passed twice.
    listener.fireProgress(-1, message, message);
  }

  public int getStart() {
    return startPercent;
  }

  public int getEnd() {
    return endPercent;
  }

  public ProgressSlice subSlice(int start, int end) {
    return new ProgressSlice(listener, start, end);
  }

  public ProgressSlice firstFraction(double part) {
    double full = endPercent - startPercent;
    // Keeps the start and takes the given share of the width, truncated. For example, range 20..80
    // with part 0.5 gives 20..50.
    int newEnd = startPercent + (int) (full * part);
    return new ProgressSlice(listener, startPercent, newEnd);
  }

  public ProgressSlice lastFraction(double part) {
    double full = endPercent - startPercent;
    // Anchors the slice at the end. For example, range 20..80 with part 0.25 gives 80-15, so
    // 65..80.
    int newStart = endPercent - (int) (full * part);
    return new ProgressSlice(listener, newStart, endPercent);
  }
}
