// Stand-in for top.theillusivec4 (not served by any registry): only what quasium calls.
package top.theillusivec4.curios.api.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new LinkedHashMap<>();
    private static final Map<Item, ICurioRenderer> MADE = new LinkedHashMap<>();

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = RENDERERS.get(item);
        // The supplier runs on the first lookup here, while Curios builds all renderers in a load
        // step and gives empty before it.
        return supplier == null ? Optional.empty() : Optional.of(MADE.computeIfAbsent(item, i -> supplier.get()));
    }

    public static Map<Item, Supplier<ICurioRenderer>> getRenderers() {
        return java.util.Collections.unmodifiableMap(RENDERERS);
    }
}
