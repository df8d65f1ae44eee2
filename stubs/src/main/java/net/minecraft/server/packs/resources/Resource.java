// Stand-in for Minecraft's Resource: one data file, the pack it came from, and a way to read it.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public final class Resource {
    private final String sourcePackId;
    private final IoSupplier opener;

    public Resource(String sourcePackId, IoSupplier opener) {
        this.sourcePackId = sourcePackId;
        this.opener = opener;
    }

    public String sourcePackId() {
        return sourcePackId;
    }

    public InputStream open() throws IOException {
        return opener.get();
    }

    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
