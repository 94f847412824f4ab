package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

/** Stand-in for Fabric API's HUD render callback; the tick counter is never read by the mod. */
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>();

    void onHudRender(class_332 drawContext, Object tickCounter);
}
