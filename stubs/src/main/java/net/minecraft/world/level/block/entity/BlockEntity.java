// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;
    @Nullable
    private CompoundTag customPersistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public static BlockPos getPosFromTag(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    @Nullable
    public Level getLevel() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return this.level != null;
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("NeoForgeData")) this.customPersistentData = tag.getCompound("NeoForgeData");
    }

    /**
     * Reads only the subclass data and attachments; unlike the game, no component map is read from
     * the tag, so components stay as they were.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
        if (tag.contains(ATTACHMENTS_NBT_KEY)) this.deserializeAttachments(registries, tag.getCompound(ATTACHMENTS_NBT_KEY));
    }

    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (this.customPersistentData != null) tag.put("NeoForgeData", this.customPersistentData.copy());
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = this.saveWithoutMetadata(registries);
        this.saveMetadata(tag);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = this.saveWithoutMetadata(registries);
        this.saveId(tag);
        return tag;
    }

    /**
     * No components are written here, where the game's method adds them to the tag.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        if (this.hasAttachments()) {
            CompoundTag attachments = this.serializeAttachments(registries);
            if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        }
        return tag;
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveCustomAndMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = this.saveCustomOnly(registries);
        this.saveMetadata(tag);
        return tag;
    }

    private void saveId(CompoundTag tag) {
        ResourceLocation key = BlockEntityType.getKey(this.getType());
        if (key == null) throw new RuntimeException(this.getClass() + " is missing a mapping! This is a bug!");
        tag.putString("id", key.toString());
    }

    private void saveMetadata(CompoundTag tag) {
        this.saveId(tag);
        tag.putInt("x", this.worldPosition.getX());
        tag.putInt("y", this.worldPosition.getY());
        tag.putInt("z", this.worldPosition.getZ());
    }

    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null) return null;
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) blockEntity.loadWithComponents(tag, registries);
        return blockEntity;
    }

    public void setChanged() {
        if (this.level != null) setChanged(this.level, this.worldPosition, this.blockState);
    }

    /**
     * Only marks the block as changed; the game's method also updates comparators next to a
     * non-air block, which this stub skips.
     */
    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
        level.blockEntityChanged(pos);
    }

    public BlockPos getBlockPos() {
        return this.worldPosition;
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadWithComponents(tag, registries);
    }

    public void onLoad() {
    }

    public void onChunkUnloaded() {
    }

    public CompoundTag getPersistentData() {
        if (this.customPersistentData == null) this.customPersistentData = new CompoundTag();
        return this.customPersistentData;
    }

    public void requestModelDataUpdate() {
    }

    public boolean isRemoved() {
        return this.remove;
    }

    public void setRemoved() {
        this.remove = true;
        this.invalidateCapabilities();
    }

    public void clearRemoved() {
        this.remove = false;
    }

    public void invalidateCapabilities() {
        if (this.level != null) this.level.invalidateCapabilities(this.worldPosition);
    }

    public boolean triggerEvent(int id, int type) {
        return false;
    }

    public BlockEntityType<?> getType() {
        return this.type;
    }

    @Deprecated
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    protected void applyImplicitComponents(DataComponentInput input) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        this.applyComponents(stack.getComponents());
    }

    /**
     * Stores the full map; the game stores only the stack's added components that the implicit
     * reader did not ask for.
     */
    public final void applyComponents(DataComponentMap components) {
        this.components = components;
        this.applyImplicitComponents(new DataComponentInput() {
            @Nullable
            @Override
            public <T> T get(DataComponentType<T> type) {
                return components.get(type);
            }

            @Override
            public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
                T value = components.get(type);
                return value != null ? value : fallback;
            }
        });
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    public void removeComponentsFromTag(CompoundTag tag) {
    }

    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(this.components);
        this.collectImplicitComponents(builder);
        return builder.build();
    }

    public DataComponentMap components() {
        return this.components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
    }

    /**
     * Copies only components; the game's method also writes the saved custom data into the stack
     * as block entity data.
     */
    public void saveToItem(ItemStack stack, HolderLookup.Provider registries) {
        stack.applyComponents(this.collectComponents());
    }

    protected interface DataComponentInput {
        @Nullable
        <T> T get(DataComponentType<T> type);

        <T> T getOrDefault(DataComponentType<? extends T> type, T fallback);
    }
}
