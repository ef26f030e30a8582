/*
 * Names the server's JSON-RPC methods for online exams, each with its wire method name, whether a
 * successful call marks the local document modified, and its timeout.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum ExamType {
  CAPABILITIES("hello"),
  NEW_EXAM("new"),
  CHANGE_EXAM("change"),
  CHANGE_TIMES("change_times"),
  RESET_EXAM("reset"),
  LOAD_RESULTS("results"),
  STATUS("status"),
  DELETE_EXAM("delete"),
  LIST_EXAMS("list");

  private final String methodName;

  ExamType(@NonNls String methodName) {
    this.methodName = methodName;
  }

  public String getMethodName() {
    return methodName;
  }

  /**
   * JsonFields.call marks the document modified after a successful call of one of these four.
   */
  public boolean isWriteOperation() {
    return this == NEW_EXAM
        || this == CHANGE_EXAM
        || this == RESET_EXAM
        || this == LOAD_RESULTS;
  }

  /**
   * Quick probes get 2 s, the list 5 s and every other call 30 s; the value is used as both
   * connect and read timeout.
   */
  public int getTimeoutMillis() {
    if (this == ExamType.CAPABILITIES || this == ExamType.STATUS) {
      return 2000;
    } else if (this == ExamType.LIST_EXAMS) {
      return 5000;
    } else {
      return 30000;
    }
  }
}
