// Stand-in for DataFixerUpper's DynamicOps: reads fields, strings and numbers out of a format T.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The field `key` of a map-like input. */
    DataResult<T> get(T input, String key);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);
}
