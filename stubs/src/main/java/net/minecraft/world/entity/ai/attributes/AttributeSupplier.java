// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A holder missed by map lookup is matched by the attribute it wraps before throwing, where
     * the game throws at once.
     */
    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = this.instances.get(attribute);
        if (instance == null) {
            for (Map.Entry<Holder<Attribute>, AttributeInstance> entry : this.instances.entrySet()) {
                if (entry.getKey().value() == attribute.value()) return entry.getValue();
            }
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getBaseValue();
    }

    public AttributeInstance createInstance(java.util.function.Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance template = this.instances.get(attribute);
        if (template == null) {
            for (Map.Entry<Holder<Attribute>, AttributeInstance> entry : this.instances.entrySet()) {
                if (entry.getKey().value() == attribute.value()) template = entry.getValue();
            }
        }
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.replaceFrom(template);
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        if (this.instances.containsKey(attribute)) return true;
        return this.instances.keySet().stream().anyMatch(h -> h.value() == attribute.value());
    }

    public Map<Holder<Attribute>, AttributeInstance> instances() {
        return this.instances;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier base) {
            this.builder.putAll(base.instances);
        }

        private AttributeInstance create(Holder<Attribute> attribute) {
            // Template instances stay changeable after build, unlike the game, whose builder
            // instances throw on change once built.
            AttributeInstance instance = new AttributeInstance(attribute, i -> {});
            this.builder.put(attribute, instance);
            return instance;
        }

        public Builder add(Holder<Attribute> attribute) {
            create(attribute);
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            create(attribute).setBaseValue(value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return this.builder.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(this.builder);
        }

        public Map<Holder<Attribute>, AttributeInstance> combine(Builder other) {
            this.builder.putAll(other.builder);
            return this.builder;
        }
    }
}
