// Stand-in for com.alibaba.wireless.security.jaq.JAQException (Alibaba JAQ security SDK, not served by Maven
// Central): the error a JAQ component throws. The app only names the type (AvmpSigner).
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    public JAQException(String message) {
        super(message);
    }
}
