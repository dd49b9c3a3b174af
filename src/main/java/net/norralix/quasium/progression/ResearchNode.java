/*
 * Holds a research chapter's tier, requirements and outputs. List getters turn null into an empty
 * list, and tier() clamps the stored value. The boxed numbers and the strings are returned as
 * stored, null included.
 */
package net.norralix.quasium.progression;

import java.util.List;

/**
 * The research data behind {@link ProgressionArticle#getResearch()}. Null
 * lists read as empty.
 */
public class ResearchNode {

    private int tier = 1;
    private List<String> notes = List.of();
    private List<String> requires = List.of();

    /**
     * Boxed Integer fields stay null when unset, which keeps unset apart from 0. Callers must
     * check kaif, insight, treatises and noteMl for null before unboxing.
     */
    private Integer kaif;
    private boolean lived;
    private String dream;
    private Integer insight;
    private Integer treatises;
    private String perk;

    private List<String> spells = List.of();
    private List<String> recipes = List.of();
    private Integer noteMl;
    private List<String> items = List.of();

    private List<String> gives = List.of();

    /** The tier, clamped to 1..4. */
    public int tier() {
        // The stored tier is never changed, only clamped on read. For example, 0 reads as 1 and 7
        // reads as 4.
        return Math.max(1, Math.min(4, tier));
    }

    public List<String> notes() {
        return notes == null ? List.of() : notes;
    }

    public List<String> requires() {
        return requires == null ? List.of() : requires;
    }

    public Integer kaif() {
        return kaif;
    }

    public boolean lived() {
        return lived;
    }

    public String dream() {
        return dream;
    }

    public Integer insight() {
        return insight;
    }

    public Integer treatises() {
        return treatises;
    }

    public String perk() {
        return perk;
    }

    public List<String> spells() {
        return spells == null ? List.of() : spells;
    }

    public List<String> recipes() {
        return recipes == null ? List.of() : recipes;
    }

    public Integer noteMl() {
        return noteMl;
    }

    public List<String> items() {
        return items == null ? List.of() : items;
    }

    public List<String> gives() {
        return gives == null ? List.of() : gives;
    }
}
