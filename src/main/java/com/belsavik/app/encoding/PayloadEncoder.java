package com.belsavik.app.encoding;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.e.payload.MessageEncoder;
import com.belsavik.lookup.CodeEntry;
import com.belsavik.lookup.CodeLookup;
import com.belsavik.codes.lookup.decoder.types.SubstitutionDecoder;
import com.belsavik.lookup.table.CodeTableFactory;
import com.belsavik.util.CredentialEncoder;

import java.io.IOException;

/**
 * Can encode the properties of a service.
 *
 */
public class PayloadEncoder implements Encoder
{
    private final CodeLookup schema;

    public PayloadEncoder()
    {
        // Schema table of type 1, used for the header code and for property ids.
        this.schema = CodeTableFactory.forType(1);
    }

    /**
     * Needs "payload26" (UTF-8 text) or "payload64" (decoded); payload26 wins if both are present,
     * and neither throws. Without "properties" the payload is passed on untransformed.
     */
    @Override
    public JsonObject encode(JsonObject object) throws IOException
    {
        JsonObject encoded = ServiceLocator.jsonFactory.newObject();

        // Resolve payloads
        byte[] payload = null;
        if (object.hasKey("payload26"))
        {
            payload = object.getString("payload26").getBytes("UTF-8");
        } 
        else if (object.hasKey("payload64"))
        {
            payload = CredentialEncoder.decode(object.getString("payload64"));
        } 
        else
        {
            throw new IllegalArgumentException("No payload provided: cannot encode properties");
        }

        if (object.hasKey("properties"))
        {
            MessageEncoder pe = new MessageEncoder();

            // The header chunk must precede all property chunks.
            addHeader(pe);

            Object[] props = object.getValues("properties");
            for (int idx = 0; idx < props.length; idx++)
            {
                addProperty(props[idx], pe);
            }

            payload = pe.encrypt(payload);
        }

        // Both outputs come from this UTF-8 string: payload64 encodes its bytes, not the payload
        // array directly.
        String strPayload = new String(payload, "UTF-8");
        encoded.putString("payload26", strPayload);
        encoded.putString("payload64", CredentialEncoder.encode(strPayload.getBytes("UTF-8")));

        return encoded;
    }

    /**
     * Adds a header for the binary encoder for the properties chunk to pe
     * @param pe The encoder to write the header to
     * @throws IOException
     */
    private void addHeader(MessageEncoder pe) throws IOException
    {
        // Header code comes from schema entry 100 and is always written with value 1.
        final CodeEntry headerEntry = this.schema.lookup(100);

        pe.writeChunk(headerEntry.getCode(), 1);
    }

    /**
     * Adds a single property (in object) to the binary encoder pe
     * @param object Object to encode
     * @param pe Encoder to write to
     * @throws IOException
     */
    private void addProperty(Object object, MessageEncoder pe) throws IOException
    {
        // Non-object entries and entries lacking id or value are skipped silently; an id with no
        // schema entry throws instead.
        if (!(object instanceof JsonObject))
        {
            return;
        }

        JsonObject props = (JsonObject)object;
        
        if (!props.hasKey("id") || !props.hasKey("value"))
        {
            return;
        }

        CodeEntry lookup = null;

        // Property 66 uses a fixed schema entry instead of a lookup by id
        if (props.getInt("id") == 66)
        {
            lookup = new CodeEntry(52, 66);
        }
        else
        {
            lookup = this.schema.lookup(props.getInt("id"));
        }

        if (lookup == null)
        {
            throw new IllegalArgumentException("No schema field found for provided ID: unable to encode property");
        }

        addTypedValue(props, lookup, pe);
    }

    /**
     * Add a single value to the encoder pe.
     * Only written when the field lookup uses a substitution decoder.
     * The value is retrieved from the property JsonObject
     * under the "value" key.
     *
     * @param props the property
     * @param lookup the schema field of the property
     * @param pe the encoder to write to
     * @throws IOException
     */
    private void addTypedValue(JsonObject props, CodeEntry lookup, MessageEncoder pe) throws IOException
    {
        // The value is read as a long and written only for fields with a SubstitutionDecoder;
        // other fields add nothing.
        if (lookup.getDecoder() instanceof SubstitutionDecoder)
        {
            pe.writeChunk(lookup.getCode(), props.getLong("value"));
        }
    }
}
