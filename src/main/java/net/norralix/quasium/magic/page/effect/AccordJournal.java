package net.norralix.quasium.magic.page.effect;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.mind.MindData;

/**
 * The player's learned Accords, kept in the mind data. The first time an Accord is
 * heard, the caster is messaged, insight is granted, and the advancement trigger fires
 * through the {@link SmokecraftTrigger} bridge.
 */
public final class AccordJournal {

    /** The {@link MindData} key holding each heard Accord's id. */
    public static final String KEY = "Accords";

    private AccordJournal() {}

    public static boolean knows(Player player, String accord) {
        return MindData.has(player, KEY, accord);
    }

    /**
     * The Accord is heard: recorded, the insight granted and messaged, advancement fired.
     * Does nothing if the Accord was already heard.
     */
    static void hear(ServerPlayer player, String accord) {
        // The add doubles as the first-time check, so the insight, the message and the trigger
        // happen once per Accord per player.
        if (!MindData.add(player, KEY, accord)) {
            return;
        }
        // The config is read once here, so the insight granted and the amount shown in the message
        // always match.
        int insight = PageConfig.ACCORD_INSIGHT.getAsInt();
        PlayerMagicData.addInsight(player, insight);
        player.displayClientMessage(
                Component.translatable("quasium.accord.discovered", PageLabels.accord(accord), insight)
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                false);
        // The trigger id is the Accord id prefixed with "accord:", e.g. "accord:rime".
        SmokecraftTrigger.fire(player, "accord:" + accord);
    }
}
