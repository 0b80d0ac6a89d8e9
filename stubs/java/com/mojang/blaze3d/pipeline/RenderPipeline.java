// Stand-in for Blaze3D's RenderPipeline: a named draw setup built from snippets (no GPU state).
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String location;
    private final boolean cull;

    private RenderPipeline(String location, boolean cull) {
        this.location = location;
        this.cull = cull;
    }

    /**
     * Only a snippet's location carries over here, a later non-null one winning; Blaze3D's builder
     * merges every setting a snippet holds.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            if (snippet.location() != null) builder.location = snippet.location();
        }
        return builder;
    }

    public String getLocation() {
        return location;
    }

    public boolean isCull() {
        return cull;
    }

    @Override
    public String toString() {
        return location;
    }

    /** A shared part of several pipelines' setup. */
    public record Snippet(String location) {
    }

    public static class Builder {
        private String location;
        private boolean cull = true;

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, cull);
        }

        public Snippet buildSnippet() {
            return new Snippet(location);
        }
    }
}
