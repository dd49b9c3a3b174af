package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.ritual.RitualMath;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;

/** Starts a ritual at a brazier once its checklist is ready. */
public final class RitualStart {

    private RitualStart() {
    }

    /**
     * Lights a ready checklist into a ritual on the spot, or reports what it is still waiting for.
     * The refusal comes from {@link RitualChecklist}.
     */
    public static boolean ignite(ServerLevel level, RitualBrazierBlockEntity brazier, ServerPlayer player) {
        BlockPos at = brazier.getBlockPos();
        RitualChecklist.Result checklist = RitualChecklist.of(level, brazier, player);
        if (!checklist.ready()) {
            RitualReport.checklist(level, at, checklist).forEach(player::sendSystemMessage);
            // The detailed report goes to chat first, then the short refusal to the action bar,
            // falling back to no_ritual when the checklist gives no reason.
            return refuse(player, checklist.refusal().orElse(Component.translatable("quasium.ritual.no_ritual")));
        }

        // A ready checklist is expected to carry a match; if it does not, this throws instead of
        // starting an empty run.
        RitualRecipes.Match match = checklist.match().orElseThrow();
        List<RitualPedestalBlockEntity> pedestals = RitualSite.pedestals(level, at);

        // Reserve the pedestals the match picked, by position.
        List<BlockPos> reserved = new ArrayList<>();
        // The match holds indexes into the list that RitualSite.pedestals returns, so both must
        // list pedestals in the same order. The run keeps positions, not block entities.
        for (int index : match.pedestals()) {
            reserved.add(pedestals.get(index).getBlockPos());
        }

        RitualRecipe recipe = match.recipe();
        brazier.begin(new RitualRun(match.id(), recipe, reserved));
        level.playSound(null, at, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.0f, 0.8f);
        level.sendParticles(ParticleTypes.FLAME, at.getX() + 0.5, at.getY() + 0.8, at.getZ() + 0.5, 20, 0.35, 0.1, 0.35, 0.02);
        SmokecraftTrigger.fire(player, "ritual_start");

        // The last argument true sends this to the action bar instead of chat.
        player.displayClientMessage(Component.translatable("quasium.ritual.started",
                RitualRun.displayName(match.id()), RitualMath.seconds(recipe.pulseMs())).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** Shows the refusal reason in gold on the action bar. */
    private static boolean refuse(ServerPlayer player, Component reason) {
        player.displayClientMessage(reason.copy().withStyle(ChatFormatting.GOLD), true);
        return false;
    }
}
