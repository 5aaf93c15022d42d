/*
 * Turns a request body into a string for display. It writes the body into a memory buffer and
 * picks the charset from the content type, falling back to UTF-8. It returns the text only when
 * the leading bytes look printable, and returns an empty string otherwise.
 */
package app.http.util;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * 请求体读取
 */
public final class RequestBodyReader
{
    public static String readBody(RequestBody body) throws IOException
    {
        String result = "";
        // A null body or a missing content type returns an empty string without writing the body.
        if (body == null || body.contentType() == null)
        {
            return result;
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        MediaType type = body.contentType();
        // MediaType.charset(default) returns the default when the content type has no charset
        // parameter.
        Charset charset = type != null ? type.charset(BodyTextUtil.INSTANCE.getCharset()) : null;
        if (charset == null)
            charset = BodyTextUtil.INSTANCE.getCharset();

        // The printable check only peeks at the buffer, so the full contents are still available
        // for readString.
        boolean isPlainText = BodyTextUtil.INSTANCE.isPrintable(buffer);
        if (isPlainText)
        {
            result = buffer.readString(charset);
        }

        return result;
    }

}
