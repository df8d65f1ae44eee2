// Stand-in for Fabric Loader's mixin service bootstrap: names the launcher's mixin service.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Stand-in launcher"; }
    @Override public String getServiceClassName() { return MixinService.class.getName(); }
    @Override public void bootstrap() {}
}
