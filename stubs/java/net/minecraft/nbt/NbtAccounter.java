// Stand-in for Minecraft's NbtAccounter: the most bytes one NBT read may take.
package net.minecraft.nbt;

public final class NbtAccounter {
    private static final long DEFAULT_QUOTA = 2L * 1024 * 1024;

    private final long maxBytes;

    public NbtAccounter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static NbtAccounter defaultQuota() {
        return new NbtAccounter(DEFAULT_QUOTA);
    }

    public long maxBytes() {
        return maxBytes;
    }
}
