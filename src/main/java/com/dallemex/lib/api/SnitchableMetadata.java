/*
 * Holds the survey setup the server returns for one item. It has two sets of descriptive labels
 * and two sets of mood titles, with product at index 0 and service at index 1, plus suggested
 * comments, mood categories, three flags, and four recommendation captions with a prompt. Gson
 * fills it from JSON through the serialized names, and code builds it with the nested Builder,
 * whose constructor seeds default labels, placeholder titles and captions. The index-based getters
 * need both lists to hold at least two entries. The Builder always provides two, while JSON must
 * supply them itself.
 */
package com.dallemex.lib.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SnitchableMetadata implements Serializable {
    /**
     * Two entries are expected: index 0 holds the product labels and index 1 the service labels,
     * read by getProductLabels and getServiceLabels.
     */
    @SerializedName("mood_types")
    private List<Labels> moodTypes;

    /**
     * Two entries in the same product-then-service order as moodTypes.
     */
    @SerializedName("mood_category_titles")
    private List<MoodTitles> moodTitles;

    @SerializedName("mood_categories")
    private List<String> moodCategories;

    @SerializedName("comments")
    private List<Comment> comments;

    @SerializedName("share_publicly_disabled")
    private boolean doNotSharePublicly;

    @SerializedName("hero_maker_disabled")
    private boolean doNotDisplayHeroMaker;

    @SerializedName("recognition_mode")
    private boolean recognitionMode;

    /**
     * Captions for the four recommendation answers, picked by npsMood(button).
     */
    @SerializedName("nps_mood_1")
    private String npsMood1;

    @SerializedName("nps_mood_2")
    private String npsMood2;

    @SerializedName("nps_mood_3")
    private String npsMood3;

    @SerializedName("nps_mood_4")
    private String npsMood4;

    @SerializedName("nps_prompt")
    private String npsPrompt;

    /**
     * The list fields are assigned, not copied, so the built object shares its lists with the
     * builder. Builder calls made after build() therefore also change this object.
     */
    public SnitchableMetadata(Builder builder) {
        comments = builder.comments;

        moodTypes = builder.moodTypes;
        moodTitles = builder.moodTitles;
        moodCategories = builder.moodCategories;

        doNotSharePublicly = builder.doNotSharePublicly;
        doNotDisplayHeroMaker = builder.doNotDisplayHeroMaker;
        recognitionMode = builder.recognitionMode;

        npsMood1 = builder.npsMood1;
        npsMood2 = builder.npsMood2;
        npsMood3 = builder.npsMood3;
        npsMood4 = builder.npsMood4;
        npsPrompt = builder.npsPrompt;
    }

    /**
     * Reads index 0, so this throws when the list is null or empty, as with JSON that lacks
     * mood_category_titles.
     */
    public MoodTitles getProductMoodTitles() {
        return moodTitles.get(0);
    }

    /**
     * Reads index 1, so it needs at least two title entries.
     */
    public MoodTitles getServiceMoodTitles() {
        return moodTitles.get(1);
    }

    /**
     * Returns the live list held in the Labels entry, so callers that modify it change this
     * metadata.
     */
    public List<String> getProductLabels() {
        return moodTypes.get(0).labels;
    }

    public List<String> getServiceLabels() {
        return moodTypes.get(1).labels;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public boolean isDoNotSharePublicly() {
        return doNotSharePublicly;
    }

    public boolean isDoNotDisplayHeroMaker() {
        return doNotDisplayHeroMaker;
    }

    public boolean isRecognitionMode() {
        return recognitionMode;
    }

    public String npsPrompt() {
        return npsPrompt;
    }

    /**
     * Scans comments in order, parses each string id as a long and returns the first matching
     * message. It returns null when no id matches. For example, an id "42" matches 42L. A
     * non-numeric id throws NumberFormatException when reached, and a null comments list throws.
     */
    public String findComment(long id) {
        for (Comment comment : comments) {
            final long commentId = Long.parseLong(comment.getId());
            if (id == commentId) {
                return comment.getMessage();
            }
        }
        return null;
    }

    public List<String> getMoodCategories() {
        return moodCategories;
    }

    /**
     * Buttons 1 to 3 map to their own caption. Every other value, such as 4, 0 or 5, falls to
     * npsMood4.
     */
    public String npsMood(int button) {
        final String returnedMood;
        switch (button) {
            case 1:
                returnedMood = npsMood1;
                break;
            case 2:
                returnedMood = npsMood2;
                break;
            case 3:
                returnedMood = npsMood3;
                break;
            default:
                returnedMood = npsMood4;
                break;
        }

        return returnedMood;
    }

    /**
     * Starts from defaults set in its constructor, so a bare new Builder().build() already gives
     * the two label sets, two title placeholders and the four captions with a prompt.
     */
    public static class Builder {
        private List<Labels> moodTypes = Lists.newArrayList();
        private List<Comment> comments = Lists.newArrayList();

        private List<String> moodCategories = Lists.newArrayList();
        private List<MoodTitles> moodTitles = Lists.newArrayList();

        private boolean doNotSharePublicly = false;
        private boolean doNotDisplayHeroMaker = false;
        private boolean recognitionMode = false;

        private String npsMood1;
        private String npsMood2;
        private String npsMood3;
        private String npsMood4;

        private String npsPrompt;

        /**
         * Two Labels entries are seeded with nine default labels each, which matches the nine that
         * SnitchesApi.addLabels reads per category. Two empty MoodTitles make indexes 0 and 1
         * valid before withTitles is called.
         */
        public Builder() {
            moodTypes.add(new Labels());
            moodTypes.add(new Labels());
            moodTypes.get(0).labels.addAll(Lists.newArrayList(
                    "Value", "Quality", "Price", "Time", "Reliable", "Safety", "Comfort", "Availability", "Other"));
            moodTypes.get(1).labels.addAll(Lists.newArrayList(
                    "Attitude", "Skill", "Speed", "Responsive", "Informative", "Kind", "Helpful", "Knowledge", "Other"));

            moodTitles.add(new MoodTitles());
            moodTitles.add(new MoodTitles());

            npsMood1 = "No Way";
            npsMood2 = "Unlikely";
            npsMood3 = "Likely";
            npsMood4 = "For Sure";

            npsPrompt = "Recommend this Business / Organization?";
        }

        /**
         * Replaces, rather than appends to, the product label list. Passing no arguments leaves it
         * empty.
         */
        public Builder withProductLabels(String... labels) {
            moodTypes.get(0).labels.clear();
            for (String label: labels) {
                moodTypes.get(0).labels.add(label);
            }
            return this;
        }

        public Builder withServiceLabels(String... labels) {
            moodTypes.get(1).labels.clear();
            for (String label: labels) {
                moodTypes.get(1).labels.add(label);
            }
            return this;
        }

        /**
         * Appends, so repeated calls accumulate comments in call order.
         */
        public Builder withComment(Comment comment) {
            comments.add(comment);
            return this;
        }

        public Builder withSharePubliclyDisabled(boolean value) {
            this.doNotSharePublicly = value;
            return this;
        }

        public Builder withHeroMakerDisabled(boolean value) {
            this.doNotDisplayHeroMaker = value;
            return this;
        }

        public Builder withRecognitionMode(boolean value) {
            this.recognitionMode = value;
            return this;
        }

        /**
         * Appends both values, so calling it twice leaves four categories.
         */
        public Builder withCategories(String cat1, String cat2) {
            moodCategories.add(cat1);
            moodCategories.add(cat2);
            return this;
        }

        /**
         * Clears first, so the list always holds exactly two titles, product then service.
         */
        public Builder withTitles(MoodTitles productTitles, MoodTitles serviceTitles) {
            this.moodTitles.clear();
            moodTitles.add(productTitles);
            moodTitles.add(serviceTitles);
            return this;
        }

        public Builder withNpsPrompt(String npsPrompt) {
            this.npsPrompt = npsPrompt;
            return this;
        }

        public Builder withNpsMoods(String mood1, String mood2, String mood3, String mood4) {
            this.npsMood1 = mood1;
            this.npsMood2 = mood2;
            this.npsMood3 = mood3;
            this.npsMood4 = mood4;
            return this;
        }

        public SnitchableMetadata build() {
            return new SnitchableMetadata(this);
        }
    }

    /**
     * Only moodTypes takes part in equality. Two instances with the same labels but different
     * comments, flags or captions compare equal, and hashCode matches this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnitchableMetadata)) return false;

        SnitchableMetadata that = (SnitchableMetadata) o;

        if (moodTypes != null ? !moodTypes.equals(that.moodTypes) : that.moodTypes != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return moodTypes != null ? moodTypes.hashCode() : 0;
    }

    /**
     * Element of moodTypes. Its labels list starts empty, so a new instance has a non-null list
     * that the Builder constructor can fill.
     */
    private static class Labels implements Serializable {
        @SerializedName("descriptive_labels")
        private List<String> labels = Lists.newArrayList();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Labels)) return false;

            Labels labels1 = (Labels) o;

            if (labels != null ? !labels.equals(labels1.labels) : labels1.labels != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return labels != null ? labels.hashCode() : 0;
        }
    }

    /**
     * Positive and negative captions for one mood category. The no-arg constructor leaves both
     * null, and equals and hashCode dereference both, so they expect non-null values.
     */
    public static class MoodTitles implements Serializable {
        @SerializedName("positive")
        private String positive;

        @SerializedName("negative")
        private String negative;

        public MoodTitles() {
        }

        public MoodTitles(String positive, String negative) {
            this.positive = positive;
            this.negative = negative;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MoodTitles)) return false;

            MoodTitles that = (MoodTitles) o;

            if (!positive.equals(that.positive)) return false;
            if (!negative.equals(that.negative)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = positive.hashCode();
            result = 31 * result + negative.hashCode();
            return result;
        }

        public String getPositive() {
            return positive;
        }

        public String getNegative() {
            return negative;
        }
    }

    /**
     * A suggested comment. Its id is kept as a string and parsed as a long by findComment. equals
     * and hashCode expect a non-null id and message.
     */
    public static class Comment implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("message")
        private String message;

        public Comment() {
        }

        public Comment(String id, String message) {
            this.id = id;
            this.message = message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Comment)) return false;

            Comment comment = (Comment) o;

            if (!id.equals(comment.id)) return false;
            if (!message.equals(comment.message)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + message.hashCode();
            return result;
        }

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }
    }
}
