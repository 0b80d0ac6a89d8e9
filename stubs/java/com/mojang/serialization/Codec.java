// Stand-in for DataFixerUpper's Codec: decodes an A from any format through its DynamicOps.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
