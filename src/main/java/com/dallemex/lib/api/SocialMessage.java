/*
 * Holds platform-specific share texts that the server provides, built either by Gson from JSON or
 * by the nested Builder through the private constructor. The heroic and default messages wrap a
 * caller-supplied name between an opening and a closing string. The earned-reward text is returned
 * as stored. equals and hashCode cover all six fields null-safely and require the exact same
 * class, so a subclass instance never equals a base instance.
 */
package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("FieldCanBeLocal")
public class SocialMessage {

    /**
     * Value used for the platform field for Twitter.
     */
    public static final String TYPE_TWITTER = "twitter";

    @SerializedName("platform")
    private final String platform;
    @SerializedName("hero_message_opening")
    private final String heroicOpening;
    @SerializedName("hero_message_closing")
    private final String heroicClosing;
    @SerializedName("default_message_opening")
    private final String defaultOpening;
    @SerializedName("default_message_closing")
    private final String defaultClosing;
    @SerializedName("earned_reward")
    private final String earnedReward;

    /**
     * Private, so code outside this class must go through Builder. Any field left unset in the
     * builder stays null here.
     */
    private SocialMessage(Builder builder) {
        this.platform = builder.platform;
        this.heroicOpening = builder.heroicOpening;
        this.heroicClosing = builder.heroicClosing;
        this.defaultOpening = builder.defaultOpening;
        this.defaultClosing = builder.defaultClosing;
        this.earnedReward = builder.earnedReward;

    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Plain concatenation. Opening "A ", name "B" and closing " C" give "A B C". A null part
     * becomes the text "null" rather than throwing.
     */
    public String getHeroicMessage(String name) {
        return heroicOpening + name + heroicClosing;
    }

    /**
     * Same concatenation as the heroic message, using the default opening and closing.
     */
    public String getDefaultMessage(String name) {
        return defaultOpening + name + defaultClosing;
    }

    public String getEarnedRewardMessage() {
        return earnedReward;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialMessage that = (SocialMessage) o;

        if (platform != null ? !platform.equals(that.platform) : that.platform != null) return false;
        if (heroicOpening != null ? !heroicOpening.equals(that.heroicOpening) : that.heroicOpening != null) return false;
        if (heroicClosing != null ? !heroicClosing.equals(that.heroicClosing) : that.heroicClosing != null) return false;
        if (defaultOpening != null ? !defaultOpening.equals(that.defaultOpening) : that.defaultOpening != null) return false;
        if (defaultClosing != null ? !defaultClosing.equals(that.defaultClosing) : that.defaultClosing != null) return false;
        // The double negation returns true only when the earnedReward values are both null or
        // equal.
        return !(earnedReward != null ? !earnedReward.equals(that.earnedReward) : that.earnedReward != null);

    }

    /**
     * Combines the six fields in the same order as equals with the factor 31, counting null as 0,
     * so equal messages hash alike.
     */
    @Override
    public int hashCode() {
        int result = platform != null ? platform.hashCode() : 0;
        result = 31 * result + (heroicOpening != null ? heroicOpening.hashCode() : 0);
        result = 31 * result + (heroicClosing != null ? heroicClosing.hashCode() : 0);
        result = 31 * result + (defaultOpening != null ? defaultOpening.hashCode() : 0);
        result = 31 * result + (defaultClosing != null ? defaultClosing.hashCode() : 0);
        result = 31 * result + (earnedReward != null ? earnedReward.hashCode() : 0);
        return result;
    }

    /**
     * Every setter is optional and may be called in any order. The last call for a field wins.
     */
    public static class Builder {
        private String platform;
        private String heroicOpening;
        private String heroicClosing;
        private String defaultOpening;
        private String defaultClosing;
        private String earnedReward;

        public Builder() {
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder withHeroicOpening(String heroicOpening) {
            this.heroicOpening = heroicOpening;
            return this;
        }

        public Builder withHeroicClosing(String heroicClosing) {
            this.heroicClosing = heroicClosing;
            return this;
        }

        public Builder withDefaultOpening(String defaultOpening) {
            this.defaultOpening = defaultOpening;
            return this;
        }

        public Builder withDefaultClosing(String defaultClosing) {
            this.defaultClosing = defaultClosing;
            return this;
        }

        public Builder withEarnedReward(String earnedReward) {
            this.earnedReward = earnedReward;
            return this;
        }

        public SocialMessage build() {
            return new SocialMessage(this);
        }

    }
}
