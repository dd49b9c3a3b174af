package net.norralix.quasium.magic.page;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.SpellForm;

/**
 * Shape to smoke launcher. A page runs only in a shape that has a registered launcher.
 */
public final class PageForms {
    private PageForms() {
    }

    /**
     * One launcher per shape; registering a shape again replaces its launcher.
     */
    private static final Map<SpellForm, BiConsumer<CastContext, SpellAction>> LAUNCHERS = new EnumMap<>(SpellForm.class);

    static {
        register(SpellForm.BOLT, (context, action) -> context.level().addFreshEntity(SmokeBoltEntity.launch(context)));
        // A page action handles its own self cast; any other action hits the caster, and nothing
        // happens when there is no caster.
        register(SpellForm.SELF, (context, action) -> {
            if (action instanceof PageAction page) {
                page.self(context);
            } else if (context.caster() != null) {
                action.hitEntity(context, context.caster());
            }
        });
    }

    public static void register(final SpellForm form, final BiConsumer<CastContext, SpellAction> launcher) {
        LAUNCHERS.put(form, launcher);
    }

    /** Launches the page in its own shape. False when no launcher is registered for the shape. */
    public static boolean launch(final CastContext context, final SpellAction action) {
        BiConsumer<CastContext, SpellAction> launcher = LAUNCHERS.get(context.spell().form());
        if (launcher == null) {
            return false;
        }
        launcher.accept(context, action);
        return true;
    }
}
