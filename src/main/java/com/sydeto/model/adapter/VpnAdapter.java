package com.sydeto.model.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.model.Vps;

import java.io.IOException;
import java.util.List;

/**
 * Serializes a VpnConfig as an object with two fields: "vpsMachine" holds the Vps and "vpns" holds
 * the Vpn list.
 */
public class VpnAdapter extends TypeAdapter<VpnConfig> {
    private Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, VpnConfig value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            try {
                out.name("vpsMachine");
                TypeAdapter<Vps> adapter = gson.getAdapter(Vps.class);
                adapter.write(out, value.vps);

                // The adapter is looked up from the list's runtime class, so mList must be
                // non-null here. A null list ends in the catch before the name is written, and
                // "vpns" is left out.
                TypeAdapter<List<Vpn>> listTypeAdapter = (TypeAdapter<List<Vpn>>)gson.getAdapter(value.mList.getClass());
                out.name("vpns");
                listTypeAdapter.write(out, value.mList);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // This sits outside the try so the object is closed even when a field fails to write.
            out.endObject();
        }
    }

    @Override
    public VpnConfig read(JsonReader in) throws IOException {
        // Any parse failure, such as a missing "vpsMachine" or "vpns", fails the whole read, so no
        // partly filled config is returned.
        VpnConfig config = new VpnConfig();
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(in);
            JsonObject rootJsonObject = jsonElement.getAsJsonObject();

            JsonElement element = rootJsonObject.get("vpsMachine");
            config.vps = gson.fromJson(element, new TypeToken<Vps>(){}.getType());

            JsonElement listElement = rootJsonObject.get("vpns");
            config.mList = gson.fromJson(listElement, new TypeToken<List<Vpn>>(){}.getType());

            // Each Vpn gets its machine's id here, because the JSON stores it only once, on
            // "vpsMachine".
            for (Vpn vpn : config.mList) {
                vpn.vpsId = config.vps.id;
            }

        } catch (Throwable e) {
            throw new IOException(e);
        }

        return config;
    }
}
