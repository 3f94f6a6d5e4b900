/*
 * Holds one ApplicationData object in memory and answers lookups from it: FAQs by id, social
 * messages by platform, the categories and the user profile. setData must be called before any
 * getter or setProfile, because each one dereferences the field directly; hasData lets callers
 * check first. Changing the profile also writes the whole data object to a file through the given
 * Context.
 */
package com.dallemex.lib.activity;

import android.content.Context;

import com.dallemex.lib.api.ApplicationData;
import com.dallemex.lib.api.Category;
import com.dallemex.lib.api.Profile;
import com.dallemex.lib.api.SocialMessage;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Stores the application data, including the user's profile.
 */
@Singleton
public class ApplicationDataStore {
    /**
     * FAQ ids for getFAQ; CommentsActivity passes FAQ_SHARE_PUBLICLY to InfoActivity as an extra.
     */
    public static final String FAQ_PROFILE = "profile";
    public static final String FAQ_SHARE_PUBLICLY = "share_publicly";

    private ApplicationData data;

    public ApplicationData.Faq getFAQ(String faqId) {
        return data.getFaq(faqId);
    }

    /**
     * Returns the first message whose platform equals the argument exactly; Guava's Iterables.find
     * throws NoSuchElementException when none matches.
     */
    public SocialMessage getSocialMessage(final String platform) {
        return Iterables.find(data.getSocialMessages(), new Predicate<SocialMessage>() {
            @Override
            public boolean apply(@Nullable SocialMessage input) {
                return input.getPlatform().equals(platform);
            }
        });
    }

    public List<Category> getCategories() {
        return data.getCategories();
    }

    public void setData(ApplicationData data) {
        this.data = data;
    }

    public boolean hasData() {
        return data != null;
    }

    public Profile getProfile() {
        return data.getProfile();
    }

    /**
     * The in-memory profile is updated before the write, so if the write fails with an IOException
     * the memory copy is already changed; the exception is rethrown unchecked.
     */
    public void setProfile(Profile profile, Context context) {
        data.setProfile(profile);

        try {
            data.writeDataToFile(context);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
