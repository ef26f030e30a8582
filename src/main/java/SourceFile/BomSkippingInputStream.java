/*
 * Wraps a byte stream so that a leading UTF-8, UTF-16LE or UTF-16BE byte order mark is recognised
 * and left out of the bytes read.
 */
package SourceFile;

import java.io.InputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public class BomSkippingInputStream extends BOMInputStream {

	private static final ByteOrderMark[] SUPPORTED_BOMS = {
		ByteOrderMark.UTF_8,
		ByteOrderMark.UTF_16LE,
		ByteOrderMark.UTF_16BE
	};

	public BomSkippingInputStream(final InputStream stream){
		super(stream,SUPPORTED_BOMS);
	}
}
