/*
 * Drives two mixin handlers by calling them through reflection, each with the
 * CallbackInfoReturnable an injection would hand it, and then reads whether the callback was
 * cancelled and what value it was given. The farmer handler is called on an empty anonymous
 * subclass of its mixin. The seated-smoker handler needs a receiver that is really a player, so
 * mergedSeatedSmoker rewrites the mixin's class bytes and loads them once into a child loader,
 * where every UTF8 constant naming LivingEntity now names ServerPlayer and the abstract flag is
 * cleared. wantsToStopRiding then allocates that class without a constructor, copies the live
 * player's instance fields into it and runs the handler, returning null when the callback stays
 * uncancelled.
 */
package net.norralix.quasium.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.item.ModItems;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No mixin runtime runs on the stand-in: each test calls the mixin's handler with the callback
 * object the injection would pass, on an object of the target class.
 */
class MixinJobsTest {

    /** Job 95: villager farmers' validPos turns down the mod's crops and leaves vanilla crops to vanilla. */
    @Test
    void farmersLeaveModCropsAlone() throws ReflectiveOperationException {
        // Both crops stand on farmland, so the two handler calls differ only in which crop block
        // sits at the position.
        BlockPos pos = Kit.spot();
        Kit.place(pos.below(), Blocks.FARMLAND);
        Kit.place(pos.below().east(), Blocks.FARMLAND);
        Kit.place(pos, ModBlocks.DIKAR_CROP.get());
        Kit.place(pos.east(), Blocks.WHEAT);
        // The handler is an instance method, so this empty anonymous subclass only supplies a
        // receiver for the reflective call.
        FarmerLeavesModCropsMixin farmer = new FarmerLeavesModCropsMixin() {
        };
        // The method is looked up by exact name and parameter types, so renaming the handler or
        // changing its signature makes this throw NoSuchMethodException.
        Method handler = FarmerLeavesModCropsMixin.class.getDeclaredMethod("quasium$leaveModCrops",
                BlockPos.class, ServerLevel.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // Confirms the mod crop really stands here, so a refusal below comes from the crop check
        // and not from an empty spot.
        assertTrue(Kit.level().getBlockState(pos).is(ModBlocks.DIKAR_CROP.get()));

        // The second constructor argument makes the callback cancellable, which the handler needs
        // before it can force a false result.
        CallbackInfoReturnable<Boolean> tobacco = new CallbackInfoReturnable<>("validPos", true);
        handler.invoke(farmer, pos, Kit.level(), tobacco);
        assertTrue(tobacco.isCancelled());
        assertFalse(tobacco.getReturnValue(), "a tobacco crop is not a farmer's target");

        CallbackInfoReturnable<Boolean> wheat = new CallbackInfoReturnable<>("validPos", true);
        handler.invoke(farmer, pos.east(), Kit.level(), wheat);
        // Only cancellation is checked for wheat: an uncancelled callback means the vanilla
        // validPos body runs and decides.
        assertFalse(wheat.isCancelled(), "wheat is left to the vanilla check");
    }

    /** Job 96: a seated smoker with the pipe stands up only by jumping; without the pipe vanilla decides. */
    @Test
    void seatedSmokerStandsUpOnlyByJumping() throws Exception {
        BlockPos cushion = Kit.spot();
        Kit.place(cushion, LoungeBlocks.LOUNGE_CUSHION.get());
        ServerPlayer player = Kit.player(cushion.north());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Before the player sits, the handler leaves the callback alone, so the helper returns
        // null.
        assertEquals(null, wantsToStopRiding(player, false), "standing, the pipe changes nothing");
        Kit.use(player, cushion, ItemStack.EMPTY);
        assertTrue(SeatEntity.isSeated(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Vanilla Player.wantsToStopRiding answers with the sneak state, so sneaking sets up
        // exactly the case the handler has to override.
        player.setShiftKeyDown(true);

        assertEquals(Boolean.FALSE, wantsToStopRiding(player, false), "sneaking with the pipe keeps the smoker seated");
        // Same sneaking, pipe-holding state, but with jumping set, the handler forces true.
        assertEquals(Boolean.TRUE, wantsToStopRiding(player, true), "a jump stands the smoker up");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(null, wantsToStopRiding(player, false), "without the pipe the vanilla check decides");
    }

    /**
     * Runs SeatedSmokerMixin's handler at the head of Player.wantsToStopRiding for a copy of the player:
     * the mixin class is loaded as a subclass of ServerPlayer (as it is merged into Player), and the copy
     * carries the player's state. Returns the value the handler forces, or null when it lets vanilla run.
     */
    static Boolean wantsToStopRiding(ServerPlayer player, boolean jumping) throws Exception {
        Class<?> merged = mergedSeatedSmoker();
        // allocateInstance builds the object without running any constructor, so none of the
        // Player or ServerPlayer setup happens for the copy.
        ServerPlayer copy = (ServerPlayer) unsafe().allocateInstance(merged);
        // Walks from ServerPlayer up to Object, copying each non-static field by reference, so the
        // copy shares the player's vehicle, inventory and flags; fields declared only on the
        // merged class keep their defaults.
        for (Class<?> type = ServerPlayer.class; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(player));
                }
            }
        }
        // Set after the field copy so it overrides the jumping value taken from the player.
        copy.setJumping(jumping);
        Method handler = merged.getDeclaredMethod("quasium$standUpByJump", CallbackInfoReturnable.class);
        handler.setAccessible(true);
        CallbackInfoReturnable<Boolean> stop = new CallbackInfoReturnable<>("wantsToStopRiding", true);
        handler.invoke(copy, stop);
        return stop.isCancelled() ? stop.getReturnValue() : null;
    }

    /**
     * Cache for the loaded class, written only inside the synchronized method below so the class
     * is defined once.
     */
    private static Class<?> merged;

    /** SeatedSmokerMixin with its superclass set to ServerPlayer and no longer abstract, in a loader of its own. */
    static synchronized Class<?> mergedSeatedSmoker() throws IOException, ClassNotFoundException {
        if (merged != null) {
            return merged;
        }
        byte[] original;
        // Reads the mixin's own class-file bytes from the classpath resource beside it.
        try (InputStream in = SeatedSmokerMixin.class.getResourceAsStream("SeatedSmokerMixin.class")) {
            original = in.readAllBytes();
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(original));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the class-file header unchanged: the four-byte magic, then the minor and major
        // version.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // constant_pool_count is one more than the number of slots, and slots start at 1, which is
        // why the loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            // Each constant pool entry begins with a tag byte that fixes how many bytes follow.
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // For a Utf8 entry, readUTF and writeUTF use the same two-byte length and modified
                // UTF-8 layout, so the only change is LivingEntity's internal name becoming
                // ServerPlayer's, which retargets every reference through that constant, the
                // superclass included.
                case 1 -> {
                    String text = in.readUTF();
                    out.writeUTF(text.equals("net/minecraft/world/entity/LivingEntity") ? "net/minecraft/server/level/ServerPlayer" : text);
                }
                // Tags with a four-byte body: Integer, Float, the three member references,
                // NameAndType, Dynamic and InvokeDynamic.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and Double each take two pool slots, so the index skips the unused one.
                case 5, 6 -> {
                    out.writeLong(in.readLong());
                    i++;
                }
                // Tags with a single two-byte index: Class, String, MethodType, Module and
                // Package.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // MethodHandle holds a one-byte reference kind followed by a two-byte index.
                case 15 -> {
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                }
                // An unknown tag has no known length, so copying cannot go on safely past it.
                default -> throw new IOException("constant tag " + tag);
            }
        }
        // access_flags follows the pool; clearing ACC_ABSTRACT, which has the same bit as
        // Modifier.ABSTRACT, lets allocateInstance create the class.
        out.writeShort(in.readUnsignedShort() & ~Modifier.ABSTRACT);
        out.write(in.readAllBytes());
        byte[] patched = bytes.toByteArray();
        // The initializer defines the patched class in this child loader, so forName finds it
        // there, while the parent still resolves ServerPlayer to the same class the test uses.
        ClassLoader loader = new ClassLoader(MixinJobsTest.class.getClassLoader()) {
            {
                defineClass(SeatedSmokerMixin.class.getName(), patched, 0, patched.length);
            }
        };
        merged = Class.forName(SeatedSmokerMixin.class.getName(), true, loader);
        // Proves the rename actually made the loaded class a ServerPlayer subclass.
        assertTrue(ServerPlayer.class.isAssignableFrom(merged));
        return merged;
    }

    /**
     * Reads the Unsafe singleton from its private static field theUnsafe.
     */
    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }
}
