/*
 * Checked exception for a statistic that cannot be computed.
 */
package SourceFile;

public class StatisticsException extends Exception {

	public StatisticsException(String msg) {
		super(msg);
	}

	public StatisticsException(String msg, Throwable th) {
		super(msg, th);
	}


}
