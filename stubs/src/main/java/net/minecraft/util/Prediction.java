// Stand-in for Minecraft's Prediction: whether an inventory change is also predicted by the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY, CLIENT_AND_SERVER
}
