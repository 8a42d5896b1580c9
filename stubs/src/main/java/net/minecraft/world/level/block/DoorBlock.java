// Stand-in for Minecraft's DoorBlock: keeps its block set type; no door halves, opening or sounds.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class DoorBlock extends Block {
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    protected MapCodec<? extends DoorBlock> codec() {
        return MapCodec.unit(() -> new DoorBlock(type, properties));
    }
}
