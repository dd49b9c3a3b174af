package net.norralix.quasium.golem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.EntityHandsInvWrapper;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.norralix.quasium.Config;
import net.norralix.quasium.screen.GolemMenu;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * A worker golem with an owner, a mood, a journal and a one-slot feeder. What it does
 * follows from its held tool. A subclass supplies its status lines, its own interactions
 * and the mark types it works with ({@link #worksWith}).
 */
public abstract class WorkerGolem extends AbstractGolem {
    /**
     * Synced so the client can pick the pose and show the mood without the server-side GolemMood.
     */
    private static final EntityDataAccessor<Integer> MOOD =
            SynchedEntityData.defineId(WorkerGolem.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> LYING =
            SynchedEntityData.defineId(WorkerGolem.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FALLEN =
            SynchedEntityData.defineId(WorkerGolem.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> VIBING =
            SynchedEntityData.defineId(WorkerGolem.class, EntityDataSerializers.BOOLEAN);
    /**
     * Id of the single movement-speed modifier that syncMood keeps in step with productivity.
     * Reusing the id replaces the modifier rather than stacking a second one.
     */
    private static final ResourceLocation MOOD_SPEED =
            ResourceLocation.fromNamespaceAndPath("quasium", "golem_mood_speed");
    /** How often mood is evaluated on the server. */
    private static final int MOOD_TICKS = 20;
    /** At or below this productivity a walking golem may stumble. */
    private static final int SHAKY_PCT = 10;
    /** One chance in this, per mood evaluation, that a shaky golem takes a fall. */
    private static final int STUMBLE_ODDS = 10;
    /** How long a stumble keeps it pinned down. */
    private static final int STUMBLE_TICKS = 20;
    /** How long it stays down when its mood drops a tier. */
    private static final int COLLAPSE_TICKS = 40;
    /**
     * Eased per client tick toward the floor pose, so going from standing to the floor takes five
     * ticks.
     */
    private static final float DOWN_STEP = 0.2F;
    /** How long a dance lasts after the last beat; another beat extends it. */
    private static final int VIBE_TICKS = 25;
    /** While dancing, how often a note floats up above its head (client-side). */
    private static final int NOTE_TICKS = 10;
    /** Pathfinding malus for cells at the edge of water. */
    private static final float WATER_EDGE_COST = 16.0F;

    private final GolemMood mood = new GolemMood();
    private final GolemJournal journal = new GolemJournal();
    /**
     * Built by newFeeder, so the handler refuses anything that is not food, whoever inserts it.
     */
    private final ItemStackHandler feeder = newFeeder();
    /** The marks bound to this golem (see {@link BoundMarks}). */
    final BoundMarks boundMarks = new BoundMarks();
    /**
     * Null until the first player to interact on the server claims it.
     */
    @Nullable
    private UUID owner;
    /** Game time at which the next pet is allowed. */
    private long petReadyAt;
    /** While above zero, a stumble or a collapse keeps the golem pinned down. */
    private int fallTicks;
    /** Game time at which the current dance ends. */
    private long vibeUntil;
    /** Client-side: 1 while the golem should pose from the floor, eased toward that shape
     *  rather than snapped. */
    private float down;
    /**
     * The value of down one tick earlier, kept so rendering can interpolate between ticks.
     */
    private float downO;

    protected WorkerGolem(EntityType<? extends WorkerGolem> type, Level level) {
        super(type, level);
        // The held tool always drops.
        this.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
        // Never enter water, and keep away from its edges.
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, WATER_EDGE_COST);
    }

    /** One slot, which takes only things that keep a golem from starving. */
    public static ItemStackHandler newFeeder() {
        return new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return GolemMood.Food.of(stack) != null;
            }
        };
    }

    /** What a mood state is called, for the panel and the journal alike. */
    public static Component moodName(int state) {
        return Component.translatable("quasium.golem.mood." + state);
    }

    /** Status lines sent along when the menu opens. */
    protected abstract List<Component> statusLines();

    /** Our own interactions: returns a result to use, or {@code PASS} to fall through. */
    protected abstract InteractionResult interactWith(Player player, InteractionHand hand, ItemStack stack);

    /** The mark types this golem works with. */
    abstract boolean worksWith(MarkType type);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at state 1 until syncMood writes the real one. afterMood treats a lower state as
        // a better mood.
        builder.define(MOOD, 1);
        builder.define(LYING, false);
        builder.define(FALLEN, false);
        builder.define(VIBING, false);
    }

    public GolemMood mood() {
        return mood;
    }

    /** The mood state, for the client to read without looking inside the brain. */
    public int moodState() {
        return entityData.get(MOOD);
    }

    /**
     * Lying down. Synced to the client (it picks the pose) and readable server-side too.
     */
    public boolean isLying() {
        return entityData.get(LYING);
    }

    /** Down until the stumble or collapse that knocked it wears off. */
    public boolean isFallen() {
        return entityData.get(FALLEN);
    }

    /** While it is, the golem throws notes up. Ends a moment after the last beat. */
    public boolean isVibing() {
        return entityData.get(VIBING);
    }

    /** Starts (or re-times) a dance; only the start is written to the journal. */
    public void vibe(long gameTime) {
        if (!isVibing()) {
            note("dance");
        }
        // Each beat sets the end to VIBE_TICKS from now rather than adding to it, so rapid beats
        // never stack up.
        vibeUntil = gameTime + VIBE_TICKS;
        entityData.set(VIBING, true);
    }

    /**
     * Client-side only: the lie in eased form — 0 stood, 1 on the floor — for rendering to
     * blend with. The matching server-side question is {@link #isLying()}.
     */
    public float down(float partialTick) {
        // downO and down are one tick apart, so a partialTick of 0.5 gives the midpoint.
        return Mth.lerp(partialTick, downO, down);
    }

    /** The one-slot food store the golem eats from. */
    public ItemStackHandler feeder() {
        return feeder;
    }

    /**
     * Whatever it is holding, whether or not that is a job. {@link #job()} is only the
     * interpretation.
     */
    public ItemStack tool() {
        return getMainHandItem();
    }

    /** What its held tool makes it do, or nothing. */
    public GolemJob job() {
        return GolemJob.of(tool());
    }

    /** The main hand alone, as an item handler. */
    public IItemHandler hand() {
        // Slot 0 of the hands wrapper is the main hand. Limiting the range to 0..1 hides the off
        // hand.
        return new RangedWrapper(new EntityHandsInvWrapper(this), 0, 1);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    public void claim(@Nullable Player player) {
        owner = player == null ? null : player.getUUID();
    }

    public boolean isOwnedBy(Player player) {
        // An unowned golem is owned by nobody, since equals(null) is false.
        return player.getUUID().equals(owner);
    }

    @Nullable
    UUID ownerId() {
        return owner;
    }

    /** The owner, if online on the server. */
    @Nullable
    ServerPlayer onlineOwner() {
        if (owner != null && level() instanceof ServerLevel server) {
            // Null on the client, or when the owner is offline.
            return server.getServer().getPlayerList().getPlayer(owner);
        }
        return null;
    }

    /** The marks of this type bound to this golem. */
    List<BlockPos> marks(MarkType type) {
        return boundMarks.of(this, type);
    }

    /** What it did, as journal entries. */
    public GolemJournal journal() {
        return journal;
    }

    /** Writes "quasium.golem.log.&lt;key&gt;" to the journal — the journal gets the translation key. */
    void note(String key, Object... args) {
        journal.add(this.level().getGameTime(), "quasium.golem.log." + key, args);
    }

    /** Records in the journal that the golem is waiting, under "quasium.golem.log.&lt;key&gt;". */
    void waitFor(String key) {
        journal.waitFor(this.level().getGameTime(), "quasium.golem.log." + key);
    }

    /** Sets the mood and publishes it. */
    public void setMood(int state, float meter) {
        mood.set(state, meter);
        syncMood();
    }

    /** A job's gate: may it work now? If not, the wait goes to the journal. */
    boolean mayWork() {
        if (mood.canWork()) {
            return true;
        }
        waitFor("starving");
        return false;
    }

    /** Time, scaled by productivity: a less productive golem takes longer. */
    int paced(int ticks) {
        // Integer maths, multiplying before dividing: 40 ticks at 50% gives 80, at 100% stays 40,
        // and at 1% becomes 4000.
        return ticks * 100 / mood.productivity();
    }

    /**
     * A job finished a piece of work: it costs mood, except while the golem is dancing.
     */
    void jobDone() {
        if (isVibing()) {
            return;
        }
        // The state is taken before spending, so afterMood can tell whether this job moved it a
        // tier.
        var before = mood.state();
        mood.spend((float) Config.GOLEM_JOB_COST_PCT.getAsDouble());
        afterMood(before);
    }

    /** Client-side: eases the lying pose and throws notes while dancing. Server-side: counts down a fall. */
    @Override
    public void aiStep() {
        this.updateSwingTime();
        if (level().isClientSide) {
            this.downO = this.down;
            // Fallen and lying both pose from the floor.
            this.down = Mth.approach(this.down, isFallen() || isLying() ? 1.0F : 0.0F, DOWN_STEP);
            // For a note particle the first speed picks its colour, 0 to 1 in 24 steps, as a note
            // block does.
            if (isVibing() && this.tickCount % NOTE_TICKS == 0) {
                this.level().addParticle(ParticleTypes.NOTE,
                        this.getX(), this.getY() + this.getBbHeight() + 0.4, this.getZ(),
                        this.random.nextInt(25) / 24.0, 0.0, 0.0);
            }
        } else if (fallTicks > 0 && --fallTicks == 0) {
            // Cleared only on the tick the count reaches zero. fall() may have raised the count in
            // the meantime.
            entityData.set(FALLEN, false);
        }
        super.aiStep();
    }

    /** A fallen golem cannot move. */
    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isFallen();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The dance stops once its time runs out.
        if (level().getGameTime() >= vibeUntil) {
            entityData.set(VIBING, false);
        }
        // Everything below runs once per MOOD_TICKS (once a second). The dance check above runs
        // every tick, so a dance ends on time.
        if (tickCount % MOOD_TICKS != 0) {
            return;
        }
        // One snapshot before both the decay and the feeder meal, so afterMood reports their
        // combined change once.
        var before = mood.state();
        mood.tick(MOOD_TICKS, isVibing());
        eatFromFeeder();
        afterMood(before);
        // Runs after afterMood, so a collapse that just knocked the golem down makes stumble skip.
        stumble();
    }

    /**
     * Footing follows mood: a shaky golem that is walking somewhere may stumble. One lying
     * down or already fallen does not.
     */
    private void stumble() {
        var productivity = mood.productivity();
        // Productivity 1 is the lying state (see syncMood), so only a walking golem at 2% to 10%
        // can stumble.
        if (isFallen() || productivity > SHAKY_PCT || productivity == 1
                || !getNavigation().isInProgress()) {
            return;
        }
        // One chance in ten per second, so a shaky walker falls about every ten seconds on
        // average.
        if (random.nextInt(STUMBLE_ODDS) == 0) {
            fall(STUMBLE_TICKS, SoundEvents.GENERIC_SMALL_FALL);
        }
    }

    private void fall(int ticks, SoundEvent thud) {
        // Takes the maximum, so a short stumble never cuts a longer collapse short.
        fallTicks = Math.max(fallTicks, ticks);
        entityData.set(FALLEN, true);
        playSound(thud, 0.8F, 0.8F + random.nextFloat() * 0.3F);
    }

    private void eatFromFeeder() {
        var food = GolemMood.Food.of(feeder.getStackInSlot(0));
        // The mood decides whether this food is wanted from the feeder right now.
        if (food != null && mood.wantsFromFeeder(food)) {
            // Takes out one item only. The returned stack feeds the particles and the journal,
            // because the slot may now be empty.
            var meal = feeder.extractItem(0, 1, false);
            eat(food, meal);
            note("ate", meal.getDescriptionId());
        }
    }

    /** Runs after every mood move: publishes it, and logs and shows a change of state. */
    void afterMood(int before) {
        syncMood();
        // A lower state number is a better mood.
        if (mood.state() < before) {
            note("better", "quasium.golem.mood." + mood.state());
            burst(ParticleTypes.HAPPY_VILLAGER, 8);
            playSound(ModSoundEvents.GOLEM_READY.get(), 0.6F, 1.2F);
        } else if (mood.state() > before) {
            note("worse", "quasium.golem.mood." + mood.state());
            burst(ParticleTypes.SMOKE, 10);
            // A collapse shows on the body as well as in the numbers or the sound.
            fall(COLLAPSE_TICKS, SoundEvents.GENERIC_BIG_FALL);
        }
    }

    /** Publishes the mood: the state, the lie, and a movement speed that matches productivity. */
    private void syncMood() {
        // Productivity 1 is the bottom of the scale and means lying down.
        var lying = mood.productivity() == 1;
        // Only a change is news, and not on the first tick.
        if (lying != isLying() && !firstTick) {
            note(lying ? "lay_down" : "got_up");
        }
        entityData.set(MOOD, mood.state());
        entityData.set(LYING, lying);
        var speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // Productivity is the speed, but never below 10%.
        var modifier = -1.0 + Math.max(mood.productivity(), 10) / 100.0;
        // Only touched when the value actually moves.
        var current = speed.getModifier(MOOD_SPEED);
        if (modifier == 0.0) {
            speed.removeModifier(MOOD_SPEED);
        } else if (current == null || current.amount() != modifier) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    MOOD_SPEED, modifier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** A burst of particles above the golem. */
    private void burst(ParticleOptions particle, int count) {
        ((ServerLevel) level()).sendParticles(particle,
                getX(), getY() + getBbHeight() + 0.2, getZ(), count, 0.3, 0.2, 0.3, 0.0);
    }

    @Override
    protected final InteractionResult mobInteract(Player player, InteractionHand hand) {
        // On the server, the first player to interact claims an unowned golem.
        if (owner == null && !level().isClientSide) {
            claim(player);
        }
        var held = player.getItemInHand(hand);
        // Subclass-specific interactions first.
        var own = interactWith(player, hand, held);
        // Anything but PASS returns here, ahead of tool swaps and food, so a subclass can take
        // over those items.
        if (own != InteractionResult.PASS) {
            return own;
        }
        // Tools and food act only from the main hand.
        if (hand == InteractionHand.MAIN_HAND && GolemJob.isTool(held)) {
            return GolemTools.swap(this, player, held);
        }
        var food = GolemMood.Food.of(held);
        if (hand == InteractionHand.MAIN_HAND && (held.isEmpty() || food != null)) {
            if (level().isClientSide) {
                // The client only answers SUCCESS so the arm swings. The server does the work and
                // returns CONSUME.
                return InteractionResult.SUCCESS;
            }
            // A plain use opens the menu. A sneak-use pets the golem with an empty hand, or feeds
            // it when holding food.
            if (!player.isSecondaryUseActive()) {
                openScreen(player);
            } else if (food == null) {
                pet(player);
            } else {
                feed(player, hand, false);
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    private void openScreen(Player player) {
        // Only the owner may open the menu; anyone else gets a message on the action bar.
        if (!isOwnedBy(player)) {
            player.displayClientMessage(Component.translatable("quasium.golem.not_owner"), true);
            return;
        }
        // Status lines are gathered once, here, and written into the opening data.
        List<Component> status = statusLines();
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, menuPlayer) -> new GolemMenu(id, inventory, this),
                        getDisplayName()),
                buf -> GolemMenu.writeOpening(buf, this, status));
    }

    /** Feeds one of the held food. Server-side. Unless forced, refuses food that would be partly wasted. */
    public boolean feed(Player player, InteractionHand hand, boolean force) {
        var held = player.getItemInHand(hand);
        var food = GolemMood.Food.of(held);
        if (food == null) {
            return false;
        }
        // Overfeeding wastes part of the food, so warn instead.
        if (!force && mood.overfeeds(food)) {
            // The wasted share is multiplied by 100 and rounded, so 0.25 shows as 25.
            player.displayClientMessage(Component.translatable(
                    "quasium.golem.overfeed",
                    Math.round(mood.wasted(food) * 100)), true);
            return false;
        }
        var before = mood.state();
        // A one-item copy is eaten, and the name is read, before consume shrinks the held stack,
        // which may leave it empty.
        eat(food, held.copyWithCount(1));
        note("fed", held.getDescriptionId());
        held.consume(1, player);
        // The state was taken before eating, so this reports a tier change caused by the meal.
        afterMood(before);
        player.displayClientMessage(Component.translatable(
                "quasium.golem.fed", moodName(mood.state()), Math.round(mood.meter())), true);
        return true;
    }

    /** Eats one, by hand or from the feeder, with the sound and the item particles. */
    void eat(GolemMood.Food food, ItemStack stack) {
        // Server-side only, because the particle call below casts the level to ServerLevel.
        mood.feed(food);
        playSound(SoundEvents.GENERIC_EAT, 0.8F, 0.9F + random.nextFloat() * 0.2F);
        ((ServerLevel) level()).sendParticles(new ItemParticleOption(ParticleTypes.ITEM, stack),
                getX(), getEyeY(), getZ(), 6, 0.15, 0.1, 0.15, 0.05);
    }

    /** Pets the golem, with a cooldown so petting does not turn into mood-spamming. */
    public boolean pet(Player player) {
        int cooldown = petCooldown();
        if (cooldown > 0) {
            player.displayClientMessage(Component.translatable("quasium.golem.pet_wait", cooldown), true);
            return false;
        }
        // Converts cooldown seconds to ticks at 20 per second.
        petReadyAt = level().getGameTime() + Config.GOLEM_PET_COOLDOWN_SECONDS.getAsInt() * 20L;
        mood.pet((float) Config.GOLEM_PET_PCT.getAsDouble());
        // Synced directly rather than through afterMood, so no better or worse entry and no
        // effects follow a pet.
        syncMood();
        note("petted");
        burst(ParticleTypes.HEART, 3);
        return true;
    }

    /** Seconds until the next pet is allowed, 0 when ready. */
    public int petCooldown() {
        // Rounds up: 21 ticks left gives 2, 1 tick gives 1, and 0 or less gives 0.
        return (int) Math.max(0L, (petReadyAt - level().getGameTime() + 19L) / 20L);
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // The feeder's contents drop along with the gear.
        spawnAtLocation(feeder.getStackInSlot(0));
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Dead is dead: its bindings are forgotten.
        if (!level().isClientSide && isDeadOrDying()) {
            // Checked after super.die has run, so the bindings go only if the golem is still dead
            // or dying by then, and only on the server.
            GolemBindings.forgetAll(this);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            // A missing key means unowned, and readAdditionalSaveData maps it back to null.
            tag.putUUID("Owner", owner);
        }
        tag.put("Mood", mood.save());
        tag.put("Feeder", feeder.serializeNBT(registryAccess()));
        journal.save(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        mood.load(tag.getCompound("Mood"));
        feeder.deserializeNBT(registryAccess(), tag.getCompound("Feeder"));
        journal.load(tag);
        // Publishes the loaded mood so the synced state and the speed modifier match it. firstTick
        // keeps this from writing a lay_down or got_up entry.
        syncMood();
    }
}
