// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);

    /**
     * Minecraft's codec rejects air as the id and a count outside 1 to 99; this one accepts any
     * item and any count.
     */
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::getItemHolder),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new)));

    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.either(CODEC, Codec.unit(() -> EMPTY)).xmap(
            either -> either.map(stack -> stack, stack -> EMPTY),
            stack -> stack.isEmpty() ? Either.right(EMPTY) : Either.left(stack));

    public static final Codec<ItemStack> SINGLE_ITEM_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::getItemHolder),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, (item, patch) -> new ItemStack(item, 1, patch))));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.getCount());
                // The item is written as its registry name; Minecraft writes it as a numeric
                // registry id, so the bytes differ.
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
                DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
                return new ItemStack(item.builtInRegistryHolder(), count, patch);
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // Minecraft throws EncoderException here and DecoderException on read; this stub
                // throws IllegalArgumentException both ways.
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = StreamCodec.of(
            (buf, list) -> {
                buf.writeVarInt(list.size());
                for (ItemStack stack : list) OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                int size = buf.readVarInt();
                List<ItemStack> list = new java.util.ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(OPTIONAL_STREAM_CODEC.decode(buf));
                return list;
            });

    private final Item item;
    private int count;
    /** Changes against the item's default components: a value, or Optional.empty() for a removed one. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
    private Entity entityRepresentation;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        applyComponents(patch);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // identity

    public Item getItem() {
        return isEmpty() ? Items.AIR : this.item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> item) {
        return getItem() == item.value();
    }

    public boolean is(HolderSet<Item> items) {
        return items.contains(getItemHolder());
    }

    public boolean is(java.util.function.Predicate<Holder<Item>> test) {
        return test.test(getItemHolder());
    }

    // count

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && getCount() > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !(entity instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack taken = copyWithCount(amount);
        consume(amount, entity);
        return taken;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // copies

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(this.item, this.count);
        copy.patch.putAll(this.patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack transmuteCopy(ItemLike item, int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.applyComponents(getComponentsPatch());
        return copy;
    }

    // components

    public DataComponentMap getPrototype() {
        return isEmpty() ? DataComponentMap.EMPTY : this.item.components();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = this.patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return isEmpty() ? null : getPrototype().get(type);
    }

    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T old = (T) get(type);
        if (value == null) {
            remove(type);
            return old;
        }
        if (Objects.equals(getPrototype().get(type), value)) this.patch.remove(type);
        else this.patch.put(type, Optional.of(value));
        return old;
    }

    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) {
        return set(type.get(), value);
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U argument, java.util.function.BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback), argument));
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T> T update(Supplier<? extends DataComponentType<T>> type, T fallback, UnaryOperator<T> updater) {
        return update(type.get(), fallback, updater);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = (T) get(type);
        if (getPrototype().has(type)) this.patch.put(type, Optional.empty());
        else this.patch.remove(type);
        return old;
    }

    public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }

    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        DataComponentMap prototype = getPrototype();
        for (DataComponentType<?> type : prototype.keySet()) {
            if (!this.patch.containsKey(type)) copyInto(builder, type, prototype.get(type));
        }
        this.patch.forEach((type, value) -> value.ifPresent(v -> copyInto(builder, type, v)));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void copyInto(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    @SuppressWarnings("unchecked")
    public DataComponentPatch getComponentsPatch() {
        if (isEmpty() || this.patch.isEmpty()) return DataComponentPatch.EMPTY;
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        this.patch.forEach((type, value) -> {
            if (value.isPresent()) builder.set((DataComponentType<Object>) type, value.get());
            else builder.remove(type);
        });
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    public void applyComponents(DataComponentPatch components) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : components.entrySet()) {
            if (entry.getValue().isPresent()) set((DataComponentType<Object>) entry.getKey(), entry.getValue().get());
            else remove(entry.getKey());
        }
    }

    @SuppressWarnings("unchecked")
    public void applyComponents(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) set((DataComponentType<Object>) type, components.get(type));
    }

    public boolean isComponentsPatchEmpty() {
        return this.patch.isEmpty();
    }

    // damage

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity == null || entity.level().isClientSide()) return;
        if (entity instanceof Player player && player.hasInfiniteMaterials()) return;
        // On a break, Minecraft calls onEquippedItemBroken, which shows the break effects; here
        // the entity only gets onEquipItem with an empty stack.
        hurtAndBreak(amount, null, entity, item -> entity.onEquipItem(slot, this, EMPTY));
    }

    public void hurtAndBreak(int amount, net.minecraft.server.level.ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        // Minecraft first passes the amount through the enchantment helper, so Unbreaking can
        // lower it, and fires the durability-changed trigger; this stub applies the raw amount and
        // ignores the level.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    // enchantments

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getEnchantments().getLevel(enchantment);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    public boolean isEnchantable() {
        return getItem().isEnchantable(this) && !isEnchanted();
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    // names

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Minecraft wraps the name in square brackets, colours it by rarity and adds an item
        // hover; this stub returns the bare hover name.
        return getHoverName();
    }

    public Rarity getRarity() {
        // Minecraft raises an enchanted stack's rarity, common and uncommon to rare and rare to
        // epic; this stub returns the stored rarity as it is.
        return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft also adds lines for lore, enchantments, attributes and more; this stub gives
        // only the name, the item's own text and what event listeners add.
        List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // use

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        if (getItem().mineBlock(this, level, state, pos, player)) player.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(getItem()));
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public ItemStack getCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem(this);
    }

    public boolean hasCraftingRemainingItem() {
        return getItem().hasCraftingRemainingItem(this);
    }

    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) {
        return !isEmpty() && getItem().canPerformAction(this, ability);
    }

    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        return isEmpty() ? 0 : getItem().getBurnTime(this, recipeType);
    }

    public boolean overrideStackedOnOther(net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player) {
        return getItem().overrideStackedOnOther(this, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack other, net.minecraft.world.inventory.Slot slot,
            net.minecraft.world.inventory.ClickAction action, Player player, net.minecraft.world.entity.SlotAccess access) {
        return getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
    }

    /** Copies the given components from the source (a component the source lacks is removed here). */
    public void copyFrom(ItemStack source, DataComponentType<?>... types) {
        for (DataComponentType<?> type : types) {
            copyOne(source, type);
        }
    }

    private <T> void copyOne(ItemStack source, DataComponentType<T> type) {
        set(type, source.get(type));
    }

    public EquipmentSlot getEquipmentSlot() {
        EquipmentSlot slot = getItem().getEquipmentSlot(this);
        if (slot != null) return slot;
        Equipable equipable = Equipable.get(this);
        return equipable != null ? equipable.getEquipmentSlot() : null;
    }

    public Entity getEntityRepresentation() {
        return this.entityRepresentation;
    }

    public void setEntityRepresentation(Entity entity) {
        this.entityRepresentation = entity;
    }

    // comparing

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getComponents().equals(b.getComponents()) || Objects.equals(a.patch, b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!matches(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    // saving

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // Minecraft encodes through registry-aware ops built from the given registries; this stub
        // ignores them and uses plain NBT ops.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Minecraft parses with registry-aware ops and logs a failure; this stub ignores the
        // registries and returns an empty result without logging.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
