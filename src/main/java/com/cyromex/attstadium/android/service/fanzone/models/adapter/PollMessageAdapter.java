/*
 * Converts poll messages to and from a JSON object that holds a string "type" and a "payload".
 * Serializing writes the payload using its runtime class. Deserializing sets the type string on a
 * new PollMessage, then lets the message's getMessageType pick which concrete payload class Gson
 * builds.
 */
package com.cyromex.attstadium.android.service.fanzone.models.adapter;

import com.cyromex.attstadium.android.service.fanzone.models.AbstractPollElement;
import com.cyromex.attstadium.android.service.fanzone.models.PollEnd;
import com.cyromex.attstadium.android.service.fanzone.models.PollMessage;
import com.cyromex.attstadium.android.service.fanzone.models.PollResult;
import com.cyromex.attstadium.android.service.fanzone.models.PollTrigger;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PollMessageAdapter implements JsonSerializer<PollMessage>, JsonDeserializer<PollMessage>
{

    @Override
    public JsonElement serialize( PollMessage src, Type type, JsonSerializationContext context )
    {
        JsonObject result = new JsonObject();
        result.add( "type", new JsonPrimitive( src.getType() ) );
        // The runtime class, not the declared type, makes Gson write the subclass's own fields, so
        // the payload must be non-null here.
        result.add( "payload", context.serialize( src.getPayload(), src.getPayload().getClass() ) );

        return result;
    }

    @Override
    public PollMessage deserialize( JsonElement json, Type srcType, JsonDeserializationContext context ) throws JsonParseException
    {
        JsonObject jsonObject = json.getAsJsonObject();
        // If the "type" key is missing, get returns null and getAsString then throws.
        String type = jsonObject.get( "type" ).getAsString();
        JsonElement element = jsonObject.get( "payload" );

        PollMessage message = new PollMessage();
        message.setType( type );

        AbstractPollElement payload = null;
        try
        {
            // The message type comes from the string set above. Any kind other than the three
            // cases leaves payload null.
            switch( message.getMessageType() )
            {
                case POLL_TRIGGER:
                    payload = context.deserialize( element, PollTrigger.class );
                    break;
                case POLL_RESULT:
                    payload = context.deserialize( element, PollResult.class );
                    break;
                case POLL_END:
                    payload = context.deserialize( element, PollEnd.class );
                    break;
                default:
                    break;
            }
        }
        catch( JsonParseException e )
        {
            e.printStackTrace();
            throw e;
        }
        message.setPayload( payload );

        return message;
    }
}
