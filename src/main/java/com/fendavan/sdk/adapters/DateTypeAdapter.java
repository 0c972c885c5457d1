/*
 * Gson adapter that writes Date values as timezone-formatted strings and reads them back, both
 * through RokoTimeTools.
 */
package com.fendavan.sdk.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.fendavan.sdk.tools.RokoTimeTools;

import java.io.IOException;
import java.util.Date;

public class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        out.value(RokoTimeTools.toTZ(value.getTime()));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        long time = RokoTimeTools.parseTZ(in.nextString());
        return new Date(time);
    }
}
