// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands.arguments;

import java.util.function.BiFunction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Only the anchor enum is given here, while Minecraft's class is also an argument type that parses
 * these anchor names.
 */
public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet", (pos, entity) -> pos),
        EYES("eyes", (pos, entity) -> new Vec3(pos.x, pos.y + entity.getEyeHeight(), pos.z));

        private final String name;
        private final BiFunction<Vec3, Entity, Vec3> transform;

        Anchor(String name, BiFunction<Vec3, Entity, Vec3> transform) {
            this.name = name;
            this.transform = transform;
        }

        public static Anchor getByName(String name) {
            for (Anchor anchor : values()) {
                if (anchor.name.equals(name)) return anchor;
            }
            return null;
        }

        public Vec3 apply(Entity entity) {
            return transform.apply(entity.position(), entity);
        }
    }
}
