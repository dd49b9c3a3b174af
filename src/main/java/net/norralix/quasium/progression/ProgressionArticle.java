/*
 * Holds one article's data, with read-only getters for each field and no setters other than setId.
 * Only id is assigned in this code; getPages and hasUnlockCondition turn null into an empty
 * result, while the other getters pass null straight through.
 */
package net.norralix.quasium.progression;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ProgressionArticle {

    /**
     * transient keeps the id out of Java serialization. It stays null until setId assigns it.
     */
    private transient ResourceLocation id;

    private String title;
    private String hint;
    private String category;
    private int order;
    private String icon;
    private String unlockCondition;
    private String scene;
    /** Item id of the article's reward; null when the article gives nothing. */
    private String reward;

    private boolean secret;
    /** When present, this article is a research chapter. */
    private ResearchNode research;

    /**
     * getPages still checks for null because the field can be overwritten with null after this
     * default is set.
     */
    private List<ProgressionPage> pages = List.of();

    public ResourceLocation getId() {
        return id;
    }

    public void setId(ResourceLocation id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getCategory() {
        return category;
    }

    public int getOrder() {
        return order;
    }

    public String getIcon() {
        return icon;
    }

    public String getUnlockCondition() {
        return unlockCondition;
    }

    public String getScene() {
        return scene;
    }

    public String getReward() {
        return reward;
    }

    public boolean isSecret() {
        return secret;
    }

    public ResearchNode getResearch() {
        return research;
    }

    public boolean isResearch() {
        return research != null;
    }

    public List<ProgressionPage> getPages() {
        return pages == null ? List.of() : pages;
    }

    /**
     * Both null and an empty string count as no unlock condition.
     */
    public boolean hasUnlockCondition() {
        return unlockCondition != null && !unlockCondition.isEmpty();
    }
}
