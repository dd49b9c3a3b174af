/*
 * Controls the footer button that claims an article's reward item and, once it has been claimed,
 * buys copies with insight. show sets the label, tooltip and active state from the article, its
 * claimed status and the player's insight. A click sends ClaimBookRewardPacket and disables the
 * button until answered clears the pending id and show runs again. place must run first, because
 * label centres the button on the stored center. insightChanged tells the screen when the insight
 * value used for the label is out of date.
 */
package net.norralix.quasium.client.gui.book;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.network.ClaimBookRewardPacket;
import net.norralix.quasium.progression.BookRewards;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;

/// The copy reward's footer button: claim the original, copy it afterwards, and
/// be dimmed when a copy costs more insight than the reader holds.
public final class BookReward {
    private final Button button;

    private ProgressionArticle shown;
    /**
     * Id of the article whose claim is awaiting a server reply, or null when none is pending.
     */
    private ResourceLocation claiming;
    /**
     * Insight at the last show, compared later by insightChanged.
     */
    private int shownInsight;
    private int center;

    public BookReward(final int height) {
        this.button = Button.builder(Component.empty(), b -> claim()).bounds(0, 0, 40, height).build();
    }

    public Button button() {
        return button;
    }

    public void place(final int bx, final int y, final int width) {
        this.center = bx + width / 2;

        button.setY(y);
    }

    public void show(final ProgressionArticle article, final boolean unlocked, final boolean last,
            final Font font) {
        this.shown = article;

        // Locked or missing articles are treated as having no reward.
        final Item reward = article == null || !unlocked ? Items.AIR : BookRewards.rewardOf(article);

        // Hidden unless there is a reward and last is true.
        button.visible = reward != Items.AIR && last;

        if (!button.visible) {
            return;
        }

        this.shownInsight = ClientMagicData.insight();

        // While a claim for this article is pending, the button stays inactive in both the claim
        // and copy states.
        final boolean waiting = article.getId().equals(claiming);

        if (!ClientProgressionData.isClaimed(article.getId())) {
            label(Component.translatable("quasium.progression.reward_button", reward.getDefaultInstance().getHoverName()),
                    font);

            button.setTooltip(null);
            button.active = !waiting;

            return;
        }

        // Example: with a copy cost of 5 and 3 insight, the button is inactive and its tooltip
        // gives both numbers. At 6 insight it becomes active.
        final int cost = ConfigArgs.synced(MindConfig.REWARD_COPY_INSIGHT);
        final boolean afford = shownInsight >= cost;

        label(Component.translatable("quasium.progression.reward_copy", cost), font);

        button.setTooltip(afford ? null
                : Tooltip.create(Component.translatable("quasium.progression.reward_copy_short", cost,
                        shownInsight)));
        button.active = afford && !waiting;
    }

    /// The server answered: stop waiting on the pending claim.
    public void answered() {
        this.claiming = null;
    }

    /// Whether insight moved since the footer was last shown.
    public boolean insightChanged() {
        // Only a visible button can be out of date. The screen can call show again to refresh it.
        return button.visible && shownInsight != ClientMagicData.insight();
    }

    private void label(final Component text, final Font font) {
        button.setMessage(text);
        // Sizes the button to the text plus 10 pixels, then re-centres it on the center set by
        // place.
        button.setWidth(font.width(text) + 10);
        button.setX(center - button.getWidth() / 2);
    }

    private void claim() {
        if (shown == null) {
            return;
        }

        PacketDistributor.sendToServer(new ClaimBookRewardPacket(shown.getId()), new CustomPacketPayload[0]);

        // Disabled at once so repeated clicks send no second packet before the reply arrives.
        this.claiming = shown.getId();
        button.active = false;
    }
}
