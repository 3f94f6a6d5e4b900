/*
 * Fetches one entity's embedded data with a GET on embedded_application_data, adding the id
 * unencoded as a query parameter, and parses the body into EmbeddedApplicationData with Gson.
 * Non-200 answers surface as the IOException from makeRequest.
 */
package com.dallemex.lib.api;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import javax.inject.Inject;

public class EmbeddedApplicationDataApi extends DallemexApi {
    private final Gson parser = new Gson();

    @Inject
    public EmbeddedApplicationDataApi(Context context) {
        super(context);
    }

    public EmbeddedApplicationData fetch(final String snitchableUUID) throws IOException {
        DallemexApiResponse response = get("embedded_application_data?id=" + snitchableUUID);

        return parser.fromJson(response.getResponse(), EmbeddedApplicationData.class);
    }
}
