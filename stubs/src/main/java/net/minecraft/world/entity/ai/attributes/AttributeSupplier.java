// Stand-in for Minecraft's AttributeSupplier: keeps the base value of each attribute an entity type has, and makes instances of them.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.baseValues.containsKey(attribute);
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = this.baseValues.get(attribute);
        if (base == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return new AttributeInstance(attribute, base);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return this.add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            this.baseValues.put(attribute, baseValue);
            return this;
        }

        /**
         * Each add only puts into the builder's own map, and build copies that map, so adding
         * after build changes nothing already built; Minecraft's builder instead throws
         * UnsupportedOperationException on any add once built.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(this.baseValues);
        }
    }
}
