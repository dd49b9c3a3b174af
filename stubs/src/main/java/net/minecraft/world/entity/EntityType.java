// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    /**
     * Several entries here omit the eye heights, tracking ranges and update intervals Minecraft
     * gives them, so those take the builder defaults.
     */
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).fireImmune().sized(6.0F, 0.5F));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Bee> BEE = register("bee",
            Builder.<Bee>of(Bee::new, MobCategory.CREATURE).sized(0.7F, 0.6F));
    public static final EntityType<Cat> CAT = register("cat",
            Builder.<Cat>of(Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<Cow> COW = register("cow",
            Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Creeper> CREEPER = register("creeper",
            Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber",
            Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).noSave().noSummon().sized(0.25F, 0.25F));
    public static final EntityType<Husk> HUSK = register("husk",
            Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem",
            Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Pig> PIG = register("pig",
            Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<Pillager> PILLAGER = register("pillager",
            Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Sheep> SHEEP = register("sheep",
            Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Slime> SLIME = register("slime",
            Builder.<Slime>of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<TraderLlama> TRADER_LLAMA = register("trader_llama",
            Builder.<TraderLlama>of(TraderLlama::new, MobCategory.CREATURE).sized(0.9F, 1.87F));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader",
            Builder.<WanderingTrader>of(WanderingTrader::new, MobCategory.CREATURE).sized(0.6F, 1.95F));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            Builder.<ZombifiedPiglin>of(ZombifiedPiglin::new, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.95F));
    /**
     * Minecraft's player type also sets a vehicle attachment, tracking range 32 and update
     * interval 2; here it keeps the builder defaults 5 and 3.
     */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F).eyeHeight(1.62F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final boolean canSummon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String builtId;
    private String descriptionId;
    private float spawnDimensionsScale = 1.0F;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean canSerialize, boolean canSummon,
                      boolean fireImmune, EntityDimensions dimensions, int clientTrackingRange, int updateInterval, String builtId) {
        this.factory = factory;
        this.category = category;
        this.canSerialize = canSerialize;
        this.canSummon = canSummon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        return id == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(id);
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    /**
     * Unlike Minecraft, this does not check that the level's feature flags enable the type before
     * the factory runs.
     */
    public T create(Level level) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        return spawn(level, (Consumer<T>) null, pos, reason, false, false);
    }

    public T spawn(ServerLevel level, ItemStack stack, net.minecraft.world.entity.player.Player player, BlockPos pos,
                   MobSpawnType reason, boolean shouldOffsetY, boolean shouldOffsetYMore) {
        Consumer<T> config = stack != null ? createDefaultStackConfig(level, stack, player) : null;
        return spawn(level, config, pos, reason, shouldOffsetY, shouldOffsetYMore);
    }

    /**
     * Unlike Minecraft, a mob made here gets no finalizeSpawn call, its head and body yaw are not
     * set, and passengers are not added with it.
     */
    public T spawn(ServerLevel level, Consumer<T> config, BlockPos pos, MobSpawnType reason,
                   boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY() + (shouldOffsetY ? yOffset(level, pos, shouldOffsetYMore) : 0.0), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (config != null) config.accept(entity);
        level.addFreshEntity(entity);
        return entity;
    }

    /** How far above pos a spawned entity stands: dropped from pos + 1 onto the collision tops at pos (and below it when more). */
    private static double yOffset(ServerLevel level, BlockPos pos, boolean more) {
        double top = pos.getY() + (more ? -1.0 : 0.0);
        for (BlockPos at : more ? java.util.List.of(pos, pos.below()) : java.util.List.of(pos)) {
            net.minecraft.world.phys.shapes.VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
            if (!shape.isEmpty()) {
                top = Math.max(top, Math.min(pos.getY() + 1.0, at.getY() + shape.max(net.minecraft.core.Direction.Axis.Y)));
            }
        }
        return top - pos.getY();
    }

    public static <T extends Entity> Consumer<T> createDefaultStackConfig(ServerLevel level, ItemStack stack, Player player) {
        return appendDefaultStackConfig(entity -> {}, level, stack, player);
    }

    /**
     * Applies only the custom name; Minecraft also writes the stack's entity data into the new
     * entity.
     */
    public static <T extends Entity> Consumer<T> appendDefaultStackConfig(Consumer<T> consumer, ServerLevel level,
                                                                         ItemStack stack, Player player) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return name == null ? consumer : consumer.andThen(entity -> entity.setCustomName(name));
    }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        ResourceLocation key = getKey(this);
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "entities/" + key.getPath()));
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    /** The room a spawn needs at (x, y, z): the entity's box grown by the spawn scale, centred on x and z. */
    public net.minecraft.world.phys.AABB getSpawnAABB(double x, double y, double z) {
        float width = this.spawnDimensionsScale * getWidth() / 2.0F;
        float height = this.spawnDimensionsScale * getHeight();
        return new net.minecraft.world.phys.AABB(x - width, y, z - width, x + width, y + height, z + width);
    }

    public float getWidth() {
        return this.dimensions.width();
    }

    public float getHeight() {
        return this.dimensions.height();
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    public boolean canSerialize() {
        return this.canSerialize;
    }

    public boolean canSummon() {
        return this.canSummon;
    }

    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    public int updateInterval() {
        return this.updateInterval;
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation key = getKey(this);
            this.descriptionId = key != null ? "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.')
                    : "entity." + this.builtId;
        }
        return this.descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public String toShortString() {
        ResourceLocation key = getKey(this);
        return key != null ? key.getPath() : String.valueOf(this.builtId);
    }

    @SuppressWarnings("deprecation")
    public Holder<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public boolean is(net.minecraft.core.HolderSet<EntityType<?>> set) {
        return set.contains(builtInRegistryHolder());
    }

    public T tryCast(Entity entity) {
        return entity != null && entity.getType() == this ? (T) entity : null;
    }

    public Class<? extends Entity> getBaseClass() {
        return Entity.class;
    }

    @Override
    public String toString() {
        return "EntityType[" + getKey(this) + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Float eyeHeight;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private float spawnDimensionsScale = 1.0F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * Stored and applied in build, so the order of sized and eyeHeight does not matter here;
         * in Minecraft eyeHeight changes the current dimensions at once, so a later sized resets
         * it.
         */
        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /**
         * Ignored here, as are ridingOffset, canSpawnFarFromPlayer and
         * setShouldReceiveVelocityUpdates; Minecraft and NeoForge record these values.
         */
        public Builder<T> passengerAttachments(float... attachments) {
            return this;
        }

        public Builder<T> passengerAttachments(net.minecraft.world.phys.Vec3... attachments) {
            return this;
        }

        public Builder<T> ridingOffset(float offset) {
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> noSummon() {
            this.summon = false;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> canSpawnFarFromPlayer() {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> setTrackingRange(int range) {
            return clientTrackingRange(range);
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> setUpdateInterval(int interval) {
            return updateInterval(interval);
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        public Builder<T> spawnDimensionsScale(float scale) {
            this.spawnDimensionsScale = scale;
            return this;
        }

        public EntityType<T> build(String id) {
            EntityDimensions dims = this.eyeHeight != null ? this.dimensions.withEyeHeight(this.eyeHeight) : this.dimensions;
            EntityType<T> type = new EntityType<>(this.factory, this.category, this.serialize, this.summon, this.fireImmune, dims,
                    this.clientTrackingRange, this.updateInterval, id);
            type.spawnDimensionsScale = this.spawnDimensionsScale;
            return type;
        }
    }
}
