// Stand-in for Minecraft's NbtIo: reads gzip-compressed NBT through adventure-nbt and turns it
// into the stand-in's tags.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.ShortBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public final class NbtIo {
    private NbtIo() {
    }

    /** Throws IOException on bad gzip or NBT data, or when the data exceeds the accounter's quota. */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        CompoundBinaryTag root = BinaryTagIO.reader(accounter.maxBytes()).read(in, BinaryTagIO.Compression.GZIP);
        return (CompoundTag) convert(root);
    }

    private static Tag convert(BinaryTag tag) {
        if (tag instanceof CompoundBinaryTag c) {
            CompoundTag out = new CompoundTag();
            for (String key : c.keySet()) out.put(key, convert(c.get(key)));
            return out;
        }
        if (tag instanceof ListBinaryTag l) {
            ListTag out = new ListTag();
            for (BinaryTag element : l) out.add(convert(element));
            return out;
        }
        if (tag instanceof StringBinaryTag s) return new StringTag(s.value());
        if (tag instanceof ByteBinaryTag b) return new NumericTag(b.value());
        if (tag instanceof ShortBinaryTag s) return new NumericTag(s.value());
        if (tag instanceof IntBinaryTag i) return new NumericTag(i.value());
        if (tag instanceof LongBinaryTag l) return new NumericTag(l.value());
        if (tag instanceof FloatBinaryTag f) return new NumericTag(f.value());
        if (tag instanceof DoubleBinaryTag d) return new NumericTag(d.value());
        // Any other tag becomes a ListTag here, including an end tag, which gives an empty one;
        // Minecraft keeps typed array tags.
        ListTag out = new ListTag();
        if (tag instanceof ByteArrayBinaryTag a) for (byte v : a.value()) out.add(new NumericTag(v));
        if (tag instanceof IntArrayBinaryTag a) for (int v : a.value()) out.add(new NumericTag(v));
        if (tag instanceof LongArrayBinaryTag a) for (long v : a.value()) out.add(new NumericTag(v));
        return out;
    }
}
