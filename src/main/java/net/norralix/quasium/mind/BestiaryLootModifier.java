/*
 * A global loot modifier that adds a mob's essence stacks to its existing drops when the player
 * who last damaged it has scanned that mob's note profile. doApply returns the loot unchanged at
 * each gate: the victim is not a Mob, there is no server player, the table is not the mob's own,
 * the type has no profile, or the player has not scanned it. Only when every gate passes does it
 * add the stacks and fire the bestiary advancement trigger.
 */
package net.norralix.quasium.mind;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;

/**
 * Folds the bestiary's Essence into a mob's drops - and only when the player who killed it has
 * scanned that mob.
 *
 * <p>No replacement table: the mob's own drops stay, the essence is simply added.
 */
public class BestiaryLootModifier extends LootModifier {

    /**
     * The codec carries only the base loot conditions, because the modifier has no fields of its
     * own to configure.
     */
    public static final MapCodec<BestiaryLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).apply(inst, BestiaryLootModifier::new));

    public BestiaryLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        // Either parameter can be missing from a loot context, so getParamOrNull combined with
        // instanceof treats a null value as a miss.
        if (!(context.getParamOrNull(LootContextParams.THIS_ENTITY) instanceof Mob victim)) return generatedLoot;
        if (!(context.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER) instanceof ServerPlayer player)) {
            return generatedLoot;
        }

        // Only the mob's own loot table counts, not any other table rolled for it.
        ResourceLocation table = victim.getLootTable().location();
        // Without this equality check, essence would also be added whenever another table is
        // rolled with this mob as THIS_ENTITY.
        if (!table.equals(context.getQueriedLootTableId())) return generatedLoot;

        Map.Entry<ResourceLocation, NoteProfile> note = NoteProfiles.forEntity(victim.getType());
        if (note == null) return generatedLoot;
        // The scan record is looked up by the profile's key as a string, not by the entity type's
        // id.
        if (!PlayerMagicData.isScanned(player, note.getKey().toString())) return generatedLoot;

        // The essence stacks are appended after the mob's own drops, which stay in the list.
        generatedLoot.addAll(note.getValue().essenceStacks());

        SmokecraftTrigger.fire(player, "bestiary_drop");
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends LootModifier> codec() {
        return CODEC;
    }
}
