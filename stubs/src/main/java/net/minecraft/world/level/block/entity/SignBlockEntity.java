// Stand-in for Minecraft's SignBlockEntity: keeps the text of the sign's front; no editing or syncing.
package net.minecraft.world.level.block.entity;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText(Collections.nCopies(4, Component.empty()),
            Collections.nCopies(4, Component.empty()), DyeColor.BLACK, false);

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    /**
     * The slot is ignored and only a front text exists here, while Minecraft's sign also keeps a
     * back text.
     */
    public boolean setText(SignText text, SignTextSlot slot) {
        if (text == frontText) {
            return false;
        }
        this.frontText = text;
        setChanged();
        return true;
    }
}
