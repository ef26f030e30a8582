/*
 * Collects the result of loading pages: ready pairs, pairs needing correction, rec files without
 * an image, and a count. mergeFrom combines batches by appending the lists and adding the counts.
 */
package SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ScanBatch {
	private List<ImgRecPair> readyPages;
	private List<ImgRecPair> needCorrectionPages;
	private List<File> failedFiles;
	private int count;

	public ScanBatch() {
		this.readyPages = new ArrayList<>();
		this.needCorrectionPages = new ArrayList<>();
		this.failedFiles = new ArrayList<>();
		this.count = 0;
	}

	/**
	 * Appends in the other batch's order. The getters return the internal lists themselves, so
	 * callers holding them can change a batch's contents.
	 */
	public void mergeFrom(ScanBatch other) {
		this.readyPages.addAll(other.getReadyPages());
		this.needCorrectionPages.addAll(other.getNeedCorrectionPages());
		this.failedFiles.addAll(other.getFailedFiles());
		this.count += other.getCount();
	}

	public void addReady(ImgRecPair pair) {
		readyPages.add(pair);
	}

	public void addNeedCorrection(ImgRecPair pair) {
		needCorrectionPages.add(pair);
	}

	public void addFailedFile(File f) {
		failedFiles.add(f);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<ImgRecPair> getReadyPages() {
		return readyPages;
	}

	public List<ImgRecPair> getNeedCorrectionPages() {
		return needCorrectionPages;
	}

	/**
	 * Builds a new list with ready pages first, then those needing correction; changing that list
	 * doesn't affect the batch.
	 */
	public List<ImgRecPair> getAllPages() {
		return Stream.concat(getReadyPages().stream(), getNeedCorrectionPages().stream()).collect(Collectors.toList());
	}

	public List<File> getFailedFiles() {
		return failedFiles;
	}

	public int getCount() {
		return count;
	}
}
