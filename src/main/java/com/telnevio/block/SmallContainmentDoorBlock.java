package com.telnevio.block;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/** Small Containment Door, using the copper door block set. */
public class SmallContainmentDoorBlock extends DoorBlock {
    public SmallContainmentDoorBlock(BlockBehaviour.Properties props) {
        // The copper block set supplies the door sounds and lets players open it by hand.
        super(BlockSetType.COPPER, props);
    }
}
