/*
 * Reports upload progress for a multipart HTTP entity. writeTo routes the entity's bytes through a
 * CountingOutputStream, which forwards them to the real stream and, after each piece, calls the
 * listener with the cumulative byte count. Large array writes are cut into chunks of at most 10000
 * bytes, so progress arrives in steps.
 */
package com.cyvetro.parentportal2.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {

    /**
     * Called on every write without a null check, so it must be non-null.
     */
    private final ProgressListener listener;

    public CountingMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CountingMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CountingMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made for each writeTo call, so writing the entity a second time starts
        // its totals again from 0.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Total bytes forwarded since this stream was created, summed across all write calls.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Reports the running total after each chunk. For example, len 25000 from a start of 0
         * gives calls of 10000, 20000 and 25000.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            // FilterOutputStream's write(byte[]) delegates to this method, so whole-array writes
            // are chunked too; with len 0 the loop never runs and the listener is not called.
            int bytesWritten = 0;
        	
        	// write in chunks of at most 10000 bytes, reporting the running total
        	while (bytesWritten < len) {
        		int write_len = 10000;
        		if (len - bytesWritten < 10000)
        			write_len = len - bytesWritten;
        		out.write(b, off + bytesWritten, write_len);
                bytesWritten += write_len;
                this.transferred += write_len;
                this.listener.transferred(this.transferred);
        	}
        }

        /**
         * Like the array write, this single-byte path reports the running total.
         */
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
