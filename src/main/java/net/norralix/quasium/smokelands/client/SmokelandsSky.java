/*
 * Sky and fog effects for the Smokelands. It disables clouds and the normal sky, reports fog at
 * every column, and brightens or dims the fog colour with the draft cycle pulse.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.smokelands.DraftCycle;

final class SmokelandsSky extends DimensionSpecialEffects {
/**
 * The super arguments set a NaN cloud level, no ground-level sky flag, no sky type, and no forced
 * bright lightmap or constant ambient light.
 */
private static final float PULSE = 0.35F; SmokelandsSky() { super(Float.NaN, false, SkyType.NONE, false, false); }
/**
 * Fog is returned unchanged while no level is loaded. Otherwise the scale is 0.65 + 0.7 × pulse;
 * for example, a pulse of 0.5 gives a factor of 1.0 and leaves the colour as it is.
 */
@Override public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) { var minecraft = Minecraft.getInstance(); if (minecraft.level == null) return fogColor; float pulse = DraftCycle.pulse(minecraft.level, minecraft.getTimer().getGameTimeDeltaPartialTick(false)); return fogColor.scale(0.6500000059604645 + 0.7F * pulse); } @Override public boolean isFoggyAt(int x, int y) { return true; }
}
