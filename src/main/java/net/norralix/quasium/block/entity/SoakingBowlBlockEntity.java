/*
 * Models a soaking bowl that holds one tobacco leaf plus molasses, essences or a seed catalyst and
 * turns them into a single result item over timed soaking. Callers load it through addLeaf,
 * setMolassesMb, addEssence and setCatalyst, then call stir to start and speed up soaking. The
 * server tick advances progress, emits status particles and, on completion, builds the result and
 * clears the inputs. takeResult hands the result out and wipes the mixture. Every state change
 * marks the entity dirty and pushes a block update, so the client copy read from getUpdateTag
 * stays current.
 */
package net.norralix.quasium.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.SoakingBowlBlock;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;
import net.norralix.quasium.selection.quality.SecretMix;
import net.norralix.quasium.selection.variety.SeedSoaking;

import org.jetbrains.annotations.Nullable;

public class SoakingBowlBlockEntity extends BlockEntity {
    private static final int CATALYST_SLOT = 0;
    public static final int EMPTIES_SLOT = 1;
    private static final int EMPTIES_LIMIT = 16;

    /**
     * Slot 0 holds the seed catalyst and slot 1 holds empties. isItemValid and extractItem refuse
     * everything, so outside handlers can neither insert nor extract; only this class fills the
     * slots, through setStackInSlot.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            // The catalyst slot takes one item and the empties slot up to 16.
            return slot == EMPTIES_SLOT ? EMPTIES_LIMIT : 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }
    };

    private boolean soaking = false;
    private boolean ready = false;
    private int soakingProgress = 0;
    /**
     * Length of a soak in ticks. It is kept in NBT and defaults to 600 when the key is missing.
     */
    private int soakingTotalTime = 600;
    /**
     * Either 0 or 1 in practice: addLeaf sets it to 1, and canStartSoaking requires exactly 1.
     */
    private int tobaccoGrams = 0;
    private int molassesMb = 0;
    private int essenceMb = 0;
    /**
     * A '+'-joined list of distinct essence names, built by addEssence; an empty string means no
     * essence.
     */
    private String essenceType = "";
    private String variety = "dikar";
    private boolean overdried = false;
    /**
     * Stars copied from the leaf. A value of 0 makes mixedTobacco fall back to the variety's
     * default star values.
     */
    private int leafStrengthStars = 0;
    private int leafYieldStars = 0;
    private int leafQualityStars = 0;
    private int leafQuality = 1;
    private boolean leafToxic = false;
    /**
     * Set only when a soak completes. leafToxic comes straight from the leaf's mutation, and
     * isToxic reports either flag.
     */
    private boolean toxic = false;
    private ItemStack resultItem = ItemStack.EMPTY;

    public SoakingBowlBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOAKING_BOWL_BE.get(), pos, state);
    }

    public int getTobaccoGrams() { return tobaccoGrams; }
    public void setTobaccoGrams(int grams) {
        tobaccoGrams = grams;
        // Any change to the leaf amount cancels a running or finished soak, so the mixture and the
        // progress cannot drift apart.
        invalidateSoaking();
    }
    public int getMolassesMb() { return molassesMb; }
    public void setMolassesMb(int mb) {
        molassesMb = mb;
        invalidateSoaking();
    }
    public int getEssenceMb() { return essenceMb; }
    public void setEssenceMb(int mb) { essenceMb = mb; }
    public String getEssenceType() { return essenceType; }
    public void setEssenceType(String type) { essenceType = type; }
    public String getVariety() { return variety; }
    public void setVariety(String variety) { this.variety = variety; }
    public ItemStack getCatalyst() { return itemHandler.getStackInSlot(CATALYST_SLOT); }

    public void setCatalyst(ItemStack catalyst) {
        itemHandler.setStackInSlot(CATALYST_SLOT, catalyst);
        invalidateSoaking();
    }

    public void setLeafStars(int strength, int yield, int quality) {
        leafStrengthStars = strength;
        leafYieldStars = yield;
        leafQualityStars = quality;
    }

    public void setLeafQuality(int q) { leafQuality = q; }
    public void setLeafToxic(boolean t) { leafToxic = t; }

    /**
     * Reads every leaf property from the stack's data components. A drying stage of 3 or more
     * counts as overdried, and a mutation of "toxic" sets leafToxic. setTobaccoGrams comes last
     * because its invalidateSoaking call is what syncs all the fields set above.
     */
    public void addLeaf(ItemStack stack) {
        variety = TobaccoVarieties.getVariety(stack);
        setLeafStars(stack.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 0),
                stack.getOrDefault(ModDataComponents.TOBACCO_YIELD_STARS.get(), 0),
                stack.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0));
        leafQuality = LeafQuality.of(stack);
        leafToxic = "toxic".equals(stack.getOrDefault(ModDataComponents.TOBACCO_MUTATION.get(), ""));
        overdried = stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) >= 3;
        setTobaccoGrams(1);
    }

    public boolean holdsResult() { return !resultItem.isEmpty(); }

    public boolean isOverdried() { return overdried; }
    public void setOverdried(boolean overdried) { this.overdried = overdried; }

    public boolean isReady() { return ready; }
    public boolean isToxic() { return toxic || leafToxic; }
    public ItemStack getResultItem() { return resultItem; }

    /**
     * Returns the result only while ready and filled, otherwise EMPTY. resetMixture then clears
     * ready and every input field, so the bowl can be refilled.
     */
    public ItemStack takeResult() {
        if (ready && !resultItem.isEmpty()) {
            ItemStack result = resultItem;
            resultItem = ItemStack.EMPTY;
            resetMixture();
            return result;
        }
        return ItemStack.EMPTY;
    }

    private void invalidateSoaking() {
        soaking = false;
        ready = false;
        toxic = false;
        soakingProgress = 0;
        setChangedAndSync();
    }

    /**
     * Adds a type to the list only if it is not already there. For example, "mint" then "rose"
     * gives "mint+rose", and adding "mint" again leaves the list unchanged while the amount still
     * grows. Like invalidateSoaking, it cancels any soak in progress or finished.
     */
    public void addEssence(String type, int amount) {
        if (!essenceType.isEmpty() && !Arrays.asList(essenceType.split("\\+")).contains(type)) {
            essenceType = essenceType + "+" + type;
        } else if (essenceType.isEmpty()) {
            essenceType = type;
        }
        essenceMb += amount;
        ready = false;
        toxic = false;
        soaking = false;
        soakingProgress = 0;
        setChangedAndSync();
    }

    public boolean canStartSoaking() {
        // Needs the single leaf plus either a catalyst or at least one mb of liquid.
        return tobaccoGrams == 1 && (!getCatalyst().isEmpty() || molassesMb + essenceMb > 0);
    }

    /**
     * Does nothing on a finished soak. The first stir starts soaking from 0. Each later stir jumps
     * 100 ticks ahead, capped at the total: with a total of 600 and progress at 550, a stir gives
     * 600, and the next tick reaches 601 and finishes.
     */
    public void stir() {
        if (ready) return;
        if (!soaking) {
            if (!canStartSoaking()) return;
            soaking = true;
            soakingProgress = 0;
        } else {
            soakingProgress = Math.min(soakingTotalTime, soakingProgress + 100);
        }
        setChangedAndSync();
    }

    public void resetMixture() {
        tobaccoGrams = 0;
        molassesMb = 0;
        essenceMb = 0;
        essenceType = "";
        variety = "dikar";
        overdried = false;
        leafStrengthStars = 0;
        leafYieldStars = 0;
        leafQualityStars = 0;
        leafQuality = 1;
        leafToxic = false;
        soaking = false;
        ready = false;
        toxic = false;
        soakingProgress = 0;
        setChangedAndSync();
    }

    /**
     * Flag 3 makes sendBlockUpdated send the new state to clients, which triggers getUpdatePacket.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public ItemStackHandler getItemHandler() { return itemHandler; }
    public boolean isSoaking() { return soaking; }
    public int getSoakingProgress() { return soakingProgress; }
    public int getSoakingTotalTime() { return soakingTotalTime; }

    /**
     * Runs only on the server. Particles every 20 game ticks show the state: witch for toxic,
     * enchant for ready, smoke when molasses per gram is below 0.15, splash otherwise. The ratio
     * branch is reached only when not ready, so tobaccoGrams is positive there.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SoakingBowlBlockEntity be) {
        if (level.isClientSide) return;

        if (level instanceof ServerLevel serverLevel) {
            if (level.getGameTime() % 20 == 0 && (be.tobaccoGrams > 0 || be.ready)) {
                ParticleOptions particle;
                if (be.isToxic()) {
                    particle = ParticleTypes.WITCH;
                } else if (be.ready) {
                    particle = ParticleTypes.ENCHANT;
                } else if ((float) be.molassesMb / be.tobaccoGrams < 0.15f) {
                    particle = ParticleTypes.SMOKE;
                } else {
                    particle = ParticleTypes.SPLASH;
                }
                serverLevel.sendParticles(particle, pos.getX() + 0.5, pos.getY() + 0.45, pos.getZ() + 0.5, 2, 0.2, 0.03, 0.2, 0.01);
            }
        }

        if (be.soaking) {
            be.soakingProgress++;
            // Toxicity and the result are computed before the input fields are cleared, because
            // sprout and mixedTobacco read the catalyst, variety, stars and liquids. Only liquid
            // mixes can turn toxic: a toxic leaf always does, and three or more distinct essences
            // give a 50% chance.
            if (be.soakingProgress >= be.soakingTotalTime) {
                be.soaking = false;
                be.ready = true;

                long distinctTypes = Arrays.stream(be.essenceType.split("\\+")).filter(s -> !s.isBlank()).distinct().count();
                boolean seed = !be.getCatalyst().isEmpty();
                be.toxic = !seed && (be.leafToxic || (distinctTypes >= 3 && level.random.nextBoolean()));
                be.resultItem = seed ? SeedSoaking.sprout(be.getCatalyst(), be.variety, be.leafQuality) : be.mixedTobacco();

                be.itemHandler.setStackInSlot(CATALYST_SLOT, ItemStack.EMPTY);
                be.tobaccoGrams = 0;
                be.molassesMb = 0;
                be.essenceMb = 0;
                be.essenceType = "";
                be.overdried = false;
                be.leafStrengthStars = 0;
                be.leafYieldStars = 0;
                be.leafQualityStars = 0;
                be.leafQuality = 1;
                be.leafToxic = false;
                level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.7f, 1.2f);
                be.setChangedAndSync();
            } else if (be.soakingProgress % 20 == 0) {
                be.setChangedAndSync();
            }
        }
    }

    /**
     * Builds a 30-weight self-mixed tobacco item. Strength is baseStrength × drying × 0.9 ×
     * liquid, clamped to [0.1, 1]. For example, 4 stars gives 0.8; with no overdrying, 10 mb
     * molasses and 20 mb essence, liquid is 1 − 0.25 − 0.1 = 0.65, so strength is 0.8 × 1 × 0.9 ×
     * 0.65 = 0.468. The liquid factor never drops below 0.25.
     */
    private ItemStack mixedTobacco() {
        String base = variety;
        int strengthStars = leafStrengthStars > 0 ? leafStrengthStars : TobaccoVarieties.strength(variety);
        int yieldStars = leafYieldStars > 0 ? leafYieldStars : TobaccoVarieties.yield(variety);
        int qualityStars = leafQualityStars > 0 ? leafQualityStars : TobaccoVarieties.quality(variety);
        float baseStrength = strengthStars / 5f;
        float dryingMultiplier = overdried ? 1.2f : 1.0f;
        float liquidMultiplier = Math.max(0.25f, 1f - molassesMb / 40f - essenceMb / 200f);
        float strength = Math.max(0.1f, Math.min(1f, baseStrength * dryingMultiplier * 0.9f * liquidMultiplier));

        ItemStack result = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
        result.set(ModDataComponents.TOBACCO_WEIGHT.get(), 30);
        result.set(ModDataComponents.TOBACCO_BASE.get(), base);
        result.set(ModDataComponents.TOBACCO_VARIETY.get(), variety);
        result.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), strengthStars);
        result.set(ModDataComponents.TOBACCO_YIELD_STARS.get(), yieldStars);
        result.set(ModDataComponents.TOBACCO_QUALITY_STARS.get(), qualityStars);
        result.set(ModDataComponents.TOBACCO_DAMAGE.get(), strength);
        result.set(ModDataComponents.ESSENCE_TYPE.get(), essenceType);
        result.set(ModDataComponents.ESSENCE_AMOUNT.get(), essenceMb);
        result.set(ModDataComponents.MOLASSES_AMOUNT.get(), molassesMb);
        result.set(ModDataComponents.TOXIC.get(), toxic);
        result.set(SelectionRegistry.LEAF_QUALITY.get(), leafQuality);
        // On a non-server level the world seed used for the kaif percentage is 0.
        long seed = level instanceof ServerLevel sl ? sl.getSeed() : 0L;
        result.set(SelectionRegistry.KAIF_PCT.get(),
                SecretMix.kaifPct(
                        seed, essenceType,
                        LeafQuality.kaifPct(leafQuality),
                        SelectionConfig.SECRET_MIX_KAIF_BONUS_PCT.get()));

        result.set(ModDataComponents.SELF_MIXED_EFFECTS.get(), SoakingBowlBlock.createEssenceEffects(essenceType));
        return result;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.put("inventory", itemHandler.serializeNBT(provider));
        tag.putBoolean("soaking", soaking);
        tag.putBoolean("ready", ready);
        tag.putInt("soakingProgress", soakingProgress);
        tag.putInt("soakingTotalTime", soakingTotalTime);
        tag.putInt("tobaccoGrams", tobaccoGrams);
        tag.putInt("molassesMb", molassesMb);
        tag.putInt("essenceMb", essenceMb);
        tag.putString("essenceType", essenceType);
        tag.putString("variety", variety);
        tag.putBoolean("overdried", overdried);
        tag.putInt("leafStrengthStars", leafStrengthStars);
        tag.putInt("leafYieldStars", leafYieldStars);
        tag.putInt("leafQualityStars", leafQualityStars);
        tag.putInt("leafQuality", leafQuality);
        tag.putBoolean("leafToxic", leafToxic);
        tag.putBoolean("toxic", toxic);
        tag.put("resultItem", resultItem.saveOptional(provider));
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        itemHandler.deserializeNBT(provider, tag.getCompound("inventory"));
        soaking = tag.getBoolean("soaking");
        ready = tag.getBoolean("ready");
        soakingProgress = tag.getInt("soakingProgress");
        soakingTotalTime = tag.contains("soakingTotalTime") ? tag.getInt("soakingTotalTime") : 600;
        tobaccoGrams = tag.contains("tobaccoGrams") ? tag.getInt("tobaccoGrams") : 0;
        molassesMb = tag.contains("molassesMb") ? tag.getInt("molassesMb") : 0;
        essenceMb = tag.contains("essenceMb") ? tag.getInt("essenceMb") : 0;
        essenceType = tag.contains("essenceType") ? tag.getString("essenceType") : "";
        variety = tag.contains("variety") ? tag.getString("variety") : "dikar";
        overdried = tag.getBoolean("overdried");
        leafStrengthStars = tag.getInt("leafStrengthStars");
        leafYieldStars = tag.getInt("leafYieldStars");
        leafQualityStars = tag.getInt("leafQualityStars");
        leafQuality = tag.contains("leafQuality") ? tag.getInt("leafQuality") : 1;
        leafToxic = tag.getBoolean("leafToxic");
        toxic = tag.getBoolean("toxic");
        resultItem = ItemStack.parseOptional(provider, tag.getCompound("resultItem"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Merges the sync tag into the save tag so that loadAdditional can read it back.
        tag.merge(getUpdateTag(provider));
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
