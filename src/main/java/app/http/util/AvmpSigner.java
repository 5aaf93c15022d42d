/*
 * Signs a string through a static sign component, with calls serialized by locking the shared
 * instance. It returns null when the component has not been assigned or when signing throws.
 */
package app.http.util;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;

import java.nio.charset.Charset;

/**
 * 阿里信号签名
 */
public final class AvmpSigner
{

    /**
     * Must be assigned before sign is called; until then every call returns null.
     */
    public static IJAQAVMPSignComponent signComponent;

    public final String sign(String data)
    {
        synchronized (this)
        {
            String result = null;
            try
            {
                if (signComponent == null)
                    return null;
                // The input is encoded as UTF-8, and null input is passed through as null. The
                // signature bytes are decoded back as UTF-8 text.
                result = new String(signComponent.avmpSign(3, data != null ?
                        data.getBytes(Charset.forName("UTF-8")) : null), Charset.forName("UTF-8"));
            } catch (JAQException e)
            {
                // The exception is printed and swallowed, so the caller only sees a null result.
                e.printStackTrace();
            }
            return result;
        }
    }

    public static final AvmpSigner instance = new AvmpSigner();
}
