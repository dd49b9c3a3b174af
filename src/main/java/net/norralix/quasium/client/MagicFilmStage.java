package net.norralix.quasium.client;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.norralix.quasium.magic.SpellCaster;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;

/**
 * Сцены для съёмки: пустошь вокруг стойки, мишени и бросок заклинаний.
 *
 * <p>Заклинания во всех сценах бросает «друг» ({@link Rival}).
 */
final class MagicFilmStage {

    // точка, вокруг которой строится пустошь для съёмок
    static final BlockPos STAND = new BlockPos(0, -60, 0);

    // сдвиг точек сцены вбок от стойки
    static final double SHIFT_X = 1.4;

    // поворот игрока на стойке
    static final float FACING = 180f;

    // радиус вычистки пустоши вокруг стойки
    private static final int CLEAR_RADIUS = 14;

    // мощность, с которой бросаются все заклинания
    private static final float POWER = 1.2f;

    // на сколько подставка «друга» стоит позади него
    private static final double STAND_BEHIND = 0.6;

    // профиль «друга», который бросает заклинания
    private static final GameProfile CASTER = new GameProfile(
            UUID.fromString("6f1b1a6e-1d2c-4a3b-9c55-2f7e1a0b9c11"), "Друг");

    // «друг» живёт между сценами, пока мир тот же
    private static Rival rival;

    private MagicFilmStage() {
    }

    // бьёт игроков, только если на сервере включён PvP
    private static final class Rival extends FakePlayer {

        private Rival(ServerLevel level, GameProfile profile) {
            super(level, profile);
        }

        @Override
        public boolean canHarmPlayer(Player target) {
            // Harm is allowed only while reset() has left PvP on, which happens only in pov
            // scenes.
            return serverLevel().getServer().isPvpAllowed();
        }
    }

    /**
     * Точка сцены относительно центра стойки, сдвинутая вбок на {@link #SHIFT_X}.
     */
    static Vec3 spot(double x, double y, double depth) {
        // The +0.5 centres the point on the stand block. Callers pass a negative depth to place
        // things toward −Z, the side a yaw of FACING = 180 looks at. For example, spot(0, 0, −6)
        // gives (1.9, −60, −5.5).
        return new Vec3(STAND.getX() + 0.5 + SHIFT_X + x, STAND.getY() + y, STAND.getZ() + 0.5 + depth);
    }

    // ----- сцена -----

    /**
     * Вычищает пустошь, восстанавливает игрока и ставит его на стойку.
     * {@code pov} — выживание без полёта и с PvP, иначе творческий режим.
     */
    static void reset(ServerPlayer player, boolean pov) {
        ServerLevel level = player.serverLevel();
        // Day time 6000 is noon.
        level.setDayTime(6000);
        level.setWeatherParameters(12000, 0, false, false); // ясная погода
        // This is a server-wide switch. Rival.canHarmPlayer reads it, so the "friend" can hurt the
        // player only in pov scenes.
        level.getServer().setPvpAllowed(pov);
        // убираем всех, кроме игроков
        AABB nearby = new AABB(STAND).inflate(24);
        level.getEntitiesOfClass(Entity.class, nearby, e -> !(e instanceof Player))
                .forEach(Entity::discard);
        for (BlockPos pos : BlockPos.betweenClosed(
                STAND.offset(-CLEAR_RADIUS, -3, -CLEAR_RADIUS),
                STAND.offset(CLEAR_RADIUS, 8, CLEAR_RADIUS))) {
            // This is the number of blocks below the stand. From y −63 up to −52 this gives dirt
            // at −63 and −62, grass at −61, and air from the stand's own level upward, so the
            // player lands on grass.
            int dist = STAND.getY() - pos.getY();
            BlockState state = dist == 1 ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : dist > 1 ? Blocks.DIRT.defaultBlockState()
                    : Blocks.AIR.defaultBlockState();
            // UPDATE_CLIENTS sends each change to the client without neighbour updates, so
            // rebuilding about 7,000 blocks does not set off block reactions.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
        // сбрасываем состояние игрока после прошлой сцены
        player.removeAllEffects();
        player.clearFire();
        player.setTicksFrozen(0);
        player.setAirSupply(player.getMaxAirSupply());
        player.setHealth(player.getMaxHealth());
        player.setAbsorptionAmount(0);
        player.getFoodData().setFoodLevel(20);
        player.getAbilities().mayfly = !pov;
        player.getAbilities().flying = false;
        // Ability flag changes reach the client only after onUpdateAbilities.
        player.onUpdateAbilities();
        player.setGameMode(pov ? GameType.SURVIVAL : GameType.CREATIVE);
        // This also moves the client, facing FACING with level pitch.
        player.connection.teleport(STAND.getX() + 0.5, STAND.getY(), STAND.getZ() + 0.5, FACING, 0);
    }

    /**
     * Ставит мишень в точку и замедляет её на 20 секунд.
     */
    static <T extends Mob> T mob(ServerPlayer player, EntityType<T> type, Vec3 pos) {
        ServerLevel level = player.serverLevel();
        // create() can return null, so the scene fails loudly instead of silently missing a
        // target.
        T mob = type.create(level);
        if (mob == null) {
            throw new IllegalStateException("no mob " + type);
        }
        mob.moveTo(pos.x, pos.y, pos.z, 0, 0);
        mob.setPersistenceRequired(); // чтобы мишень не исчезла посреди сцены
        // This lasts 400 ticks, which is 20 s. Amplifier 5 is Slowness VI. Ambient and visible are
        // both false, so no particles show in the frame.
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 5, false, false));
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Ставит кадавров в ряд на глубине {@code depth}, колонки через полтора блока.
     */
    static void husks(ServerPlayer player, double depth, int... files) {
        for (int f : files) {
            // Columns −1, 0 and 1 land at x offsets of −1.5, 0 and 1.5.
            mob(player, EntityType.HUSK, spot(f * 1.5, 0, -depth));
        }
    }

    /** Приручённый игроком волк с тридцатью процентами здоровья. */
    static Wolf hurtWolf(ServerPlayer player, Vec3 pos) {
        Wolf wolf = mob(player, EntityType.WOLF, pos);
        wolf.tame(player);
        // Taming comes first so that the 30% is taken from the max health the wolf has after
        // taming.
        wolf.setHealth(wolf.getMaxHealth() * 0.3f);
        return wolf;
    }

    /** Железные шлем и нагрудник. */
    static void armor(LivingEntity target) {
        target.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        target.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
    }

    /**
     * Квадрат воды радиусом {@code radius} под точкой.
     */
    static void water(ServerPlayer player, Vec3 center, int radius) {
        // The water replaces the ground layer one block under the point. A radius of 1 gives a 3×3
        // square of 9 blocks.
        BlockPos feet = BlockPos.containing(center).below();
        for (BlockPos pos : BlockPos.betweenClosed(
                feet.offset(-radius, 0, -radius), feet.offset(radius, 0, radius))) {
            player.serverLevel().setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Решётка из разной руды под землёй перед стойкой.
     */
    static void ores(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        List<Block> table = List.of(Blocks.DIAMOND_ORE, Blocks.IRON_ORE, Blocks.GOLD_ORE,
                Blocks.COAL_ORE, Blocks.EMERALD_ORE);
        int i = 0;
        // This makes 5 columns (x −4…4, step 2) by 3 rows (depth 8, 6, 4), giving 15 blocks at y
        // −62 inside the dirt. The ore index runs on across columns, so every ore appears 3 times.
        for (int x = -4; x <= 4; x += 2) {
            for (int depth = 8; depth >= 3; depth -= 2) {
                level.setBlock(BlockPos.containing(spot(x, -2, -depth)),
                        table.get(i++ % table.size()).defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Грядка молодой пшеницы и два саженца по бокам.
     */
    static void crops(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        for (int x = -2; x <= 2; x++) {
            for (int depth = 3; depth <= 5; depth++) {
                BlockPos at = BlockPos.containing(spot(x, 0, -depth));
                // Farmland goes under each crop. The bed is 5×3, which makes 15 wheat blocks at
                // age 0.
                level.setBlock(at.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(at, ((CropBlock) Blocks.WHEAT).getStateForAge(0), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(BlockPos.containing(spot(-3, 0, -4)),
                Blocks.OAK_SAPLING.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(BlockPos.containing(spot(3, 0, -4)),
                Blocks.BIRCH_SAPLING.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    // ----- бросок -----

    /**
     * Поворачивает заклинателя и бросает страницу как заклинание. Звуки броска
     * и, для аккорда из нескольких нот, тоны каждой ноты уходят в {@code sound}.
     */
    static void cast(ServerPlayer caster, SpellPage page, float yaw, float pitch, Consumer<String> sound) {
        caster.setYRot(yaw);
        caster.setYHeadRot(yaw);
        caster.setXRot(pitch);
        // An empty Optional means the page does not compile. Then nothing is cast and no sound is
        // sent.
        PageCompiler.compile(page, 0, null).ifPresent(spell -> {
            SpellCaster.cast(caster, spell.id(), spell.spell(),
                    PageCasting.power(spell, POWER), null);
            // A page with an empty form sounds like "seal", which is the cone exhale.
            sound.accept(exhaleSound(page.form().isEmpty() ? "seal" : page.form()));
            // A single note adds no tones. Each note of a chord adds its own tone, with a "+"
            // prefix.
            if (spell.notes().size() > 1) {
                spell.notes().forEach(note -> sound.accept("+accord_tone_" + note.id()));
            }
        });
    }

    // поворот на цель, смещённую вбок на x и удалённую на depth
    static float aimYaw(double x, double depth) {
        // For example, aimYaw(1.4, 6) = 180 + atan2(1.4, 6) ≈ 193.1°, which turns the caster
        // toward a target 1.4 to the side and 6 deep.
        return FACING + (float) Math.toDegrees(Math.atan2(x, depth));
    }

    // ----- «друг» -----

    /**
     * «Друг» в точке {@code at}, в режиме выживания.
     */
    static FakePlayer caster(ServerPlayer player, Vec3 at) {
        // The "friend" is rebuilt only when the player is in another level. Otherwise the same
        // FakePlayer is reused between scenes.
        if (rival == null || rival.serverLevel() != player.serverLevel()) {
            rival = new Rival(player.serverLevel(), CASTER);
        }
        FakePlayer friend = rival;
        friend.moveTo(at.x, at.y, at.z, 0, 0);
        friend.setGameMode(GameType.SURVIVAL);
        return friend;
    }

    /**
     * «Друг» и позади него маркер-подставка с тыквой, кожаной бронёй и тетрадой.
     */
    static void friend(ServerPlayer player, Vec3 at) {
        ServerLevel level = player.serverLevel();
        caster(player, at);
        ArmorStand stand = EntityType.ARMOR_STAND.create(level);
        if (stand != null) {
            CompoundTag tag = new CompoundTag();
            // A marker stand has no hitbox, so spells and mobs pass through it.
            tag.putBoolean("Marker", true);
            stand.readAdditionalSaveData(tag);
            stand.moveTo(at.x, at.y, at.z - STAND_BEHIND, 0, 0);
            stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
            stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            stand.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
            stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(PageRegistry.SPELL_TETRAD.get()));
            level.addFreshEntity(stand);
        }
    }

    // угол тангажа, при котором взгляд из eyes направлен в target
    static float pitchAt(Vec3 eyes, Vec3 target) {
        Vec3 to = target.subtract(eyes);
        // A negative pitch looks up. A target 1 block up and 1 block away gives −45°.
        return (float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z)));
    }

    private static String exhaleSound(String form) {
        // Any form not listed uses the cloud exhale.
        return switch (form) {
            case "bolt", "beam" -> "cast_exhale_beam";
            case "cone", "seal" -> "cast_exhale_cone";
            case "ring" -> "ring_release";
            case "spirit" -> "hookah_spirit_squeak";
            default -> "cast_exhale_cloud";
        };
    }
}
