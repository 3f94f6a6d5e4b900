/*
 * Submits a completed survey form as a POST to the "snitches" endpoint and parses the reply into a
 * SnitchResponse. buildParams turns the item ids, the form answers and the metadata labels into
 * form fields in a fixed order. Helper methods add optional fields, such as start time and
 * location, only when values exist. The recommendation answer and each page's selections are
 * encoded as numbers the server reads.
 */
package com.dallemex.lib.api;

import android.content.Context;

import com.dallemex.lib.R;
import com.dallemex.lib.activity.SnitchForm;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SnitchesApi extends DallemexApi {

    @Inject
    public SnitchesApi(Context context) {
        super(context);
    }

    public SnitchResponse submit(SnitchForm form, SnitchableMetadata metadata, Snitchable snitchable) throws IOException {
        final DallemexApiResponse response = post("snitches", buildParams(form, metadata, snitchable));
        return parser.fromJson(response.getResponse(), SnitchResponse.class);
    }

    /**
     * Fields that use the "[]" key suffix are added once per value, so the server receives them as
     * arrays.
     */
    private List<NameValuePair> buildParams(SnitchForm form, SnitchableMetadata metadata, Snitchable snitchable) {
        List<NameValuePair> params = Lists.newArrayList();
        params.add(new BasicNameValuePair("entity[external_id]", snitchable.getExternalId()));
        params.add(new BasicNameValuePair("entity[external_source]", snitchable.getExternalSource()));
        // The item's category id, the one used when fetching the metadata; 0 when it has none.
        params.add(new BasicNameValuePair("entity[external_category_id]", snitchable.getExternalCategoryId().isEmpty() ? Integer.toString(0) : snitchable.getExternalCategoryId()));
        params.add(new BasicNameValuePair("snitch[device_id]", getAndroidId()));
        // Each page sends a bitmask of its selections, or "-1" when the form lacks the page.
        params.add(new BasicNameValuePair("snitch[product_good]", getPageMask(form, SnitchForm.PAGE_PRODUCT_GOOD)));
        params.add(new BasicNameValuePair("snitch[product_bad]", getPageMask(form, SnitchForm.PAGE_PRODUCT_BAD)));
        params.add(new BasicNameValuePair("snitch[service_good]", getPageMask(form, SnitchForm.PAGE_SERVICE_GOOD)));
        params.add(new BasicNameValuePair("snitch[service_bad]", getPageMask(form, SnitchForm.PAGE_SERVICE_BAD)));
        params.add(new BasicNameValuePair("snitch[comment]", form.getComments()));
        params.add(new BasicNameValuePair("snitch[hero]", form.getHero()));
        params.add(new BasicNameValuePair("snitch[net_promoter_score]", getNetPromoterScore(form)));
        params.add(new BasicNameValuePair("snitch[share_publicly]", Boolean.toString(form.getSharePublicly())));

        addStartTime(form, params);
        addStartLocation(form, params);
        addLabels(metadata, params);
        addCommentIds(form, params);

        return params;
    }

    /**
     * For example, dallemex_nps_button_1 sends "3" and dallemex_nps_button_4 sends "0".
     */
    private String getNetPromoterScore(SnitchForm form) {
        // Buttons map to server scores in reverse order; no selection sends -1
        return form.getNPSId() == R.id.dallemex_nps_button_4 ? "0" :
                form.getNPSId() == R.id.dallemex_nps_button_3 ? "1" :
                        form.getNPSId() == R.id.dallemex_nps_button_2 ? "2" :
                                form.getNPSId() == R.id.dallemex_nps_button_1 ? "3" :
                                        "-1";
    }

    /**
     * Product and service labels are interleaved in the list, but each key keeps its own order. A
     * category with fewer than nine labels throws IndexOutOfBoundsException, and labels past the
     * ninth are not sent.
     */
    private void addLabels(SnitchableMetadata metadata, List<NameValuePair> params) {
        // Assumes nine labels per category
        for (int i = 0; i < 9; i++) {
            //Product
            params.add(new BasicNameValuePair("snitch[descriptives0][]", metadata.getProductLabels().get(i)));
            //Service
            params.add(new BasicNameValuePair("snitch[descriptives1][]", metadata.getServiceLabels().get(i)));
        }
    }

    /**
     * One field per selected comment id, in the form's order. An empty collection adds nothing.
     */
    private void addCommentIds(SnitchForm form, List<NameValuePair> params) {
        for (Long id : form.getCommentIds()) {
            params.add(new BasicNameValuePair("snitch[selected_suggested_comment_ids][]", id.toString()));
        }
    }

    /**
     * The field is omitted entirely when the form has no start time.
     */
    private void addStartTime(SnitchForm form, List<NameValuePair> params) {
        final Long startTime = form.getStartTime();
        if (startTime != null) {
            params.add(new BasicNameValuePair("snitch[start_time]", Long.toString(startTime)));
        }
    }

    /**
     * Location is sent only when both coordinates are present, never one alone.
     */
    private void addStartLocation(SnitchForm form, List<NameValuePair> params) {
        final Double startLatitude = form.getStartLatitude();
        final Double startLongitude = form.getStartLongitude();

        if (startLatitude != null && startLongitude != null) {
            params.add(new BasicNameValuePair("snitch[current_latitude]", startLatitude.toString()));
            params.add(new BasicNameValuePair("snitch[current_longitude]", startLongitude.toString()));
        }
    }

    /**
     * ORs all selection values of the page together. For example, selections 1 and 4 give "5", and
     * an empty selection gives "0".
     */
    private String getPageMask(SnitchForm form, int page) {
        final String result;
        if (!form.containsPage(page)) {
            result = "-1";
        } else {
            Integer mask = 0;
            for (Integer selection : form.getSelection(page)) {
                mask = mask | selection;
            }
            result = mask.toString();
        }
        return result;
    }
}
