package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the embedded_application_data response: one entity together with the FAQ entries and the
 * social share messages for it.
 */
public class EmbeddedApplicationData {
    @SerializedName("entity")
    Snitchable entity;
    @SerializedName("faq_dictionary")
    List<ApplicationData.Faq> faqs;
    @SerializedName("social_messages")
    ArrayList<SocialMessage> socialMessages;

    public Snitchable getEntity() {
        return entity;
    }

    public List<ApplicationData.Faq> getFaqs() {
        return faqs;
    }

    public ArrayList<SocialMessage> getSocialMessages() {
        return socialMessages;
    }
}
