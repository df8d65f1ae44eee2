// Stand-in for Minecraft's colour families of blocks (wool, banners): one block per dye colour.
package net.minecraft.world.level.block;

import java.util.function.Function;

public record ColorSet(Block white, Block lightGray, Block gray, Block black, Block red, Block blue) {
    static ColorSet of(String suffix, Function<String, Block> make) {
        return new ColorSet(make.apply("white_" + suffix), make.apply("light_gray_" + suffix), make.apply("gray_" + suffix),
                make.apply("black_" + suffix), make.apply("red_" + suffix), make.apply("blue_" + suffix));
    }
}
