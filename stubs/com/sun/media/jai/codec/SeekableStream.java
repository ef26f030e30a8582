/*
 * Stand-in for the JAI image codecs (com.sun.media.jai.codec), which no package registry serves:
 * the stream that a decoder reads from.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Unlike JAI's abstract SeekableStream, this has no seek or DataInput methods.
 */
public class SeekableStream extends InputStream {

    private final ImageInputStream in;

    SeekableStream(final ImageInputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
