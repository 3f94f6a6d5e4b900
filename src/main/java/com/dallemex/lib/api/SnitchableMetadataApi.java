/*
 * Fetches the metadata for one item with a GET to the snitchable_metadata endpoint and parses the
 * JSON body into SnitchableMetadata with the inherited parser.
 */
package com.dallemex.lib.api;

import android.content.Context;

import java.io.IOException;

import javax.inject.Inject;

public class SnitchableMetadataApi extends DallemexApi {

    @Inject
    public SnitchableMetadataApi(Context context) {
        super(context);
    }

    public SnitchableMetadata fetch(String externalId, String externalCategoryId, String externalSource)
            throws IOException {
        // The external id is always sent, and the category and source are appended only when
        // non-empty. For example, ("12", "", "x") gives
        // "snitchable_metadata?snitchable[external_id]=12&snitchable[external_source]=x". Null
        // category or source throws.
        String urlPath = "snitchable_metadata?snitchable[external_id]=" + externalId;
        if (!externalCategoryId.isEmpty()) {
            urlPath += "&snitchable[external_category_id]=" + externalCategoryId;
        }
        if (!externalSource.isEmpty()) {
            urlPath += "&snitchable[external_source]=" + externalSource;
        }
        final DallemexApiResponse response = get(urlPath);
        return parser.fromJson(response.getResponse(), SnitchableMetadata.class);
    }
}
