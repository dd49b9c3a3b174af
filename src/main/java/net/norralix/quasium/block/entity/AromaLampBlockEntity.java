/*
 * Tracks a single essence name and a millilitre amount, treating an empty name as "no fuel" and
 * keeping amount at 0 whenever that is the case. Fuel arrives through pour. The static tick runs
 * only on the server and only while the block state is lit, spending one millilitre per configured
 * interval and clearing the lamp when it runs out. Each fuel change marks the entity for saving
 * and pushes a block update, so clients receive the full saved tag. The essence and amount also
 * travel on the dropped item as data components.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.AromaLampBlock;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.ecology.SmogCleansing;
import net.norralix.quasium.magic.AromaEffects;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.util.SmokeColorUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one essence at a time in millilitres and burns it down while
 * {@link AromaLampBlock#LIT} is set. While lit it puffs coloured smoke and
 * applies the essence's effect to nearby players until it runs dry.
 */
public class AromaLampBlockEntity extends BlockEntity {
    /**
     * At 20 game ticks per second this gives one puff per second.
     */
    private static final int PUFF_EVERY_TICKS = 20;
    private static final int PUFF_PARTICLES = 2;
    /**
     * Height above the block's base at which smoke spawns.
     */
    private static final double BOWL_TOP = 0.53125;
    private static final String LAVENDER = "lavender";

    /**
     * Empty means the lamp is empty, so pour accepts any essence; burnOneMl and both load paths
     * restore this whenever amount reaches 0.
     */
    private String essence = "";
    private int amount;
    /**
     * Lit ticks counted since the last millilitre was spent; burnOneMl resets it.
     */
    private int burnTicks;

    public AromaLampBlockEntity(BlockPos pos, BlockState state) {
        super(LoungeBlocks.AROMA_LAMP_BE.get(), pos, state);
    }

    public static int capacity() {
        return Config.AROMA_LAMP_CAPACITY.getAsInt();
    }

    public static int ticksPerMl() {
        // Converts the configured seconds into game ticks, so a setting of 3 gives 60 ticks per
        // millilitre.
        return Config.AROMA_LAMP_SECONDS_PER_ML.getAsInt() * 20;
    }

    public boolean isLit() {
        return getBlockState().getValue(AromaLampBlock.LIT);
    }

    /** Pours {@code ml} of {@code incoming} into the lamp, returning how much it took. */
    public int pour(String incoming, int ml) {
        // A lamp already holding one essence refuses any other, even with room left, so two
        // essences never mix.
        if (incoming.isEmpty() || (!essence.isEmpty() && !essence.equals(incoming))) return 0;
        // With capacity 100, amount 90 and 25 offered, accepted is 10 and the caller keeps the
        // other 15.
        int accepted = Math.min(ml, capacity() - amount);
        // A full lamp or a non-positive ml returns 0 without touching state.
        if (accepted <= 0) return 0;

        essence = incoming;
        amount += accepted;
        changed();
        return accepted;
    }

    /** Whether the lamp has fuel and is not already lit. */
    public boolean canLight() {
        return amount > 0 && !isLit();
    }

    public void setLit(boolean lit) {
        // Skips the block write when there is no level yet or the lit value would not change.
        if (level == null || isLit() == lit) return;
        level.setBlock(worldPosition, getBlockState().setValue(AromaLampBlock.LIT, lit), Block.UPDATE_ALL);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AromaLampBlockEntity lamp) {
        // Clearing LIT, as burnOneMl does when empty, stops all burning here.
        if (!(level instanceof ServerLevel server) || !state.getValue(AromaLampBlock.LIT)) return;

        long time = level.getGameTime();
        // Keyed to absolute game time rather than a per-lamp counter, so every lit lamp puffs on
        // the same ticks.
        if (time % PUFF_EVERY_TICKS == 0) lamp.puff(server);
        if (time % AromaLampBlockEntity_SCENT_EVERY_TICKS == 0) lamp.scentNearbyPlayers(server);
        // Runs on every lit tick while the essence's primary flavor is lavender, passing the time
        // along.
        if (LAVENDER.equals(AromaEffects.primaryFlavor(lamp.essence))) {
            SmogCleansing.lavender(server, pos, time);
        }

        // Pre-increment: with 60 ticks per millilitre, the 60th lit tick spends one millilitre.
        if (++lamp.burnTicks >= ticksPerMl()) lamp.burnOneMl();
    }

    private void puff(ServerLevel level) {
        int color = SmokeColorUtil.colorForFlavor(AromaEffects.primaryFlavor(essence));
        level.sendParticles(ModParticles.noteSmoke(color), worldPosition.getX() + 0.5, worldPosition.getY() + BOWL_TOP,
                worldPosition.getZ() + 0.5, PUFF_PARTICLES, 0.06, 0.02, 0.06, 0.004);
    }

    private void scentNearbyPlayers(ServerLevel level) {
        // Compares squared distances, so a radius of 8 admits players up to 64 squared blocks from
        // the centre.
        double radius = Config.ZONE_RADIUS_T1.getAsInt();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()
                    && SableCompat.distanceSqrToBlockCenter(player, worldPosition) <= radius * radius) {
                AromaEffects.apply(player, essence);
            }
        }
    }

    /**
     * Called from tick once burnTicks reaches the interval; resetting the counter first starts the
     * next millilitre from zero.
     */
    private void burnOneMl() {
        burnTicks = 0;
        amount--;
        if (amount <= 0) {
            amount = 0;
            // Clearing the essence lets a different essence be poured once the lamp has burned
            // dry.
            essence = "";
            setLit(false);
        }
        changed();
    }

    private void changed() {
        setChanged();
        // Client copies only mark themselves changed; the server sends the update that carries
        // getUpdateTag to clients.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty lamp writes none of these keys, and loading such a tag yields an empty essence,
        // amount 0 and burnTicks 0.
        if (amount > 0) {
            tag.putString("Essence", essence);
            tag.putInt("Amount", amount);
            tag.putInt("BurnTicks", burnTicks);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        essence = tag.getString("Essence");
        // A tag with an amount but no essence still loads as empty.
        amount = essence.isEmpty() ? 0 : tag.getInt("Amount");
        burnTicks = tag.getInt("BurnTicks");
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Applied when the lamp is placed from an item; burnTicks is not part of the components
        // and is left as is.
        essence = input.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
        amount = essence.isEmpty() ? 0 : input.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only a lamp with fuel puts components on its item, so empty lamps drop a plain item.
        if (amount > 0) {
            components.set(ModDataComponents.ESSENCE_TYPE.get(), essence);
            components.set(ModDataComponents.ESSENCE_AMOUNT.get(), amount);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Drops the keys that the components already carry; BurnTicks stays in the tag.
        tag.remove("Essence");
        tag.remove("Amount");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, so clients see the same essence and amount the server holds.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public String essence() {
        return essence;
    }

    public int amount() {
        return amount;
    }

    /**
     * 100 ticks, so nearby players are scented every five seconds.
     */
    private static final int AromaLampBlockEntity_SCENT_EVERY_TICKS = 100;
}
