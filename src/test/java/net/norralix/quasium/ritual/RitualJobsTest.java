/*
 * Tests for the ritual content: the brazier's catalyst handling, its ignition and full run,
 * pedestal offerings, the signal pipe and void pipe loot, and the quasium armour effects (haze
 * charges, dodge, smokestep, smoke carapace). They also cover gear-infusing ritual recipes and the
 * bottomless flask's kaif charge for casts. The jar helper places a note jar and fills it, and
 * wearQuasiumSet puts the four quasium pieces on a player, and both feed the brazier and armour
 * tests. Tests that change a Config value put the old value back in a finally block, so later
 * tests see the same settings.
 */
package net.norralix.quasium.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.util.Unit;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.ritual.armor.QuasiumDodge;
import net.norralix.quasium.ritual.armor.SmokeArmor;
import net.norralix.quasium.ritual.armor.Smokestep;
import net.norralix.quasium.ritual.artifact.SignalColumns;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualStart;

import org.junit.jupiter.api.Test;

class RitualJobsTest {

    /**
     * Places a note jar and pours ml of the given note into it; the cast only works if the placed
     * block creates a NoteJarBlockEntity at pos.
     */
    static void jar(BlockPos pos, NoteType note, int ml) {
        Kit.place(pos, ModBlocks.NOTE_JAR.get());
        ((NoteJarBlockEntity) Kit.level().getBlockEntity(pos)).pour(note, ml);
    }

    /**
     * Fills all four armour slots, replacing whatever the player wore, which makes the full-set
     * checks apply.
     */
    static void wearQuasiumSet(ServerPlayer wearer) {
        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.QUASIUM_HELMET.get()));
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.QUASIUM_CHESTPLATE.get()));
        wearer.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.QUASIUM_LEGGINGS.get()));
        wearer.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.QUASIUM_BOOTS.get()));
    }

    /** Job 39: a brazier on a quasium plate, fed its catalyst (only an empty hand takes it back) and lit with flint, draws the jars' notes and yields two dream quartz. */
    @Test
    void brazierRitualYieldsItsResult() {
        BlockPos plate = Kit.spot();
        // Builds the 3×3 quasium plate centred under the brazier; the ignition test shows a single
        // non-quasium block stops the ritual.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Kit.place(plate.offset(x, 0, z), ModBlocks.QUASIUM_BLOCK.get());
            }
        }
        BlockPos pos = plate.above();
        Kit.place(pos, RitualRegistry.RITUAL_BRAZIER.get());
        // Three jars stand at corners three blocks out on the diagonals, with 16 ml menthol, 16 ml
        // ash and 8 ml ember.
        jar(plate.offset(-3, 0, -3), NoteType.MENTHOL, 16);
        jar(plate.offset(3, 0, -3), NoteType.ASH, 16);
        jar(plate.offset(-3, 0, 3), NoteType.EMBER, 8);
        ServerPlayer smoker = Kit.player(pos.south(2));
        RitualBrazierBlockEntity brazier = (RitualBrazierBlockEntity) Kit.level().getBlockEntity(pos);
        ServerPlayer local = Kit.local(pos.south());
        // With two sticks held, the first click seats one stick as catalyst and leaves one in
        // hand.
        Kit.hold(new ItemStack(Items.STICK, 2));
        Kit.click(pos);
        assertTrue(brazier.catalyst().is(Items.STICK));
        // A second click with an item in hand, while the seat is taken, must open the hookah menu
        // and leave the catalyst in place.
        Kit.click(pos);
        assertTrue(brazier.catalyst().is(Items.STICK) && local.containerMenu != local.inventoryMenu,
                "a held item with the seat full opens the hookah and leaves the catalyst");
        // The menu is closed first, or the next click would go to the open container.
        local.closeContainer();
        Kit.hold(ItemStack.EMPTY);
        Kit.click(pos);
        // Exactly one stick is expected afterwards: the one taken back from the empty seat.
        assertTrue(brazier.catalyst().isEmpty() && local.getInventory().countItem(Items.STICK) == 1, "an empty hand takes the catalyst back");

        Kit.use(smoker, pos, new ItemStack(Items.AMETHYST_SHARD));
        assertTrue(brazier.catalyst().is(Items.AMETHYST_SHARD));
        // Flint and steel from the second player lights the ritual; run() stays non-null while it
        // is in progress.
        Kit.use(smoker, pos, new ItemStack(Items.FLINT_AND_STEEL));
        assertNotNull(brazier.run(), "the ritual did not start");
        // Each tick feeds full draft from the north before ticking, for at most 72 000 ticks, so a
        // ritual that never ends fails instead of hanging.
        for (int t = 0; t < 72_000 && brazier.run() != null; t++) {
            brazier.draftSupplied(Direction.NORTH, 1.0F);
            brazier.tickRitual(Kit.level());
        }
        assertNull(brazier.run());
        // Sums the counts of dream quartz item entities within 1.5 blocks of the brazier, so one
        // stack of two or two stacks of one both pass.
        int quartz = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5),
                e -> e.getItem().is(RitualRegistry.DREAM_QUARTZ.get())).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(2, quartz);
        // The ritual uses up the catalyst, so the seat must be empty at the end.
        assertTrue(brazier.catalyst().isEmpty());
    }

    /** An offering held in the off hand is set on an empty pedestal when the main hand is empty, as the client tries the off hand after a main-hand pass. */
    @Test
    void offHandOfferingGoesOnThePedestal() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, RitualRegistry.RITUAL_PEDESTAL.get());
        ServerPlayer player = Kit.player(pos.north());
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.AMETHYST_SHARD));
        // Follows the client: if the empty main hand doesn't consume the use, the same block is
        // used again with the off hand, aiming at the top face of the block's centre.
        if (!Kit.use(player, pos, ItemStack.EMPTY).consumesAction()) {
            player.gameMode.useItemOn(player, Kit.level(), player.getOffhandItem(), InteractionHand.OFF_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        assertTrue(((RitualPedestalBlockEntity) Kit.level().getBlockEntity(pos)).item().is(Items.AMETHYST_SHARD));
        // Setting the shard on the pedestal must take it out of the off hand rather than copy it.
        assertTrue(player.getOffhandItem().isEmpty());
    }

    /** Job 40: the signal pipe raises a smoke column over its user and then cools down; end city chests may hold a void pipe. */
    @Test
    void signalPipeRaisesColumn() {
        ServerPlayer player = Kit.player(Kit.spot());
        ItemStack pipe = new ItemStack(RitualRegistry.SIGNAL_PIPE.get());
        Kit.useItem(player, pipe);
        assertTrue(SignalColumns.standing(Kit.level(), player.blockPosition()));
        assertTrue(player.getCooldowns().isOnCooldown(pipe.getItem()));

        BlockPos at = Kit.spot();
        Kit.place(at, Blocks.CHEST);
        ChestBlockEntity chest = (ChestBlockEntity) Kit.level().getBlockEntity(at);
        boolean found = false;
        // The loot roll is random, so up to 200 fills are tried; each pass sets the end city table
        // again, counts void pipes and clears the chest for the next roll.
        for (int i = 0; i < 200 && !found; i++) {
            RandomizableContainer.setBlockEntityLootTable(Kit.level(), Kit.level().random, at,
                    ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/end_city_treasure")));
            found = chest.countItem(RitualRegistry.VOID_PIPE.get()) > 0;
            chest.clearContent();
        }
        assertTrue(found, "no void pipe in 200 end city chests");
    }

    /** Job 41: a full quasium set worn at the kaif gate builds haze charges that swallow a heavy hit. */
    @Test
    void quasiumArmorHazeSwallowsHeavyHit() {
        ServerPlayer wearer = Kit.player(Kit.spot());
        wearQuasiumSet(wearer);
        // Kaif is set 20 above the haze gate, so the gate is passed by a clear margin.
        PlayerKaifData.setKaifValue(wearer, Config.QUASIUM_ARMOR_HAZE_MIN_KAIF.get() + 20);
        // Waits one charge interval more than a full build plus a second, e.g. 5 s per charge and
        // 3 charges gives 20 × 5 × 4 + 20 = 420 ticks.
        Kit.tick(20 * Config.QUASIUM_ARMOR_HAZE_SECONDS.get() * (Config.QUASIUM_ARMOR_HAZE_CHARGES.get() + 1) + 20);
        assertEquals((int) Config.QUASIUM_ARMOR_HAZE_CHARGES.get(), QuasiumDodge.charges(wearer));
        float health = wearer.getHealth();
        // Invulnerability frames are cleared so the hit isn't ignored for reasons other than the
        // haze.
        wearer.invulnerableTime = 0;
        // A 1000-point fall hit would kill the player, so unchanged health shows a charge
        // swallowed it; the next check allows at most one charge spent.
        wearer.hurt(wearer.damageSources().fall(), 1000F);
        assertEquals(health, wearer.getHealth());
        assertTrue(QuasiumDodge.charges(wearer) >= Config.QUASIUM_ARMOR_HAZE_CHARGES.get() - 1);
    }

    /** Job 42: smokestep boots dash once on the client's dash packet and soften falls. */
    @Test
    void smokestepDashesAndSoftensFalls() {
        // The player starts four blocks up and is marked off the ground, so the dash happens in
        // mid-air.
        ServerPlayer player = Kit.player(Kit.spot().above(4));
        ItemStack boots = new ItemStack(Items.DIAMOND_BOOTS);
        boots.set(RitualRegistry.SMOKESTEP.get(), Unit.INSTANCE);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        player.setOnGround(false);
        // The payload goes straight to its registered handler with no connection, and any reply is
        // discarded.
        SimplePayloadContext context = new SimplePayloadContext(player, PacketFlow.SERVERBOUND, null, reply -> {});
        assertTrue(NetworkRegistry.handle(new Smokestep.DashPacket(), context));
        assertTrue(player.getDeltaMovement().y > 0, "the dash did not lift");
        // Calling dash again right after the packet must fail because the cooldown has started.
        assertFalse(Smokestep.dash(player), "dashed twice without a cooldown");
        // NeoForge returns {distance, damage multiplier} or null when the fall is cancelled; the
        // multiplier must equal the config percentage over 100, e.g. 40 gives 0.4.
        float[] fall = CommonHooks.onLivingFall(player, 10F, 1F);
        assertNotNull(fall);
        assertEquals(RitualConfig.SMOKESTEP_FALL_DAMAGE_PCT.getAsInt() / 100F, fall[1], 1e-6);
    }

    /** Job 42: the smoke carapace soaks a hit that starts the i-frames, not the hits those frames absorb. */
    @Test
    void carapaceSoaksNoHitWithinInvulnerabilityFrames() {
        ServerPlayer wearer = Kit.player(Kit.spot());
        wearQuasiumSet(wearer);
        // The carapace component is set on the worn chestplate, which keeps the full quasium set.
        wearer.getItemBySlot(EquipmentSlot.CHEST).set(RitualRegistry.SMOKE_CARAPACE.get(), Unit.INSTANCE);
        // The full set's random dodge is held off so that both hits reach the carapace.
        int dodge = Config.QUASIUM_ARMOR_DODGE_PCT.get();
        Config.QUASIUM_ARMOR_DODGE_PCT.set(0);
        try {
            // The first hit lands with no frames and starts them; the second comes within those
            // frames, so a charge of 4 means only the first hit was soaked.
            wearer.invulnerableTime = 0;
            wearer.hurt(wearer.damageSources().fellOutOfWorld(), 4F);
            wearer.hurt(wearer.damageSources().fellOutOfWorld(), 4F);
            assertEquals(4F, SmokeArmor.charge(wearer));
        } finally {
            Config.QUASIUM_ARMOR_DODGE_PCT.set(dodge);
        }
    }

    /** The brazier waits for a whole quasium plate, the recipe's notes and the catalyst's kaif before it lights. */
    @Test
    void ignitionWaitsForPlateNotesAndKaif() {
        BlockPos plate = Kit.spot();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Kit.place(plate.offset(x, 0, z), ModBlocks.QUASIUM_BLOCK.get());
            }
        }
        BlockPos pos = plate.above();
        Kit.place(pos, RitualRegistry.RITUAL_BRAZIER.get());
        RitualBrazierBlockEntity brazier = (RitualBrazierBlockEntity) Kit.level().getBlockEntity(pos);
        brazier.setCatalyst(new ItemStack(Items.COAL_BLOCK));
        ServerPlayer player = Kit.player(pos.south(2));
        PlayerKaifData.setKaifValue(player, 10);

        // Turning one corner to stone breaks the plate; putting quasium back leaves the notes as
        // the only missing condition.
        Kit.place(plate.offset(-1, 0, -1), net.minecraft.world.level.block.Blocks.STONE);
        assertFalse(RitualStart.ignite(Kit.level(), brazier, player), "started on a broken plate");
        Kit.place(plate.offset(-1, 0, -1), ModBlocks.QUASIUM_BLOCK.get());
        assertFalse(RitualStart.ignite(Kit.level(), brazier, player), "started without notes");
        // Ember 64 ml and ash 16 ml supply the notes for the coal block catalyst, after which kaif
        // is the last gate.
        jar(plate.offset(-3, 0, -3), NoteType.EMBER, 64);
        jar(plate.offset(3, 0, -3), NoteType.ASH, 16);
        assertFalse(RitualStart.ignite(Kit.level(), brazier, player), "started at kaif 10, the coal needs 40");
        PlayerKaifData.setKaifValue(player, 40);
        // At kaif 40 all three conditions hold, so ignition succeeds and a run exists.
        assertTrue(RitualStart.ignite(Kit.level(), brazier, player));
        assertNotNull(brazier.run());
    }

    /** Gear rituals (read through the quasium:gear ingredient) take any boots or any damageable tool, keep the item's wear, and refuse a second infusion. */
    @Test
    void gearRitualsMarkTheSameItem() {
        Kit.host();
        RitualRecipe smokestep = RitualRecipes.get(ResourceLocation.fromNamespaceAndPath("quasium", "smokestep_boots"));
        assertNotNull(smokestep, "smokestep_boots did not load");
        ItemStack worn = new ItemStack(Items.NETHERITE_BOOTS);
        // Damage 37 is set so the check after crafting shows the infused boots keep their wear.
        worn.setDamageValue(37);
        assertTrue(smokestep.takesCatalyst(worn));
        assertTrue(smokestep.takesCatalyst(new ItemStack(ModItems.QUASIUM_BOOTS.get())));
        // A helmet is refused because the smokestep recipe only takes boots.
        assertFalse(smokestep.takesCatalyst(new ItemStack(Items.DIAMOND_HELMET)));
        ItemStack infused = smokestep.craft(worn);
        assertTrue(infused.is(Items.NETHERITE_BOOTS) && infused.has(RitualRegistry.SMOKESTEP.get()));
        assertEquals(37, infused.getDamageValue());
        // Infused boots carry the smokestep component and are refused, so the same item can't be
        // infused twice.
        assertFalse(smokestep.takesCatalyst(infused));

        RitualRecipe temper = RitualRecipes.get(ResourceLocation.fromNamespaceAndPath("quasium", "smoke_temper"));
        assertNotNull(temper, "smoke_temper did not load");
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        int base = pickaxe.getMaxDamage();
        assertFalse(temper.takesCatalyst(new ItemStack(Items.STICK)));
        ItemStack tempered = temper.craft(pickaxe);
        // The tempered tool's maximum damage grows by the configured percentage with integer
        // division, e.g. an iron pickaxe's 250 at 20% becomes 250 + 50 = 300.
        assertEquals(base + base * RitualConfig.SMOKE_TEMPER_DURABILITY_PCT.getAsInt() / 100, tempered.getMaxDamage());
        // As with the boots, the tempered pickaxe is refused a second infusion.
        assertFalse(temper.takesCatalyst(tempered));
    }

    /** The quasium set dodges only as a full set; smoke threads add dodge up to the cap. */
    @Test
    void dodgeRules() {
        ServerPlayer wearer = Kit.player(Kit.spot());
        var damage = Kit.level().damageSources();
        // With no armour worn, even lava can't be dodged.
        assertFalse(QuasiumDodge.dodgeable(wearer, damage.lava()));
        ItemStack[] armor = {new ItemStack(ModItems.QUASIUM_HELMET.get()), new ItemStack(ModItems.QUASIUM_CHESTPLATE.get()),
                new ItemStack(ModItems.QUASIUM_LEGGINGS.get()), new ItemStack(ModItems.QUASIUM_BOOTS.get())};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            wearer.setItemSlot(slots[i], armor[i]);
        }
        // Once all four pieces are on, lava and fall damage both become dodgeable.
        assertTrue(QuasiumDodge.dodgeable(wearer, damage.lava()) && QuasiumDodge.dodgeable(wearer, damage.fall()));

        int base = Config.QUASIUM_ARMOR_DODGE_PCT.get();
        int perPiece = RitualConfig.SMOKE_THREAD_DODGE_PCT.getAsInt();
        int cap = RitualConfig.SMOKE_THREAD_DODGE_CAP_PCT.getAsInt();
        // Without threads the dodge chance is the config base alone.
        assertEquals(base, SmokeArmor.dodgePct(wearer));
        for (ItemStack piece : armor) {
            piece.set(RitualRegistry.SMOKE_THREAD.get(), Unit.INSTANCE);
        }
        // Each of the four threaded pieces adds the per-piece percentage, up to the cap, e.g. base
        // 10, 5 per piece and cap 25 give min(25, 30) = 25.
        assertEquals(Math.min(cap, base + 4 * perPiece), SmokeArmor.dodgePct(wearer));
    }

    /** A carried bottomless flask takes a cast's tobacco away and charges kaif instead. */
    @Test
    void bottomlessFlaskPaysKaifInsteadOfTobacco() {
        ServerPlayer player = Kit.player(Kit.spot());
        player.getInventory().add(new ItemStack(RitualRegistry.BOTTOMLESS_FLASK.get()));
        ResourceLocation frost = ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath");
        // A stub smoke source that always has a hookah bowl and always reports a successful burn,
        // so only the flask can change the cast's cost.
        SmokeSource bowl = new SmokeSource() {
            @Override
            public ItemStack smokeBowl() {
                return new ItemStack(ModItems.HOOKAH_BOWL.get());
            }

            @Override
            public boolean burnForCast(ServerPlayer caster, int units) {
                return true;
            }
        };
        // The result is read from the event after every listener has seen it: the carried flask
        // must zero the tobacco units and set the kaif cost to the configured amount.
        SmokeCastEvent cast = NeoForge.EVENT_BUS.post(new SmokeCastEvent(player, frost, Spells.get(frost), bowl, false, 100, 1));
        assertEquals(0, cast.tobaccoUnits());
        assertEquals(RitualConfig.BOTTOMLESS_FLASK_KAIF_PER_CAST.getAsInt(), cast.kaifCost());
    }
}
