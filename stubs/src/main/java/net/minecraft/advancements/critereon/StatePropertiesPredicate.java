// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block state properties by name, each with the value (as text) it must have. */
public record StatePropertiesPredicate(Map<String, String> properties) {
    /**
     * In Minecraft a named property that the block lacks makes the test fail. This stub checks
     * only the names the state has and ignores the rest.
     */
    public boolean matches(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            String wanted = properties.get(property.getName());
            if (wanted != null && !wanted.equals(String.valueOf(state.getValue(property)))) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public static Builder properties() {
            return new Builder();
        }

        public Builder hasProperty(Property<?> property, String value) {
            properties.put(property.getName(), value);
            return this;
        }

        public Builder hasProperty(Property<Integer> property, int value) {
            return hasProperty(property, Integer.toString(value));
        }

        public Builder hasProperty(Property<Boolean> property, boolean value) {
            return hasProperty(property, Boolean.toString(value));
        }

        public StatePropertiesPredicate build() {
            return new StatePropertiesPredicate(Map.copyOf(properties));
        }
    }
}
