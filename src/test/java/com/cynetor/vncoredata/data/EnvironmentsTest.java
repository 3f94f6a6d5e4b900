package com.cynetor.vncoredata.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvironmentsTest {

    /** The environment cache is Java serialization of the Environment (Storage "environment_v2.cer"). */
    @Test
    public void environmentSurvivesTheCacheWithItsIntegrationsAndPersonas() throws Exception {
        JSONObject data = new JSONObject("{\"endpoints\":{\"venueServiceHost\":\"http://127.0.0.1/venues?x=1\"},"
                + "\"settings\":{\"backgroundStale\":60},\"oauth\":{\"android\":{\"consumerKey\":\"ck\"}},"
                + "\"thirdPartyIntegrations\":{\"default\":{\"meridian\":{\"appKey\":\"app-1\",\"mapKey\":\"map-1\"}}},"
                + "\"personas\":{\"fan\":{\"uuid\":\"p-1\"}}}");
        Environments.Environment environment = new Environments.Environment("http://127.0.0.1/env", "dev", data);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(environment);
        out.close();
        Environments.Environment cached = (Environments.Environment)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("http://127.0.0.1/venues?x=1", cached.getVenueServiceHost());
        assertEquals(60, cached.getBackgroundStaleTime());
        assertEquals("ck", cached.getOAuthConsumerKey());
        assertEquals("app-1", cached.getMeridianAppKey());
        assertEquals("map-1", cached.getMeridianMapKey());
        assertEquals(1, cached.getPersonasJSON().length());
    }
}
