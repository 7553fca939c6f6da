package f;

import java.io.Closeable;

import javax.annotation.Nullable;

public abstract class b0 implements Closeable {
  /** Number of bytes in the body. */
  public abstract long b();

  /** Source of bytes for the body of this response. */
  public abstract okio.BufferedSource y();

  /** Closes this, freeing any resources held by the response. */
  @Override public void close() {
    // Closing hands y() to Util.closeQuietly, so the source returned by y() is the thing released.
    okhttp3.internal.Util.closeQuietly(y());
  }

  public static b0 l(@Nullable okhttp3.MediaType contentType, byte[] content) {
    okio.Buffer buffer = new okio.Buffer();
    buffer.write(content);
    // The reported length is always content.length.
    return c(contentType, content.length, buffer);
  }

  /**
   * source must not be null. contentLength is returned as given and is never checked against the
   * source.
   */
  public static b0 c(@Nullable okhttp3.MediaType contentType, final long contentLength,
      final okio.BufferedSource source) {
    if (source == null) throw new NullPointerException("source == null");
    return new b0() {
      @Override public long b() {
        return contentLength;
      }

      @Override public okio.BufferedSource y() {
        return source;
      }
    };
  }
}
