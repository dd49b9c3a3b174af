package net.norralix.quasium.golem;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Authority where things are claimed: what the golem may break, reach and use. Every golem acts
 * through a fake player -- under its owner's id when it has one, or the NeoForge minecraft
 * profile when it has none -- so claim listeners judge it as they would that player.
 */
final class ProgramClaims {

    /** The profile name a golem acts under on its owner's behalf. */
    private static final String PROXY_NAME = "quasium_golem";

    private ProgramClaims() {
    }

    /** Whether the break may happen at all -- no subscriber of the break event cancelled it. */
    static boolean mayBreak(ClayGolemEntity golem, BlockPos pos, BlockState state) {
        // Any listener cancelling the posted event forbids the break. Posting it breaks nothing
        // itself.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(golem.level(), pos, state, proxy(golem))).isCanceled();
    }

    /** Whether the golem's account may interact there. */
    static boolean mayReach(ClayGolemEntity golem, BlockPos pos) {
        return golem.level().mayInteract(proxy(golem), pos);
    }

    /** The golem's fake player, placed at the golem and turned toward the block. */
    static Player hand(ClayGolemEntity golem, BlockPos pos) {
        Player hand = proxy(golem);
        // Placed and turned on every call, since the fake player for a profile can be handed out
        // again and keep an old position.
        hand.moveTo(golem.getX(), golem.getY(), golem.getZ());
        hand.lookAt(EntityAnchorArgument.Anchor.FEET, Vec3.atCenterOf(pos));
        return hand;
    }

    /** The fake player the golem acts as: its owner's id when it has one, else the default one. */
    private static Player proxy(ClayGolemEntity golem) {
        ServerLevel level = (ServerLevel) golem.level();
        UUID owner = golem.ownerId();
        // Unowned golems all act as the one default fake player.
        return owner == null
                ? FakePlayerFactory.getMinecraft(level)
                : FakePlayerFactory.get(level, new GameProfile(owner, PROXY_NAME));
    }
}
