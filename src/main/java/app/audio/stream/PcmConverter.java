/*
 * Turns raw bytes of 16-bit PCM audio into an array of samples, reading each pair of bytes low
 * byte first.
 */
package app.audio.stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class PcmConverter {

    /**
     * Reads the given number of little-endian 16-bit samples from the bytes.
     */
    public static final short[] toShorts(byte[] bytes, int count) {
        if (bytes == null) {
            return null;
        } else {
            short[] samples = new short[count];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer shorts = buffer.asShortBuffer();
            // count must not exceed half the byte length, or get throws BufferUnderflowException;
            // e.g. bytes 01 00 FF FF with count 2 give samples 1 and -1.
            shorts.get(samples);
            return samples;
        }
    }
}
