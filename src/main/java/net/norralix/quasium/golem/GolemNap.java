package net.norralix.quasium.golem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The nap of the sleeper golem: enough puffs make it want its bed, and a sleeping golem wakes
 * when a player hits it.
 */
public final class GolemNap {

    /** The custom name that makes a golem a sleeper. */
    public static final String SLEEPER = "Dozer314";

    /**
     * Field order in the group matches the private constructor's parameter order.
     */
    static final Codec<GolemNap> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("puffs").forGetter(n -> n.puffs),
            Codec.BOOL.fieldOf("wants_bed").forGetter(n -> n.wantsBed),
            Codec.BOOL.fieldOf("asleep").forGetter(n -> n.asleep))
            .apply(i, GolemNap::new));

    private static final int PUFFS_TO_SLEEP = 10;
    private static final double HEARING = 16;

    int puffs;
    boolean wantsBed;
    boolean asleep;

    GolemNap() {
    }

    private GolemNap(int puffs, boolean wantsBed, boolean asleep) {
        this.puffs = puffs;
        this.wantsBed = wantsBed;
        this.asleep = asleep;
    }

    public int puffs() {
        return puffs;
    }

    public boolean asleep() {
        return asleep;
    }

    /** Whether any of the above is worth saving. */
    boolean worthSaving() {
        // A fresh nap has nothing set, so no data need be written for it.
        return puffs > 0 || wantsBed || asleep;
    }

    static boolean sleeper(WorkerGolem golem) {
        Component name = golem.getCustomName();
        // Compares the whole plain text of the name, exactly and case-sensitively.
        return name != null && SLEEPER.equals(name.getString());
    }

    /** Whether the golem is asleep. */
    static boolean holdsSleep(WorkerGolem golem) {
        // getExistingData does not attach a nap to golems that have none.
        return golem.getExistingData(SmokeMarks.NAP).map(GolemNap::asleep).orElse(false);
    }

    /** Counts a puff for the sleeper; enough of them make it want its bed. */
    static void puffed(ClayGolemEntity golem) {
        if (!sleeper(golem)) return;
        GolemNap nap = golem.getData(SmokeMarks.NAP);
        // Puffs are not counted while the golem already wants its bed or sleeps.
        if (nap.wantsBed || nap.asleep) return;
        if (++nap.puffs < PUFFS_TO_SLEEP) return;
        // The count restarts, so it takes another ten puffs once the nap is over.
        nap.puffs = 0;
        nap.wantsBed = true;
        say(golem, "quasium.golem.dozer.home");
    }

    /** Whether a player is within hearing distance of the golem. */
    static boolean heard(WorkerGolem golem) {
        return golem.level().getNearestPlayer(golem, HEARING) != null;
    }

    /** Speaks through chat to the players within 16 blocks. */
    static void say(WorkerGolem golem, String key) {
        Component message = Component.translatable("chat.type.text",
                golem.getDisplayName(), Component.translatable(key));
        for (Player player : golem.level().players()) {
            // 256 is 16 squared, the same distance as HEARING.
            if (player.distanceToSqr(golem) <= 256) player.displayClientMessage(message, false);
        }
    }

    /** A player's hit wakes a sleeping golem, which notes it. */
    static void onHurt(LivingIncomingDamageEvent event) {
        // Only a hit whose direct entity is a player wakes the golem; an arrow's direct entity is
        // the arrow.
        if (!(event.getEntity() instanceof ClayGolemEntity golem)
                || !(event.getSource().getDirectEntity() instanceof Player)) return;
        // The event is not cancelled: the golem wakes and still takes the damage.
        golem.getExistingData(SmokeMarks.NAP).filter(GolemNap::asleep).ifPresent(nap -> {
            nap.asleep = false;
            golem.note("nap_kicked");
        });
    }
}
