/*
 * Implements a minecart entity carrying a hookah whose items, heat and puff state live in a nested
 * Hookah object, saved under one NBT tag. One player at a time hooks the hose. The server stores
 * that player's UUID in synced entity data for clients and keeps a live ServerPlayer reference for
 * puff calls; hook sets both and unhook clears both. CartPipePacket drives startPuffing and
 * stopPuffing, and each tick either refreshes the holder reference or drops the hose. Removal
 * drops the hookah's items and releases the hose. Right-clicking chooses between unhooking,
 * hooking and opening CartHookahMenu.
 */
package net.norralix.quasium.cart;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.hookah.HookahSignals;
import net.norralix.quasium.item.HookahPipeItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Chest-minecart bodywork carrying a hookah, smoked through a hose.
 *
 * <p>Right-click with the pipe to hook the hose onto the cart — one holder at a time. The
 * hooked player can pull puffs from the hose. Sneak-right-click the hooked cart empty-handed
 * to unhook; any other right-click opens the cart's menu.
 */
public class HookahMinecart extends AbstractMinecart {

    /**
     * Synced to clients so both sides can see who holds the hose; empty means the hose is loose.
     */
    private static final EntityDataAccessor<Optional<UUID>> HOSE_HOLDER =
            SynchedEntityData.defineId(HookahMinecart.class, EntityDataSerializers.OPTIONAL_UUID);

    private static final String HOOKAH_TAG = "Hookah";

    /** Horizontal speed above which the moving cart rattles. */
    private static final double WALK_SPEED = 0.216;
    /**
     * The rattle check runs once every 20 ticks.
     */
    private static final int RATTLE_INTERVAL = 20;
    /**
     * When hooking, hookah connections within 64 blocks of the player on each axis are searched.
     */
    private static final double PIPE_SEARCH_RADIUS = 64.0;

    /**
     * Shared with every open CartHookahMenu, whose slots bind to this state's item handler.
     */
    private final Hookah hookah = new Hookah();

    /** The hooked player, while online. */
    @Nullable
    private ServerPlayer holder;

    public HookahMinecart(EntityType<? extends HookahMinecart> type, Level level) {
        super(type, level);
    }

    public Hookah hookah() {
        return hookah;
    }

    @Nullable
    public UUID hoseHolderId() {
        return this.entityData.get(HOSE_HOLDER).orElse(null);
    }

    @Nullable
    public Player hoseHolder() {
        UUID holderId = hoseHolderId();
        // Null when the holder is not a player in this level.
        return holderId == null ? null : level().getPlayerByUUID(holderId);
    }

    /** Whether {@code player} is the one hooked. */
    public boolean isHeldBy(Player player) {
        // Returns false when the hose is loose, because equals(null) is false.
        return player.getUUID().equals(hoseHolderId());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HOSE_HOLDER, Optional.empty());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // If the superclass consumes the click, the hose and menu actions do not run.
        InteractionResult vanilla = super.interact(player, hand);
        if (vanilla.consumesAction())
            return vanilla;

        ItemStack held = player.getMainHandItem();

        // Only the server acts; the client simply reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            // The checks run in order. An empty-handed sneak by the holder unhooks even if the
            // offhand holds the pipe. A pipe in the main hand, or an empty main hand with the pipe
            // in the offhand, hooks. Anything else opens the menu, including an empty-handed sneak
            // by a non-holder.
            if (held.isEmpty() && player.isSecondaryUseActive() && isHeldBy(player))
                unhook();
            else if (held.is(ModItems.HOOKAH_PIPE.get()) || (held.isEmpty() && player.getOffhandItem().is(ModItems.HOOKAH_PIPE.get())))
                hook(serverPlayer);
            else {
                QuasiumModAdvancements.HOOKAH_OPENED.get().trigger(serverPlayer);
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (containerId, playerInventory, viewer) -> new CartHookahMenu(containerId, playerInventory, this),
                        getDisplayName()
                ));
            }
        }

        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // --- Hose actions ---

    /** Starts a puff pulled through the hose. Only ever honored for the player actually hooked. */
    public void startPuffing(ServerPlayer player) {
        // The check compares object references with the live holder. A puff already in progress is
        // not restarted, and a cooling-down pipe or a missing pipe blocks the puff.
        if (player != holder || !HookahPipeItem.holdsPipe(player) || HookahPipeItem.coolingDown(player) || hookah.isPuffing())
            return;

        // A non-null reason means the hookah is not ready; the player is told why instead of
        // starting a puff.
        String reason = hookah.coldReason();
        if (reason != null)
            HookahSignals.refuse(player, reason);
        else
            hookah.startPuffing();
    }

    /** Releases a pulled puff. Only honored for the player actually hooked. */
    public void stopPuffing(ServerPlayer player) {
        if (player != holder || !hookah.isPuffing())
            return;

        SmokeCasting.release(player, hookah);
        hookah.stopPuffing();
    }

    // --- Hooking ---

    private void hook(ServerPlayer player) {
        UUID current = hoseHolderId();
        // Another player's UUID blocks hooking. The same player hooking again falls through and
        // only refreshes the reference and resends the client notice.
        if (current != null && !current.equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("quasium.message.cart_pipe_busy"), true);
            return;
        }

        if (current == null) {
            // A player holds one hose: let go of every other cart and placed hookah first.
            unhookAll(player);
            dropHookahPipes(player);
            // Set after unhookAll, so the search there does not find and unhook this cart.
            entityData.set(HOSE_HOLDER, Optional.of(player.getUUID()));
        }

        holder = player;
        hookah.setPlayer(player);
        PacketDistributor.sendToPlayer(player, new CartHosePacket(getId()));
        player.sendSystemMessage(Component.translatable("quasium.message.pipe_attached_cart"));
    }

    private void unhook() {
        ServerPlayer player = holder;
        if (player == null)
            return;

        // The puff is ended without SmokeCasting.release, so unhooking mid-puff casts nothing.
        if (hookah.isPuffing())
            hookah.stopPuffing();

        holder = null;
        hookah.setPlayer(null);
        entityData.set(HOSE_HOLDER, Optional.empty());
        // The -1 tells the client's CartHosePacket handler that the hose is loose again.
        PacketDistributor.sendToPlayer(player, new CartHosePacket(-1));
        player.sendSystemMessage(Component.translatable("quasium.message.pipe_detached_cart"));
    }

    /** Lets go of every cart {@code player} has hooked. */
    public static void unhookAll(Player player) {
        // Client-side players are ignored. Both the logout listener and hook call this.
        if (!(player.level() instanceof ServerLevel level))
            return;

        // Only hookah carts in the player's current level are searched.
        level.getEntities(HookahCarts.HOOKAH_MINECART.get(), cart -> cart.isHeldBy(player)).forEach(HookahMinecart::unhook);
    }

    /**
     * Stops puffing from nearby placed hookahs the player is attached to and removes their
     * connection entities.
     */
    private static void dropHookahPipes(ServerPlayer player) {
        Level level = player.level();
        AABB search = player.getBoundingBox().inflate(PIPE_SEARCH_RADIUS);

        for (HookahConnectionEntity connection : level.getEntitiesOfClass(HookahConnectionEntity.class, search,
                entity -> player.getUUID().equals(entity.getAttachedPlayerUUID()))) {
            BlockPos pos = connection.getHookahBlockPos();
            // The block entity may be gone or of another type; the connection is discarded either
            // way.
            if (pos != null && level.getBlockEntity(pos) instanceof HookahBlockEntity placed)
                connection.stopPuffing(placed, player);
            connection.discard();
        }
    }

    // --- Tick ---

    @Override
    public void tick() {
        super.tick();
        // All hose and hookah logic runs on the server, and is skipped if super.tick removed the
        // cart.
        if (level().isClientSide || isRemoved())
            return;

        keepHose();
        hookah.tick();

        // Speed is in blocks per tick: at a tick count of 40 with 0.3 horizontal speed the cart
        // rattles, at a random pitch between 0.9 and 1.1.
        if (tickCount % RATTLE_INTERVAL == 0 && getDeltaMovement().horizontalDistance() > WALK_SPEED)
            playSound(ModSoundEvents.MINECART_HOOKAH_RATTLE.get(), 0.7F, 0.9F + random.nextFloat() * 0.2F);
    }

    private void keepHose() {
        if (holder == null)
            return;

        // Reconnection hands over fresh instances of the same player.
        ServerPlayer online = holder.server.getPlayerList().getPlayer(holder.getUUID());
        // Compares references on purpose: after a reconnect the player list returns a new object
        // with the same UUID.
        if (online != null && online != holder) {
            holder = online;
            hookah.setPlayer(online);
        }

        // A removed holder or one in another dimension loses the hose.
        if (holder.isRemoved() || holder.level() != level())
            unhook();
    }

    // --- Lifecycle ---

    @Override
    public void remove(RemovalReason reason) {
        // shouldDestroy is true for kills and discards but false for chunk unloading, so the items
        // drop only when the cart is really destroyed.
        if (!level().isClientSide && reason.shouldDestroy()) {
            ItemStackHandler items = hookah.getItemHandler();
            for (int slot = 0; slot < items.getSlots(); slot++)
                Containers.dropItemStack(level(), getX(), getY(), getZ(), items.getStackInSlot(slot));
        }
        super.remove(reason);
    }

    @Override
    public void onRemovedFromLevel() {
        // The hose must not outlive its cart, whichever way the cart left.
        if (!level().isClientSide)
            unhook();
        super.onRemovedFromLevel();
    }

    @Override
    protected void destroy(DamageSource source) {
        // super.destroy drops getDropItem, a plain minecart. The hookah block item is dropped
        // separately and obeys the same entity-drops game rule.
        super.destroy(source);

        if (level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS))
            spawnAtLocation(ModBlocks.HOOKAH_BLOCK_ITEM.get());
    }

    @Override
    protected Item getDropItem() {
        return Items.MINECART;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get());
    }

    @Override
    public AbstractMinecart.Type getMinecartType() {
        return AbstractMinecart.Type.CHEST;
    }

    @Override
    public BlockState getDefaultDisplayBlockState() {
        // The hookah block is drawn inside the cart's body.
        return ModBlocks.HOOKAH_BLOCK.get().defaultBlockState();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the hookah state is persisted here; readAdditionalSaveData reads the same
        // HOOKAH_TAG key.
        tag.put(HOOKAH_TAG, hookah.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getCompound returns an empty tag when the key is absent, which load then receives.
        hookah.load(tag.getCompound(HOOKAH_TAG), registryAccess());
    }

    /** The cart's hookah state. */
    public static final class Hookah extends BackpackHookahState {

        public Hookah() {
            super(null);
        }

        @Override
        public void syncToClient() {
            // The cart's menu syncs its own data.
        }

        @Override
        public boolean burnForCast(ServerPlayer caster, int units) {
            // The cart_cast trigger fires only when the burn succeeds.
            if (!super.burnForCast(caster, units))
                return false;

            SmokecraftTrigger.fire(caster, "cart_cast");
            return true;
        }
    }

}
