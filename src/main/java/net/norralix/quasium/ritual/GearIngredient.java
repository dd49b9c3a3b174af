/*
 * Defines a custom ingredient that matches stacks by a gear category chosen from Fits, either
 * boots or damageable items. The map codec stores the category under "fits" by its serialized
 * name, while the stream codec sends its ordinal. test rejects empty stacks and then applies the
 * category's predicate. getItems reuses test over one default stack per registered item.
 */
package net.norralix.quasium.ritual;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

public record GearIngredient(Fits fits) implements ICustomIngredient
{
	public static final MapCodec<GearIngredient> CODEC = Fits.CODEC.fieldOf("fits").xmap(GearIngredient::new, GearIngredient::fits);

	/**
	 * Network ids are enum ordinals, so reordering or inserting Fits constants changes what each
	 * id decodes to on the other side.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GearIngredient> STREAM_CODEC = ByteBufCodecs.idMapper(i -> Fits.values()[i], Fits::ordinal).map(GearIngredient::new, GearIngredient::fits).cast();

	/**
	 * Checks the foot armor tag first, then the stack's own equipment slot, and only if that is
	 * null asks Equipable; no slot counts as not boots.
	 */
	public static boolean isBoots(ItemStack stack)
	{
		if(stack.is(ItemTags.FOOT_ARMOR)) return true;
		EquipmentSlot slot = stack.getEquipmentSlot();
		if(slot == null)
		{
			Equipable equipable = Equipable.get(stack);
			slot = equipable == null ? null : equipable.getEquipmentSlot();
		}
		return slot == EquipmentSlot.FEET;
	}

	public enum Fits implements StringRepresentable
	{
		BOOTS("boots", GearIngredient::isBoots),
		DAMAGEABLE("damageable", ItemStack::isDamageableItem);

		/**
		 * Serialized names are the strings given to each constant, so "boots" and "damageable" are
		 * the values accepted in data.
		 */
		public static final Codec<Fits> CODEC = StringRepresentable.fromEnum(Fits::values);

		private final String name;
		private final Predicate<ItemStack> test;

		Fits(String name, Predicate<ItemStack> test)
		{
			this.name = name;
			this.test = test;
		}

		@Override
		public String getSerializedName()
		{
			return this.name;
		}
	}

	@Override
	public boolean test(ItemStack stack)
	{
		// Empty stacks never match, whatever the category predicate would say.
		return !stack.isEmpty() && this.fits.test.test(stack);
	}

	@Override
	public Stream<ItemStack> getItems()
	{
		// Each item is tested as a fresh default stack, so the list reflects default components
		// rather than any modified stack.
		return BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(this::test);
	}

	@Override
	public boolean isSimple()
	{
		return false;
	}

	@Override
	public IngredientType<?> getType()
	{
		return RitualRegistry.GEAR.get();
	}
}
