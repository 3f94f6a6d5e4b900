/*
 * Holds the app-wide data: FAQ entries, social messages, search categories, terms, the user's
 * profile and user stats, with the JSON names Gson uses. It is assembled either through Builder,
 * which collects FAQs one at a time and wraps the category list in a SearchCategoryOptions, or by
 * Gson. The constructor never sets terms, so Gson is the only shown path that fills that field.
 * writeDataToFile serializes the whole object back to JSON in a private app file named
 * CACHE_FILE_NAME, and equals and hashCode use the same four fields.
 */
package com.dallemex.lib.api;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplicationData {
    /**
     * Name passed to Context.openFileOutput; each writeDataToFile call replaces the file of this
     * name in app-private storage.
     */
    public static String CACHE_FILE_NAME = "application_data_cache";

    @SerializedName("faq_dictionary")
    private List<Faq> dictionary;
    @SerializedName("social_messages")
    private List<SocialMessage> socialMessages;
    @SerializedName("search_category_mapping")
    private SearchCategoryOptions searchCategoryOptions;
    @SerializedName("terms_and_conditions")
    private TermsAndConditions terms;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("user_stats")
    private UserStats userStats;

    /**
     * Takes the builder's list references as they are, without copying, so later changes made
     * through the caller's lists show up here. The categories always go into a fresh
     * SearchCategoryOptions, so searchCategoryOptions is non-null for built objects; if
     * withCategories was never called, getCategories returns null.
     */
    public ApplicationData(Builder builder){
        this.profile = builder.profile;
        this.dictionary = builder.dictionary;
        this.socialMessages = builder.socialMessages;
        this.searchCategoryOptions = new SearchCategoryOptions();
        this.searchCategoryOptions.categories = builder.categories;
        this.userStats = builder.userStats;
    }

    public static class Builder {
        private List<Faq> dictionary;
        private List<Category> categories;
        private ArrayList<SocialMessage> socialMessages;
        private Profile profile;
        private UserStats userStats;

        /**
         * dictionary starts empty so withFAQ can append and getFaq can iterate; the other fields
         * stay null until their with-method runs.
         */
        public Builder() {
            dictionary = Lists.newArrayList();
        }

        /**
         * Appends rather than replaces: calling it with FAQ a and then FAQ b gives a dictionary of
         * [a, b], and duplicates are kept.
         */
        public Builder withFAQ(Faq faq) {
            dictionary.add(faq);

            return this;
        }

        public Builder withCategories(List<Category> categories) {
            this.categories = categories;
            return this;
        }

        public Builder withSocialMessages(ArrayList<SocialMessage> socialMessages) {
            this.socialMessages = socialMessages;
            return this;
        }

        public Builder withProfile(Profile profile) {
            this.profile = profile;
            return this;
        }

        public Builder withUserStats(UserStats userStats) {
            this.userStats = userStats;
            return this;
        }

        public ApplicationData build() {
            return new ApplicationData(this);
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "dictionary=" + dictionary +
                    ", categories=" + categories +
                    ", socialMessages=" + socialMessages +
                    ", profile=" + profile +
                    ", user_stats=" + userStats +
                    '}';
        }
    }

    /**
     * Mirrors the nested search_category_mapping JSON object, whose category_picker array holds
     * the categories; equals and hashCode depend only on that list, and two null lists count as
     * equal.
     */
    private class SearchCategoryOptions {
        @SerializedName("category_picker")
        List<Category> categories;

        private List<Category> getCategories() {
            return this.categories;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SearchCategoryOptions that = (SearchCategoryOptions) o;

            if (categories != null ? !categories.equals(that.categories) : that.categories != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return categories != null ? categories.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SearchCategoryOptions{" +
                    "categories=" + categories +
                    '}';
        }
    }

    /**
     * Scans the dictionary in order and returns the first FAQ whose id equals the argument, or
     * null when none matches. Every entry's id must be non-null because equals is called on it; a
     * null argument simply matches nothing.
     */
    public Faq getFaq(String id) {
        for (Faq faq : dictionary) {
            if (faq.id.equals(id)) {
                return faq;
            }
        }

        return null;
    }

    public List<SocialMessage> getSocialMessages() {
        return socialMessages;
    }

    public List<Category> getCategories() {
        return this.searchCategoryOptions.getCategories();
    }

    public TermsAndConditions getTermsAndConditions() {
        return terms;
    }

    public Profile getProfile() {
        return profile;
    }

    public UserStats getUserStats() {
        return userStats;
    }

    /**
     * Serializes this whole object, profile and terms included, with a new Gson and writes it as
     * UTF-8 bytes. MODE_PRIVATE without append truncates any earlier cache. The finally block
     * closes the stream even when write or flush throws, and the IOException still reaches the
     * caller.
     */
    public void writeDataToFile(Context context) throws IOException {
        FileOutputStream fOut = context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        try {
            fOut.write(new Gson().toJson(this).getBytes(Charsets.UTF_8));

            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "ApplicationData{" +
                "dictionary=" + dictionary +
                ", socialMessages=" + socialMessages +
                ", searchCategoryOptions=" + searchCategoryOptions +
                ", terms=" + terms +
                ", profile=" + profile +
                ", user_stats=" + userStats +
                '}';
    }

    /**
     * Compares dictionary, search categories, social messages and user stats, treating two nulls
     * as equal; terms and profile are not compared, so two objects that differ only in profile are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationData that = (ApplicationData) o;

        if (dictionary != null ? !dictionary.equals(that.dictionary) : that.dictionary != null)
            return false;
        if (searchCategoryOptions != null ? !searchCategoryOptions.equals(that.searchCategoryOptions) : that.searchCategoryOptions != null)
            return false;
        if (socialMessages != null ? !socialMessages.equals(that.socialMessages) : that.socialMessages != null)
            return false;
        if (userStats != null ? !userStats.equals(that.userStats) : that.userStats != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, multiplying by 31 at each step, so
        // equal objects hash alike; a null field adds 0.
        int result = dictionary != null ? dictionary.hashCode() : 0;
        result = 31 * result + (socialMessages != null ? socialMessages.hashCode() : 0);
        result = 31 * result + (searchCategoryOptions != null ? searchCategoryOptions.hashCode() : 0);
        result = 31 * result + (userStats != null ? userStats.hashCode() : 0);
        return result;
    }

    /**
     * One FAQ entry; the no-arg constructor leaves all three fields null for Gson to fill, and
     * equals compares id, title and text.
     */
    public static class Faq {
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("text")
        private String text;

        public Faq() {
        }

        public Faq(String id, String title, String text) {
            this.id = id;
            this.title = title;
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Faq faq = (Faq) o;

            if (id != null ? !id.equals(faq.id) : faq.id != null) return false;
            if (text != null ? !text.equals(faq.text) : faq.text != null) return false;
            if (title != null ? !title.equals(faq.title) : faq.title != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (text != null ? text.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Faq{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
