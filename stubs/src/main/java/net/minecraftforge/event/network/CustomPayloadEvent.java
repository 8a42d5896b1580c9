// Stand-in for Forge's CustomPayloadEvent: only its Context, which tells a payload handler who sent the payload.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CustomPayloadEvent {
    public static class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }
    }
}
