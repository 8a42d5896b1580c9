// Stand-in for Minecraft's InteractionResult: the outcomes of an interaction, told apart by identity.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Outcome("SUCCESS");
    InteractionResult SUCCESS_SERVER = new Outcome("SUCCESS_SERVER");
    InteractionResult CONSUME = new Outcome("CONSUME");
    InteractionResult FAIL = new Outcome("FAIL");
    InteractionResult PASS = new Outcome("PASS");
    InteractionResult TRY_WITH_EMPTY_HAND = new Outcome("TRY_WITH_EMPTY_HAND");

    record Outcome(String name) implements InteractionResult {
    }
}
