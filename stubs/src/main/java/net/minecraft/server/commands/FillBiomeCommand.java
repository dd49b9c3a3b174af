// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

/** /fillbiome: sets the biome of every 4x4x4 biome cell the box touches. */
public class FillBiomeCommand {
    /** Fills the box between the two corners; gives the number of biome cells set. */
    public static Either<Integer, CommandSyntaxException> fill(ServerLevel level, BlockPos from, BlockPos to, Holder<Biome> biome) {
        int minX = QuartPos.fromBlock(Math.min(from.getX(), to.getX()));
        int minY = QuartPos.fromBlock(Math.min(from.getY(), to.getY()));
        int minZ = QuartPos.fromBlock(Math.min(from.getZ(), to.getZ()));
        int maxX = QuartPos.fromBlock(Math.max(from.getX(), to.getX()));
        int maxY = QuartPos.fromBlock(Math.max(from.getY(), to.getY()));
        int maxZ = QuartPos.fromBlock(Math.max(from.getZ(), to.getZ()));
        int count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    level.setBiomeCell(x, y, z, biome);
                    count++;
                }
            }
        }
        return Either.left(count);
    }
}
