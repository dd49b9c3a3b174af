package net.norralix.quasium.progression;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.network.ClaimedRewardsPacket;

/**
 * Progression article rewards: each article's reward item is given once per
 * player; later claims sell a copy for insight. Claimed article ids are kept
 * in a player attachment that survives death and is synced to the client.
 */
public final class BookRewards {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quasium");

    /**
     * The default is an empty immutable list. Claimed ids are stored as strings, and copyOnDeath
     * keeps them across respawns.
     */
    private static final Supplier<AttachmentType<List<String>>> CLAIMED = ATTACHMENTS.register(
            "claimed_book_rewards",
            () -> AttachmentType.builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    private BookRewards() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }

    /**
     * Gives the article's reward on the first claim, offers a paid copy on
     * later claims, and syncs the claimed list to the player.
     */
    public static void claim(ServerPlayer player, ResourceLocation articleId) {
        ProgressionArticle article =
                QuasiumMod.getProgressionArticleManager().getArticles().get(articleId);
        // An unknown article or one without a reward returns with no message and no sync.
        Item reward = article == null ? Items.AIR : rewardOf(article);
        if (reward == Items.AIR) {
            return;
        }
        // Articles whose unlock advancement is not done hand out nothing.
        if (!unlocked(player, article)) {
            player.sendSystemMessage(Component.translatable("quasium.progression.reward_locked"));
            return;
        }
        if (grant(player, articleId, reward)) {
            player.sendSystemMessage(Component.translatable("quasium.progression.reward_given",
                    reward.getDefaultInstance().getHoverName()));
        } else {
            // Already claimed: sell a copy for insight.
            buyCopy(player, reward);
        }
        // Syncs after a gift and after every purchase attempt, including one refused for lack of
        // insight.
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new ClaimedRewardsPacket(player.getData(CLAIMED)));
    }

    /** Records the claim and gives the item; false means the article was already claimed. */
    public static boolean grant(ServerPlayer player, ResourceLocation articleId, Item reward) {
        List<String> claimed = player.getData(CLAIMED);
        // Ids are compared in string form, such as "quasium:hookah".
        if (claimed.contains(articleId.toString())) {
            return false;
        }
        // The stored list is immutable, so a copy is extended and stored again as a fresh
        // immutable list.
        List<String> updated = new ArrayList<>(claimed);
        updated.add(articleId.toString());
        player.setData(CLAIMED, List.copyOf(updated));
        give(player, reward);
        return true;
    }

    /**
     * Sells a copy of the reward for insight. When the player has too little,
     * the price is reported and nothing is spent.
     */
    public static boolean buyCopy(ServerPlayer player, Item reward) {
        int price = MindConfig.REWARD_COPY_INSIGHT.getAsInt();
        int insight = PlayerMagicData.getInsight(player);
        // Insight equal to the price is enough; for example, 5 insight at price 5 leaves 0.
        if (insight < price) {
            player.sendSystemMessage(Component.translatable("quasium.progression.reward_copy_short", price, insight));
            return false;
        }
        // Spending is a negative add.
        PlayerMagicData.addInsight(player, -price);
        give(player, reward);
        player.sendSystemMessage(Component.translatable("quasium.progression.reward_bought",
                reward.getDefaultInstance().getHoverName(), price));
        return true;
    }

    /** The article's reward item, or AIR when it has none. */
    public static Item rewardOf(ProgressionArticle article) {
        // An unparsable reward id yields AIR. The item registry also returns AIR for ids it does
        // not know, so both cases hand out nothing.
        ResourceLocation id = article.getReward() == null ? null : ResourceLocation.tryParse(article.getReward());
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    private static void give(ServerPlayer player, Item reward) {
        ItemStack stack = new ItemStack(reward);
        // When the inventory cannot take the stack, whatever is left of it is dropped at the
        // player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * True when the article has no known unlock advancement or the player has
     * completed it.
     */
    private static boolean unlocked(ServerPlayer player, ProgressionArticle article) {
        // A missing condition, an unparsable id and an unknown advancement all count as unlocked.
        ResourceLocation id = article.getUnlockCondition() == null ? null
                : ResourceLocation.tryParse(article.getUnlockCondition());
        AdvancementHolder holder = id == null ? null : player.server.getAdvancements().get(id);
        return holder == null || player.getAdvancements().getOrStartProgress(holder).isDone();
    }
}
