/*
 * Supplies the client-side look of the smoke fluid: its still and flowing textures, plus a fixed
 * gray-violet fog colour and a very short fog distance while the camera is inside it.
 */
package net.norralix.quasium.smokelands.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

final class SmokeFluidClient implements IClientFluidTypeExtensions {
/**
 * modifyFogColor returns a fresh copy on every call, so a caller that mutates the result cannot
 * change the shared FOG constant. modifyFogRender ignores the distances it is passed and sets fog
 * from -1 to 5 blocks, so anything beyond about five blocks is hidden while submerged.
 */
private static final ResourceLocation STILL = ResourceLocation.fromNamespaceAndPath("quasium", "block/smoke_still"); private static final ResourceLocation FLOWING = ResourceLocation.fromNamespaceAndPath("quasium", "block/smoke_flowing"); private static final Vector3f FOG = new Vector3f(0.36F, 0.33F, 0.38F); private static final float FOG_END = 5.0F; public ResourceLocation getStillTexture() { return STILL; } public ResourceLocation getFlowingTexture() { return FLOWING; } public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) { return new Vector3f(FOG); } public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick, float nearDistance, float farDistance, FogShape shape) { RenderSystem.setShaderFogStart(-1.0F); RenderSystem.setShaderFogEnd(FOG_END); }
}
