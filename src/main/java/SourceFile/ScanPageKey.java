/*
 * Immutable key for a scanned page that works in hash maps and sets, because equals and hashCode
 * both use exactly the raw id and the page number.
 */
package SourceFile;

import java.util.Objects;

/**
 * Key of a scanned page: the raw data record it belongs to and its page number.
 */
public class ScanPageKey {
	final int rawId;
	final int pageNo;

	public ScanPageKey(int rawId, int pageNo) {
		this.rawId = rawId;
		this.pageNo = pageNo;
	}

	public int getRawId() {
		return rawId;
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Same value as getPageNo.
	 */
	public int getPageNumber() {
		return pageNo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ScanPageKey)) {
			return false;
		}
		ScanPageKey other = (ScanPageKey) o;
		return rawId == other.rawId && pageNo == other.pageNo;
	}

	@Override
	public int hashCode() {
		return Objects.hash(rawId, pageNo);
	}

	@Override
	public String toString() {
		// Example: raw record 12, page 3 prints as 12/3.
		return rawId + "/" + pageNo;
	}
}
