package f;

import java.io.Closeable;

import javax.annotation.Nullable;

public abstract class b0 implements Closeable {
  /** Number of bytes in the body. */
  public abstract long b();

  /** Source of bytes for the body of this response. */
  public abstract g.e_2 y();

  /** Closes this, freeing any resources held by the response. */
  @Override public void close() {
    // Closing hands y() to f.e0.c_2.d, so the source returned by y() is the thing released.
    f.e0.c_2.d(y());
  }

  public static b0 l(@Nullable u contentType, byte[] content) {
    g.c_2 buffer = new g.c_2();
    buffer.Y(content);
    // The reported length is always content.length.
    return c(contentType, content.length, buffer);
  }

  /**
   * source must not be null. contentLength is returned as given and is never checked against the
   * source.
   */
  public static b0 c(@Nullable u contentType, final long contentLength,
      final g.e_2 source) {
    if (source == null) throw new NullPointerException("source == null");
    return new b0() {
      @Override public long b() {
        return contentLength;
      }

      @Override public g.e_2 y() {
        return source;
      }
    };
  }
}
