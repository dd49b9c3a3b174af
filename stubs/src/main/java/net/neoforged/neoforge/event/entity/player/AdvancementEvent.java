// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class AdvancementEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.advancements.AdvancementHolder advancement;

    public AdvancementEvent(net.minecraft.world.entity.player.Player player, net.minecraft.advancements.AdvancementHolder advancement) {
        super(player);
        this.advancement = advancement;
    }

    public net.minecraft.advancements.AdvancementHolder getAdvancement() {
        return advancement;
    }

    public static class AdvancementEarnEvent extends AdvancementEvent {

        public AdvancementEarnEvent(net.minecraft.world.entity.player.Player player, net.minecraft.advancements.AdvancementHolder advancement) {
            super(player, advancement);
        }
    }

    public static class AdvancementProgressEvent extends AdvancementEvent {
        private final net.minecraft.advancements.AdvancementProgress advancementProgress;
        private final String criterionName;
        private final ProgressType progressType;

        public AdvancementProgressEvent(net.minecraft.world.entity.player.Player player, net.minecraft.advancements.AdvancementHolder advancement, net.minecraft.advancements.AdvancementProgress advancementProgress, String criterionName, ProgressType progressType) {
            super(player, advancement);
            this.advancementProgress = advancementProgress;
            this.criterionName = criterionName;
            this.progressType = progressType;
        }

        public net.minecraft.advancements.AdvancementProgress getAdvancementProgress() {
            return advancementProgress;
        }

        public String getCriterionName() {
            return criterionName;
        }

        public ProgressType getProgressType() {
            return progressType;
        }
        public enum ProgressType {
            GRANT,
            REVOKE
        }
    }
}
