// Stand-in for Minecraft's CommandBuildContext: what command building may look up (registries); empty here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
