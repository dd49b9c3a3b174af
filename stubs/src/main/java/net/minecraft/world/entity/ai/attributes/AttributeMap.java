// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute.value());
        if (instance == null) {
            instance = this.supplier.createInstance(i -> {}, attribute);
            if (instance != null) this.attributes.put(attribute.value(), instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return this.attributes.containsKey(attribute.value()) || this.supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) {
        AttributeInstance instance = this.attributes.get(attribute.value());
        return instance != null && instance.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute.value());
        return instance != null ? instance.getValue() : this.supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.attributes.get(attribute.value());
        return instance != null ? instance.getBaseValue() : this.supplier.getBaseValue(attribute);
    }

    /**
     * Returns every instance, syncable or not, unlike the game, which filters on the
     * client-syncable flag.
     */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return this.attributes.values();
    }

    public void assignAllValues(AttributeMap other) {
        other.attributes.forEach((attribute, instance) -> {
            // Creates instances this map's supplier lacks, unlike the game, which copies only into
            // attributes it can get an instance for.
            AttributeInstance mine = this.attributes.computeIfAbsent(attribute, a -> new AttributeInstance(instance.getAttribute(), i -> {}));
            mine.replaceFrom(instance);
        });
    }

    public ListTag save() {
        ListTag list = new ListTag();
        this.attributes.forEach((attribute, instance) -> {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", String.valueOf(instance.getAttribute().unwrapKey().map(k -> k.location().toString()).orElse(attribute.getDescriptionId())));
            tag.putDouble("base", instance.getBaseValue());
            list.add(tag);
        });
        return list;
    }

    /**
     * Only already created instances get their base set and no modifiers are read, unlike the
     * game, which creates the instance and loads its permanent modifiers.
     */
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            String id = tag.getString("id");
            for (AttributeInstance instance : this.attributes.values()) {
                String key = instance.getAttribute().unwrapKey().map(k -> k.location().toString()).orElse(instance.getAttribute().value().getDescriptionId());
                if (key.equals(id)) instance.setBaseValue(tag.getDouble("base"));
            }
        }
    }
}
