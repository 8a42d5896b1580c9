// Stand-in for Forge's RegistryObject: an entry of a deferred register, bound to its holder once registered.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    @Nullable
    private Holder<T> holder;

    RegistryObject(ResourceKey<T> key) {
        this.key = key;
    }

    /**
     * Unlike Forge, whose entries update themselves from their registry, this stub yields a value
     * only after bind is called.
     */
    void bind(Holder<T> holder) {
        this.holder = holder;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public T get() {
        if (holder == null) {
            throw new NullPointerException("Registry Object not present: " + getId());
        }
        return holder.value();
    }

    public Optional<Holder<T>> getHolder() {
        return Optional.ofNullable(holder);
    }
}
