package net.norralix.quasium.progression;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.ModItemTags;

import org.jetbrains.annotations.Nullable;

/**
 * Hands out the book_gift advancement. Players who already earned a mod
 * advancement or carry a first-contact item get it on login; everyone else
 * fires the contact trigger the first time they touch a mod block or entity.
 */
@EventBusSubscriber(modid = "quasium")
public final class BookGift {

    /**
     * Both touch and giveVeteran do nothing when the server has no advancement with this id.
     */
    public static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("quasium", "progression/book_gift");
    /** Smokecraft trigger key fired on contact with mod content. */
    public static final String CONTACT = "mod_contact";

    /** The mod's root advancement; earning it does not count as contact. */
    private static final ResourceLocation ROOT =
            ResourceLocation.fromNamespaceAndPath("quasium", "root");

    private BookGift() {
    }

    @SubscribeEvent
    public static void onBlockClick(PlayerInteractEvent.RightClickBlock event) {
        if (fromMod(event.getLevel().getBlockState(event.getPos()))) {
            touch(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (fromMod(event.getState())) {
            touch(event.getPlayer());
        }
    }

    @SubscribeEvent
    public static void onEntityClick(PlayerInteractEvent.EntityInteract event) {
        if (fromMod(event.getTarget())) {
            touch(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEntityHit(AttackEntityEvent event) {
        if (fromMod(event.getTarget())) {
            touch(event.getEntity());
        }
    }

    /** Being hurt by a mod entity or projectile counts as contact too. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Both the attacker and the direct source are checked, so either a mod projectile from any
        // shooter or any projectile from a mod entity counts.
        if (event.getEntity() instanceof Player player
                && (fromMod(source.getEntity()) || fromMod(source.getDirectEntity()))) {
            touch(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            giveVeteran(player);
        }
    }

    /**
     * Completes book_gift for a player who already earned a mod advancement
     * or carries a first-contact item, by awarding every remaining criterion.
     */
    public static void giveVeteran(ServerPlayer player) {
        // Null covers both an unknown advancement and a gift already completed.
        AdvancementHolder gift = ungiven(player);
        if (gift == null) {
            return;
        }
        // A player is a veteran with any completed mod advancement that is not the gift, the root
        // or a recipe unlock, or with any inventory stack tagged FIRST_CONTACT.
        if (!earnedAnyModAdvancement(player, gift)
                && !player.getInventory().hasAnyMatching(stack -> stack.is(ModItemTags.FIRST_CONTACT))) {
            return;
        }
        PlayerAdvancements progress = player.getAdvancements();
        // Awarding every remaining criterion completes the gift whatever criteria its data lists.
        for (String criterion : progress.getOrStartProgress(gift).getRemainingCriteria()) {
            progress.award(gift, criterion);
        }
    }

    /** The gift advancement if it exists and the player has not completed it, otherwise null. */
    @Nullable
    private static AdvancementHolder ungiven(ServerPlayer player) {
        AdvancementHolder gift = player.server.getAdvancements().get(ADVANCEMENT);
        return gift != null && !player.getAdvancements().getOrStartProgress(gift).isDone() ? gift : null;
    }

    private static boolean earnedAnyModAdvancement(ServerPlayer player, AdvancementHolder gift) {
        // The gift is excluded so it can never count as its own proof.
        return player.server.getAdvancements().getAllAdvancements().stream()
                .filter(holder -> holder != gift && earnedByPlaying(holder.id()))
                .anyMatch(holder -> player.getAdvancements().getOrStartProgress(holder).isDone());
    }

    /** Mod advancements other than the root and recipe unlocks. */
    private static boolean earnedByPlaying(ResourceLocation id) {
        return id.getNamespace().equals("quasium")
                && !id.equals(ROOT)
                && !id.getPath().startsWith("recipes/");
    }

    /**
     * Fires the contact trigger on the next server tick for a real player
     * who still lacks the gift.
     */
    private static void touch(Player player) {
        // Client-side events carry a non-server player and end here, and fake players never count
        // as contact. Players who already have the gift are skipped before any task is queued.
        if (!(player instanceof ServerPlayer serverPlayer)
                || player instanceof FakePlayer
                || ungiven(serverPlayer) == null) {
            return;
        }
        MinecraftServer server = serverPlayer.server;
        // Runs the trigger from the server's task queue instead of inside the event handler; the
        // player may leave before it runs, hence the disconnect check.
        server.tell(new TickTask(server.getTickCount(), () -> {
            if (!serverPlayer.hasDisconnected()) {
                SmokecraftTrigger.fire(serverPlayer, CONTACT);
            }
        }));
    }

    private static boolean fromMod(BlockState state) {
        // Only blocks registered under the quasium namespace count, so vanilla blocks are never
        // contact.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("quasium");
    }

    private static boolean fromMod(@Nullable Entity entity) {
        // Damage with no causing entity, such as falling, has a null source entity and never
        // counts.
        return entity != null
                && BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace().equals("quasium");
    }
}
