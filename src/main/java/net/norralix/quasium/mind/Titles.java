/*
 * Declares the prestige titles, each tested against the player by tried-flavor count, puff stat, a
 * mind-data flag, or whether a given advancement is done. MindTicks calls tick every 100 ticks,
 * and tick grants each title that is not yet stored in the "Titles" list and whose test now
 * passes.
 */
package net.norralix.quasium.mind;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerTobaccoData;

/**
 * Prestige titles, each granted once.
 *
 * Two of these don't count stats; they read advancements, so they cannot
 * disagree with the book.
 */
public enum Titles {

    SOMMELIER(p -> PlayerTobaccoData.getTriedFlavors(p).size() >= MindConfig.TITLE_SOMMELIER_FLAVORS.getAsInt()),

    GENETICIST(Titles::allHybrids),

    IRON_LUNGS(p -> MindStats.get(p, MindRegistry.PUFFS) >= MindConfig.TITLE_IRON_LUNGS_PUFFS.getAsInt()),

    NIGHT_GUEST(p -> MindData.flag(p, "ghost_deal")),

    HOOKAH_TOURIST(Titles::touredTheWorld),

    SULTAN_OUTSMOKED(p -> MindData.flag(p, "sultan_outsmoked"));

    /** Advancement that earns the Hookah Tourist title. */
    public static final ResourceLocation TOURIST = ResourceLocation.fromNamespaceAndPath("quasium", "mind/hookah_tourist");

    private static final ResourceLocation WILD_PAIRS = ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/hybrid_wild_pairs");

    private final Predicate<ServerPlayer> earned;

    Titles(Predicate<ServerPlayer> earned) {
        this.earned = earned;
    }

    public String id() {
        // The lowercased constant name, e.g. HOOKAH_TOURIST gives "hookah_tourist", serves as the
        // stored entry, the translation key suffix and the trigger suffix.
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean earnedBy(ServerPlayer player) {
        return earned.test(player);
    }

    /** Grants whatever is due. */
    static void tick(ServerPlayer player) {
        for (Titles title : values()) {
            if (MindData.has(player, "Titles", title.id())) continue;
            if (!title.earnedBy(player)) continue;

            // Recording the title before announcing it makes the has check above skip it on later
            // ticks, so the message and the "title:" trigger are not repeated.
            MindData.add(player, "Titles", title.id());
            player.displayClientMessage(Component.translatable(
                    "quasium.title.earned", Component.translatable("quasium.title." + title.id()))
                    .withStyle(ChatFormatting.GOLD), false);

            SmokecraftTrigger.fire(player, "title:" + title.id());
        }
    }

    private static boolean allHybrids(ServerPlayer player) {
        return done(player, WILD_PAIRS);
    }

    private static boolean touredTheWorld(ServerPlayer player) {
        return done(player, TOURIST);
    }

    private static boolean done(ServerPlayer player, ResourceLocation advancement) {
        // An advancement id missing from the server's loaded set yields no holder, and the title
        // then counts as not earned.
        AdvancementHolder holder = player.server.getAdvancements().get(advancement);
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

}
