package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/**
 * Stand-in for Fabric API's incoming message events: a message is shown only if every listener
 * returns true. The signed message and its parameters are never read by the mod: plain objects here.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();
    public static final Event<AllowGame> ALLOW_GAME = new Event<>();

    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender, Object params, Instant receptionTimestamp);
    }

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
