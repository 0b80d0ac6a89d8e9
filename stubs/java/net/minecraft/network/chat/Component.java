// Stand-in for Minecraft's Component: a piece of chat/GUI text whose plain string stays retrievable.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and its siblings; a translatable gives its key. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
