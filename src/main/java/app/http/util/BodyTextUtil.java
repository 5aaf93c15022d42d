/*
 * Guesses whether a buffer holds text by decoding a few code points from a copy of its first
 * bytes. It also supplies UTF-8 as the default charset.
 */
package app.http.util;

import java.io.EOFException;
import java.nio.charset.Charset;

import okio.Buffer;

/**
 * 请求体文本判断
 */
public final class BodyTextUtil
{
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public final Charset getCharset()
    {
        return UTF8;
    }

    public final boolean isPrintable(Buffer buffer)
    {
        try
        {
            Buffer prefix = new Buffer();
            // At most 64 bytes are copied, and copyTo leaves the source buffer unread so callers
            // can still consume it.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // At most 16 code points are checked. A tab or newline passes because it counts as
            // whitespace, while a zero byte makes the buffer non-text. An empty buffer exits at
            // once and counts as text.
            for (int i = 0; i <= 15; i++)
            {
                if (!prefix.exhausted())
                {
                    int codePoint = prefix.readUtf8CodePoint();
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint))
                    {
                        return false;
                    }
                    continue;
                }
                break;
            }
            return true;
        } catch (EOFException e)
        {
            // This is reached when the bytes end in the middle of a multi-byte UTF-8 sequence.
            return false;
        }
    }

    public static final BodyTextUtil INSTANCE = new BodyTextUtil();
}
