// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with a read and a write position.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    // Host side: an empty buffer to encode into.
    public FriendlyByteBuf() {
        this(new byte[0]);
    }

    // Host side: a buffer whose readable bytes are [readable] (e.g. a payload's body to decode).
    public FriendlyByteBuf(byte[] readable) {
        this.bytes = readable.clone();
        this.writerIndex = readable.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** Fills [dst] from the read position; throws IndexOutOfBoundsException when fewer bytes are readable. */
    public FriendlyByteBuf readBytes(byte[] dst) {
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("readBytes(" + dst.length + ") with " + readableBytes() + " readable");
        }
        System.arraycopy(bytes, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] src) {
        if (writerIndex + src.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + src.length));
        }
        System.arraycopy(src, 0, bytes, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }
}
