package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.magic.KaifZones;
import net.norralix.quasium.util.SmokeColorUtil;

/**
 * A placed smoke jar: holds one tobacco flavor, whose color it renders, and periodically spreads a kaif
 * zone around itself. After the configured number of minutes it breaks itself. Its {@code ticks_left}
 * counter is saved and restored.
 */
public class SmokeJarBlockEntity extends BlockEntity {
    /** Tobacco flavor id; empty when the jar has none. */
    private String flavor = "";
    /** Game ticks before the jar breaks itself; {@code -1} until the first tick reads the config. */
    private int ticksLeft = -1;

    public SmokeJarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMOKE_JAR_BE.get(), pos, state);
    }

    /** Color derived from the flavor. */
    public int color() {
        return SmokeColorUtil.colorForFlavor(this.flavor);
    }

    public int ticksLeft() {
        return this.ticksLeft;
    }

    /** Ticks down, and every 10 game ticks spreads this flavor's kaif zone around the jar; at zero, the jar
     *  breaks. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SmokeJarBlockEntity jar) {
        // The -1 sentinel defers reading the config to the first server tick. Example: 5 minutes
        // gives 5 * 60 * 20 = 6000 ticks.
        if (jar.ticksLeft < 0) jar.ticksLeft = Config.SMOKE_JAR_MINUTES.getAsInt() * 60 * 20;
        // Pre-decrement, so a count of 6000 breaks the jar on its 6000th tick. The return skips
        // spreading from a removed block.
        if (--jar.ticksLeft <= 0) {
            level.destroyBlock(pos, true);
            return;
        }
        // The counter drops every tick, but zone work and the dirty mark run only every 10 game
        // ticks, and only on a ServerLevel.
        if (level.getGameTime() % 10L != 0L || !(level instanceof ServerLevel server)) return;
        // Lo-fi music playing nearby widens the zone's radius.
        jar.setChanged(); // keep the saved counter current
        int radius = KaifZones.radiusFor(1);
        // The lo-fi check uses the base radius, before the bonus is added.
        if (KaifZones.lofiPlayingNear(server, pos, radius)) radius += Config.ZONE_JUKEBOX_BONUS_RADIUS.getAsInt();
        KaifZones.spread(server, pos, 1, 1, radius, jar.flavor, jar.color());
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Without the component the jar has an empty flavor id.
        this.flavor = input.getOrDefault(ModDataComponents.TOBACCO_FLAVOR.get(), "");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("flavor", this.flavor);
        tag.putInt("ticks_left", this.ticksLeft);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.flavor = tag.getString("flavor");
        // A tag without the key keeps -1, so the lifetime is read from the config on the next
        // tick.
        if (tag.contains("ticks_left")) this.ticksLeft = tag.getInt("ticks_left");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the flavor is sent to the client, for rendering.
        CompoundTag tag = new CompoundTag();
        tag.putString("flavor", this.flavor);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
