// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerSpawnPhantomsEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private int phantomsToSpawn;
    private Result result;

    public int getPhantomsToSpawn() {
        return phantomsToSpawn;
    }

    public void setPhantomsToSpawn(int phantomsToSpawn) {
        this.phantomsToSpawn = phantomsToSpawn;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
    public PlayerSpawnPhantomsEvent(net.minecraft.world.entity.player.Player player, int phantomsToSpawn) {
        super(player);
        this.phantomsToSpawn = phantomsToSpawn;
        this.result = Result.DEFAULT;
    }

    public enum Result {
        ALLOW,
        DEFAULT,
        DENY
    }
}
