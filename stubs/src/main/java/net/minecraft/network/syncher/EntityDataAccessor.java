// Stand-in for Minecraft's EntityDataAccessor: keeps the id and serializer of one synched value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
