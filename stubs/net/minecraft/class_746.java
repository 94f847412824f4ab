/*
 * Unlike the game, an action-bar message here only replaces a field, with no display timer.
 */
package net.minecraft;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/** Stand-in for Minecraft's ClientPlayerEntity: a message to oneself, as a game message. */
public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        for (ClientReceiveMessageEvents.AllowGame listener : ClientReceiveMessageEvents.ALLOW_GAME.listeners()) {
            if (!listener.allowReceiveGameMessage(message, overlay)) {
                return;
            }
        }
        class_329 hud = class_310.method_1551().field_1705;
        if (overlay) {
            hud.actionBarMessage = message;
        } else {
            hud.method_1743().method_1812(message);
        }
    }
}
