/*
 * Turns a placed water bulb into a hookah that the player builds in place. Right-clicks add water,
 * then a shaft, a bowl, a calloud and a diffuser, and all of this state lives in a
 * ModularHookahBlockEntity. The outline shape grows with the fitted parts. On the server,
 * useItemOn passes each click to handleInteraction, which tries its cases in a fixed order and
 * otherwise opens the menu. When the block is broken, linked pipe entities are detached and every
 * part is dropped. When it is placed, the bulb variant is copied from the placing item.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.hookah.HookahBulbVariant;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.HookahBulbItem;
import net.norralix.quasium.item.HookahShaftItem;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;

public class ModularHookahBlock extends BaseEntityBlock {

    /**
     * Built through the properties constructor and returned by codec(), so the block can be
     * serialised from its properties alone.
     */
    public static final MapCodec<ModularHookahBlock> CODEC = simpleCodec(ModularHookahBlock::new);

    /**
     * Each water bottle fills this much of the bulb; the bulb caps at 1000mB.
     */
    public static final int WATER_BOTTLE_MB = 250;

    /**
     * True only for a potion item whose contents are the plain water potion; a potion item without
     * a contents component is not a water bottle.
     */
    private static boolean isWaterBottle(ItemStack stack) {
        if (!stack.is(Items.POTION)) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.is(Potions.WATER);
    }

    public ModularHookahBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Copies the brewing stand's properties and switches to glass sounds; noOcclusion keeps
     * neighbouring faces rendered behind the open model.
     */
    public ModularHookahBlock() {
        this(net.minecraft.world.level.block.state.BlockBehaviour.Properties.ofFullCopy(Blocks.BREWING_STAND)
                .sound(SoundType.GLASS).noOcclusion());
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Draws the block through its block model.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Returning false means no fluid may replace or wash away the block, so its parts are never
     * lost that way.
     */
    @Override
    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        return false;
    }

    // --- Shape: base = bulb (with mushroom column + disc top); +shaft rod; +bowl rim -----------

    /** Bulb base + chimney column + mushroom disc. */
    private static final VoxelShape BULB = Shapes.or(
            Block.box(4, 0, 4, 12, 6, 12),     // bulb body
            Block.box(5, 6, 5, 11, 8, 11),     // chimney column
            Block.box(6.5, 8, 6.5, 9.5, 10, 9.5)  // disc cap
    );

    /** With shaft rod added. */
    private static final VoxelShape WITH_SHAFT = Shapes.or(
            BULB,
            Block.box(7, 5, 7, 9, 14, 9)   // shaft rod
    );

    /** With bowl rim added. */
    private static final VoxelShape WITH_BOWL = Shapes.or(
            WITH_SHAFT,
            Block.box(7, 14, 7, 9, 15, 9),     // neck
            Block.box(6, 15, 6, 10, 17, 10)    // bowl rim
    );

    /** With calloud added (protrudes above bowl). */
    private static final VoxelShape WITH_CALLOUD = Shapes.or(
            WITH_BOWL,
            Block.box(6, 17, 6, 10, 19.5, 10)  // calloud
    );

    /**
     * Picks the shape from the fitted parts. With no block entity or no shaft, it uses BULB. With
     * a shaft, an empty slot 1 gives WITH_SHAFT, a bowl with empty slot 0 gives WITH_BOWL, and
     * both filled gives WITH_CALLOUD. Slot 1 is checked first, so a calloud without a bowl would
     * still show WITH_SHAFT.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Slot 1 holds the bowl, slot 0 the calloud
        if (level.getBlockEntity(pos) instanceof ModularHookahBlockEntity hookah && hookah.hasShaft()) {
            if (hookah.getItemHandler().getStackInSlot(1).isEmpty()) {
                return WITH_SHAFT;
            }
            if (hookah.getItemHandler().getStackInSlot(0).isEmpty()) {
                return WITH_BOWL;
            }
            return WITH_CALLOUD;
        }
        return BULB;
    }

    /**
     * Stays fixed whatever is fitted, so collision never has to read the block entity.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only bulb collides; upper parts are decorative hitboxes only.
        return BULB;
    }

    // --- Transparency & light pass-through -----------------------------------------------------

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Lets skylight pass straight down through the block.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness, so the block casts no ambient-occlusion darkening on itself or its
        // neighbours.
        return 1.0F;
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Blocks no light at all.
        return 0;
    }

    // --- Block entity --------------------------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed hookah gets its own entity holding water, shaft, diffuser flag and the bowl
        // and calloud slots.
        return new ModularHookahBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks. createTickerHelper gives a ticker only when the type matches
        // MODULAR_HOOKAH_BE, and the lambda casts to HookahBlockEntity so the shared tick routine
        // runs.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, ModBlockEntities.MODULAR_HOOKAH_BE.get(),
                (lvl, pos, st, be) -> HookahBlockEntity.tick(lvl, pos, st, (HookahBlockEntity) be));
    }

    // --- Interaction ------------------------------------------------------------------------

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Checked on both sides before anything else, so these three items skip the block's
        // handling and run their own item use on the block.
        if (stack.is(ModItems.EMPTY_SMOKE_JAR.get()) || stack.is(ModItems.KAIFOMETER.get()) ||
            stack.is(ModItems.HOOKAH_PIPE.get())) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }

        // The client only reports success, for the hand swing. All state changes happen on the
        // server below.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof ModularHookahBlockEntity be)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // A handled click, including a refusal with a message, consumes the use. Otherwise vanilla
        // goes on to useWithoutItem.
        return handleInteraction(be, stack, level, pos, player, hand)
                ? ItemInteractionResult.CONSUME
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Returns true when the click was dealt with, even if it was refused. Case order matters:
     * pipe, water bucket, empty bucket, water bottle, diffuser, then sneaking parts, then the
     * menu. It is reached from useItemOn only on the server.
     */
    public static boolean handleInteraction(ModularHookahBlockEntity be, ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Makes no change here; true only tells the caller the click was taken.
        if (stack.is(ModItems.HOOKAH_PIPE.get())) {
            return true; // Handled by connecting pipe item
        }

        // Fill bulb with water from a bucket (1000 mB, bucket returned to player)
        if (stack.is(Items.WATER_BUCKET.asItem())) {
            // Water can only be changed while the bulb is open, before a shaft is fitted.
            if (be.hasShaft()) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.shaft_blocks_water"), true);
                return true;
            }
            if (be.getWaterMb() >= 1000) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.bulb_full"), true);
                return true;
            }
            // Sets the bulb straight to 1000 whatever it held before, e.g. 250 becomes 1000. The
            // held bucket is replaced by an empty one.
            be.setWaterMb(1000);
            if (!player.isCreative()) {
                player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            }
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
            player.displayClientMessage(
                    Component.translatable("quasium.message.modular_hookah.water_filled", be.getWaterMb()), true);
            return true;
        }

        // Take water back from the bulb with an empty bucket
        if (stack.is(Items.BUCKET.asItem()) && !be.hasShaft() && be.getWaterMb() > 0) {
            be.setWaterMb(0);
            if (!player.isCreative()) {
                stack.shrink(1);
                // If the inventory has no room, the filled bucket is dropped at the player
                // instead.
                if (!player.getInventory().add(new ItemStack(Items.WATER_BUCKET))) {
                    player.drop(new ItemStack(Items.WATER_BUCKET), false);
                }
            }
            level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
            return true;
        }

        // Fill bulb with water from a water bottle (250 mB, bottle returned to player)
        if (isWaterBottle(stack)) {
            if (be.hasShaft()) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.shaft_blocks_water"), true);
                return true;
            }
            // The full check comes before adding. From empty, four bottles give 250, 500, 750 and
            // 1000, and a fifth is refused.
            if (be.getWaterMb() >= 1000) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.bulb_full"), true);
                return true;
            }
            be.setWaterMb(be.getWaterMb() + WATER_BOTTLE_MB);
            if (!player.isCreative()) {
                stack.shrink(1);
                player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE));
            }
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
            player.displayClientMessage(
                    Component.translatable("quasium.message.modular_hookah.water_filled", be.getWaterMb()), true);
            return true;
        }

        // Hookah diffuser (dropper): screw it onto the shaft. The player holds the diffuser in either hand
        // while right-clicking; one in the offhand counts only with an empty main hand and no diffuser
        // fitted yet, so it does not take over fitting other parts or opening the menu.
        boolean holdingDiffuser = stack.is(ModItems.HOOKAH_DIFFUSER.get())
                || stack.isEmpty() && !be.hasScrewedDiffuser() && player.getOffhandItem().is(ModItems.HOOKAH_DIFFUSER.get());
        // Because && binds tighter than ||, the offhand case needs both an empty stack and no
        // diffuser already fitted.
        if (holdingDiffuser) {
            if (!be.hasShaft()) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.need_shaft"), true);
                return true;
            }
            // Reached when the diffuser is held in the main hand while one is already fitted.
            if (be.hasScrewedDiffuser()) {
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.diffuser_present"), true);
                return true;
            }
            be.setScrewedDiffuser(true);
            if (!player.isCreative()) {
                // The main hand is used first, so with diffusers in both hands only the main-hand
                // one is consumed.
                if (player.getMainHandItem().is(ModItems.HOOKAH_DIFFUSER.get())) {
                    player.getMainHandItem().shrink(1);
                } else if (player.getOffhandItem().is(ModItems.HOOKAH_DIFFUSER.get())) {
                    player.getOffhandItem().shrink(1);
                }
            }
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8f, 1.2f);
            player.displayClientMessage(
                    Component.translatable("quasium.message.modular_hookah.diffuser_added"), true);
            return true;
        }

        // Parts are fitted only while sneaking, so a plain right-click with these items falls
        // through to the menu.
        if (player.isShiftKeyDown()) {
            // Shaft — each variant is its own item
            if (stack.getItem() instanceof HookahShaftItem shaftItem) {
                if (be.hasShaft()) {
                    player.displayClientMessage(
                            Component.translatable("quasium.message.modular_hookah.shaft_present"), true);
                    return true;
                }
                // The shaft is stored as a variant, not in the item handler. onRemove rebuilds the
                // item from that variant.
                be.setShaft(shaftItem.getVariant());
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9f, 1.0f);
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.shaft_added"), true);
                return true;
            }

            // Hookah bowl (slot 1)
            if (stack.is(ModItems.HOOKAH_BOWL.get())) {
                if (!be.hasShaft()) {
                    player.displayClientMessage(
                            Component.translatable("quasium.message.modular_hookah.need_shaft"), true);
                    return true;
                }
                // Slot 1 holds exactly one bowl. A copy of one is inserted before the held stack
                // shrinks.
                ItemStack existing = be.getItemHandler().getStackInSlot(1);
                if (!existing.isEmpty()) {
                    player.displayClientMessage(
                            Component.translatable("quasium.message.modular_hookah.bowl_present"), true);
                    return true;
                }
                be.getItemHandler().insertItem(1, stack.copyWithCount(1), false);
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9f, 0.9f);
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.bowl_added"), true);
                return true;
            }

            // Calloud (slot 0) — only if bowl present
            if (stack.getItem() instanceof CalloudItem) {
                // The bowl must come first, matching the order getShape assumes.
                if (be.getItemHandler().getStackInSlot(1).isEmpty()) {
                    player.displayClientMessage(
                            Component.translatable("quasium.message.modular_hookah.need_bowl"), true);
                    return true;
                }
                if (!be.getItemHandler().getStackInSlot(0).isEmpty()) {
                    player.displayClientMessage(
                            Component.translatable("quasium.message.modular_hookah.calloud_present"), true);
                    return true;
                }
                be.getItemHandler().insertItem(0, stack.copyWithCount(1), false);
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9f, 0.8f);
                player.displayClientMessage(
                        Component.translatable("quasium.message.modular_hookah.calloud_added"), true);
                return true;
            }
        }

        // Default open GUI
        if (!player.isShiftKeyDown() && be.hasShaft() && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            open(serverPlayer, be, pos);
            return true;
        }

        // False lets vanilla fall back to useWithoutItem.
        return false;
    }

    /**
     * Handles empty-hand clicks. Sneaking consumes the click with no effect, and without a shaft
     * the click passes. The cast is made only on the server, after the client check.
     */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level,
                                                                   BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof ModularHookahBlockEntity be)) return net.minecraft.world.InteractionResult.PASS;

        if (player.isShiftKeyDown()) return net.minecraft.world.InteractionResult.CONSUME;

        if (be.hasShaft()) {
            open((net.minecraft.server.level.ServerPlayer) player, be, pos);
            return net.minecraft.world.InteractionResult.CONSUME;
        }

        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Fires the advancement trigger on every opening. The position goes to openMenu so the client
     * menu can find this block entity.
     */
    private static void open(net.minecraft.server.level.ServerPlayer player, ModularHookahBlockEntity be, BlockPos pos) {
        QuasiumModAdvancements.HOOKAH_OPENED.get().trigger(player);
        player.openMenu(be, pos);
    }

    // --- Lifecycle -----------------------------------------------------------------------------

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block really changes to another block (not a state change within this
        // block) and only on the server.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            if (!(level.getBlockEntity(pos) instanceof ModularHookahBlockEntity be)) {
                super.onRemove(state, level, pos, newState, movedByPiston);
                return;
            }

            // Detach any connected pipe entities; the attached player stops puffing
            // and receives a message.
            java.util.List<HookahConnectionEntity> attached = level.getEntitiesOfClass(
                    HookahConnectionEntity.class,
                    new AABB(pos).inflate(13.25),
                    c -> c.getHookahBlockPos() != null && c.getHookahBlockPos().equals(pos));
            // The search box is the block cube grown by 13.25 on every side. The filter keeps only
            // connections bound to this exact position, so pipes of nearby hookahs are untouched.
            for (HookahConnectionEntity c : attached) {
                // If the attached player is not in this level, the connection is simply discarded
                // without a message.
                Player p = level.getPlayerByUUID(c.getAttachedPlayerUUID());
                if (p != null) {
                    c.stopPuffing(be, p);
                    p.displayClientMessage(
                            Component.translatable("quasium.message.pipe_detached_broken"), true);
                }
                c.discard();
            }

            // Drop the block entity's contents.
            be.drops();

            // Drop the shaft variant item if a shaft is present.
            if (be.hasShaft() && be.getShaftVariant() != null) {
                // The shaft item is rebuilt from the stored variant. If shaftItemFor gives an
                // empty stack, nothing is dropped.
                net.minecraft.world.item.ItemStack shaftDrop =
                        net.norralix.quasium.item.ModItems.shaftItemFor(be.getShaftVariant());
                if (!shaftDrop.isEmpty()) {
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, shaftDrop);
                }
            }

            // Drop the hookah diffuser if one is screwed on.
            if (be.hasScrewedDiffuser()) {
                // The diffuser is only a flag, so a fresh single item is created for the drop.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        new net.minecraft.world.item.ItemStack(net.norralix.quasium.item.ModItems.HOOKAH_DIFFUSER.get()));
            }
        }
        // Called last, after the block entity's state has been read for the drops.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * A bulb variant in the stack's data component wins. Otherwise a HookahBulbItem supplies its
     * own variant name, and with neither the block entity keeps its default.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity placer,
                            net.minecraft.world.item.ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ModularHookahBlockEntity be) {
            String variant = stack.get(ModDataComponents.HOOKAH_BULB_VARIANT.get());

            if (variant == null && stack.getItem() instanceof HookahBulbItem bulbItem) {
                variant = bulbItem.getVariant().getName();
            }

            if (variant != null) {
                be.setBulbVariant(HookahBulbVariant.byName(variant));
            }
        }
    }
}
