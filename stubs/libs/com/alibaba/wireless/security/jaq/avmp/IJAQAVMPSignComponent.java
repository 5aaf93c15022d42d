// Stand-in for com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent (Alibaba JAQ security SDK, not
// served by Maven Central): the signing interface. The app holds a field of this type and never sets it.
package com.alibaba.wireless.security.jaq.avmp;

import com.alibaba.wireless.security.jaq.JAQException;

public interface IJAQAVMPSignComponent {
    byte[] avmpSign(int type, byte[] data) throws JAQException;
}
