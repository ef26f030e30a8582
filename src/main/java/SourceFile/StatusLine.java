/*
 * Parses one status line into its first word and an optional second word. For "A B C", status is
 * "A", argument is "B" and the rest is dropped. A null or empty line is rejected.
 */
package SourceFile;

import de.talvano.common.Stuff;

class StatusLine {

  String status;
  String argument;

  StatusLine(String statusLine) {
    if (Stuff.isEmpty(statusLine)) {
      throw new IllegalArgumentException("No update status on an empty line.");
    }
    // Splitting on a single space means "A  B", with two spaces, yields an empty argument rather
    // than "B".
    String[] split = statusLine.trim().split(" ");
    this.status = split[0];
    if (split.length > 1) {
      this.argument = split[1];
    }
  }

  boolean hasStatus(String status) {
    return this.status.equals(status);
  }


}
