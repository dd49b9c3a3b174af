// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = register("allay.ambient.without.item");
    public static final SoundEvent ALLAY_AMBIENT_WITH_ITEM = register("allay.ambient.with.item");
    public static final SoundEvent ALLAY_DEATH = register("allay.death");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst.block.chime");
    public static final SoundEvent AMETHYST_CLUSTER_FALL = register("amethyst.cluster.fall");
    public static final SoundEvent AMETHYST_CLUSTER_HIT = register("amethyst.cluster.hit");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst.cluster.place");
    public static final SoundEvent AMETHYST_CLUSTER_STEP = register("amethyst.cluster.step");
    public static final SoundEvent ANVIL_LAND = register("anvil.land");
    public static final SoundEvent ANVIL_USE = register("anvil.use");
    public static final SoundEvent BAT_AMBIENT = register("bat.ambient");
    public static final SoundEvent BAT_HURT = register("bat.hurt");
    public static final SoundEvent BEE_LOOP = register("bee.loop");
    public static final SoundEvent BELL_RESONATE = register("bell.resonate");
    public static final SoundEvent BLAZE_BURN = register("blaze.burn");
    public static final SoundEvent BLAZE_DEATH = register("blaze.death");
    public static final SoundEvent BLAZE_HURT = register("blaze.hurt");
    public static final SoundEvent BOOK_PAGE_TURN = register("book.page.turn");
    public static final SoundEvent BOTTLE_EMPTY = register("bottle.empty");
    public static final SoundEvent BOTTLE_FILL = register("bottle.fill");
    public static final SoundEvent BREEZE_HURT = register("breeze.hurt");
    public static final SoundEvent BREEZE_INHALE = register("breeze.inhale");
    public static final SoundEvent BREEZE_WHIRL = register("breeze.whirl");
    public static final SoundEvent BREWING_STAND_BREW = register("brewing.stand.brew");
    public static final SoundEvent BUCKET_EMPTY = register("bucket.empty");
    public static final SoundEvent BUCKET_FILL = register("bucket.fill");
    public static final SoundEvent CANDLE_EXTINGUISH = register("candle.extinguish");
    public static final SoundEvent CHEST_CLOSE = register("chest.close");
    public static final SoundEvent CHEST_OPEN = register("chest.open");
    public static final SoundEvent CHICKEN_AMBIENT = register("chicken.ambient");
    public static final SoundEvent CHICKEN_HURT = register("chicken.hurt");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("chorus.fruit.teleport");
    public static final SoundEvent COMPOSTER_FILL = register("composter.fill");
    public static final SoundEvent COW_AMBIENT = register("cow.ambient");
    public static final SoundEvent COW_DEATH = register("cow.death");
    public static final SoundEvent COW_HURT = register("cow.hurt");
    public static final SoundEvent CREEPER_DEATH = register("creeper.death");
    public static final SoundEvent CREEPER_HURT = register("creeper.hurt");
    public static final SoundEvent CROP_PLANTED = register("crop.planted");
    public static final SoundEvent DECORATED_POT_HIT = register("decorated.pot.hit");
    public static final SoundEvent DECORATED_POT_INSERT = register("decorated.pot.insert");
    public static final SoundEvent DECORATED_POT_SHATTER = register("decorated.pot.shatter");
    public static final SoundEvent DISPENSER_FAIL = register("dispenser.fail");
    public static final SoundEvent ENDERMAN_AMBIENT = register("enderman.ambient");
    public static final SoundEvent ENDERMAN_HURT = register("enderman.hurt");
    public static final SoundEvent ENDERMAN_STARE = register("enderman.stare");
    public static final SoundEvent ENDER_DRAGON_AMBIENT = register("ender.dragon.ambient");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender.dragon.hurt");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge.use");
    public static final SoundEvent FIRE_AMBIENT = register("fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire.extinguish");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = register("fishing.bobber.retrieve");
    public static final SoundEvent FISHING_BOBBER_SPLASH = register("fishing.bobber.splash");
    public static final SoundEvent FISHING_BOBBER_THROW = register("fishing.bobber.throw");
    public static final SoundEvent FLINTANDSTEEL_USE = register("flintandsteel.use");
    public static final SoundEvent FOX_AMBIENT = register("fox.ambient");
    public static final SoundEvent FOX_HURT = register("fox.hurt");
    public static final SoundEvent FOX_SNIFF = register("fox.sniff");
    public static final SoundEvent GENERIC_BIG_FALL = register("generic.big.fall");
    public static final SoundEvent GENERIC_DRINK = register("generic.drink");
    public static final SoundEvent GENERIC_EAT = register("generic.eat");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = register("generic.extinguish.fire");
    public static final SoundEvent GENERIC_SMALL_FALL = register("generic.small.fall");
    public static final SoundEvent GENERIC_SPLASH = register("generic.splash");
    public static final SoundEvent GHAST_AMBIENT = register("ghast.ambient");
    public static final SoundEvent GHAST_HURT = register("ghast.hurt");
    public static final SoundEvent HOGLIN_AMBIENT = register("hoglin.ambient");
    public static final SoundEvent HOGLIN_HURT = register("hoglin.hurt");
    public static final SoundEvent HONEY_DRINK = register("honey.drink");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("iron.trapdoor.close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("iron.trapdoor.open");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("item.frame.add.item");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item.frame.remove.item");
    public static final SoundEvent ITEM_PICKUP = register("item.pickup");
    public static final SoundEvent LAVA_AMBIENT = register("lava.ambient");
    public static final SoundEvent LAVA_POP = register("lava.pop");
    public static final SoundEvent PHANTOM_AMBIENT = register("phantom.ambient");
    public static final SoundEvent PHANTOM_DEATH = register("phantom.death");
    public static final SoundEvent PIG_AMBIENT = register("pig.ambient");
    public static final SoundEvent PIG_DEATH = register("pig.death");
    public static final SoundEvent PIG_HURT = register("pig.hurt");
    public static final SoundEvent PILLAGER_AMBIENT = register("pillager.ambient");
    public static final SoundEvent PILLAGER_HURT = register("pillager.hurt");
    public static final SoundEvent PLAYER_BURP = register("player.burp");
    public static final SoundEvent PLAYER_HURT = register("player.hurt");
    public static final SoundEvent PORTAL_AMBIENT = register("portal.ambient");
    public static final SoundEvent PORTAL_TRIGGER = register("portal.trigger");
    public static final SoundEvent RAVAGER_HURT = register("ravager.hurt");
    public static final SoundEvent RAVAGER_ROAR = register("ravager.roar");
    public static final SoundEvent SAND_BREAK = register("sand.break");
    public static final SoundEvent SHEEP_AMBIENT = register("sheep.ambient");
    public static final SoundEvent SHEEP_HURT = register("sheep.hurt");
    public static final SoundEvent SHEEP_SHEAR = register("sheep.shear");
    public static final SoundEvent SKELETON_AMBIENT = register("skeleton.ambient");
    public static final SoundEvent SKELETON_STEP = register("skeleton.step");
    public static final SoundEvent SPIDER_AMBIENT = register("spider.ambient");
    public static final SoundEvent SPIDER_STEP = register("spider.step");
    public static final SoundEvent SPLASH_POTION_BREAK = register("splash.potion.break");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("sweet.berry.bush.pick.berries");
    public static final SoundEvent VILLAGER_AMBIENT = register("villager.ambient");
    public static final SoundEvent VILLAGER_HURT = register("villager.hurt");
    public static final SoundEvent VILLAGER_NO = register("villager.no");
    public static final SoundEvent WARDEN_AMBIENT = register("warden.ambient");
    public static final SoundEvent WARDEN_HURT = register("warden.hurt");
    public static final SoundEvent WATER_AMBIENT = register("water.ambient");
    public static final SoundEvent WITHER_AMBIENT = register("wither.ambient");
    public static final SoundEvent WITHER_HURT = register("wither.hurt");
    public static final SoundEvent WOLF_HOWL = register("wolf.howl");
    public static final SoundEvent WOLF_HURT = register("wolf.hurt");
    public static final SoundEvent ZOMBIE_AMBIENT = register("zombie.ambient");
    public static final SoundEvent ZOMBIE_HURT = register("zombie.hurt");
    public static final SoundEvent ZOMBIE_STEP = register("zombie.step");

    public static final Holder<SoundEvent> AMBIENT_CAVE = registerHolder("ambient.cave");
    public static final Holder<SoundEvent> ARMOR_EQUIP_DIAMOND = registerHolder("armor.equip.diamond");
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = registerHolder("armor.equip.generic");
    public static final Holder<SoundEvent> BREEZE_WIND_CHARGE_BURST = registerHolder("breeze.wind.charge.burst");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = registerHolder("generic.explode");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = registerHolder("note.block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_FLUTE = registerHolder("note.block.flute");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = registerHolder("ui.button.click");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = registerHolder("wind.charge.burst");

    private SoundEvents() {
    }

    /**
     * Ids are the dotted names under the minecraft namespace, which for many fields differ from
     * Minecraft's own (chest.open here, block.chest.open there), and nothing is put in the
     * sound-event registry.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * A direct holder has no registry key, unlike Minecraft's holders for these fields, which are
     * registry references.
     */
    private static Holder<SoundEvent> registerHolder(String name) {
        return Holder.direct(register(name));
    }
}
