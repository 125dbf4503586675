package net.ixrimex.dailynichirenwisdom.util;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.ixrimex.dailynichirenwisdom.model.Quote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteLoader {
    private static String readAsset(Context context, String fileName) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);

            // available() is taken as the whole file size, and a single read() fills the buffer,
            // so the entire asset is read in one pass.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
            // Curly apostrophes become plain ASCII quotes in the returned text.
            json = json.replace("’","'");
        } catch (IOException e) { e.printStackTrace(); json = null;}

        return json;
    }

    public static String toJson(Object object) {
        // Create an instance of the JSON mapper
        ObjectMapper mapper = new ObjectMapper();

        // Declare a variable. If an exception occurs we will return an empty string.
        String jsonString = "";

        try {
            // Get the object as JSON string
            jsonString = mapper.writeValueAsString(object);
        } catch (Exception e) {
            // Do nothing. We are going to return an empty string.
        }

        // Return the JSON string
        return jsonString;
    }

    public static ArrayList<Quote> parseQuotes(Context context, String fileName, boolean byNichiren) {
        ArrayList<Quote> quotes = new ArrayList<>();
        try {

            JSONObject obj = new JSONObject(readAsset(context, fileName));
            JSONArray jsonQuotes = obj.getJSONArray("quotes");

            for (int i = 0; i < jsonQuotes.length(); i++) {
                JSONObject jsonQuote = jsonQuotes.getJSONObject(i);

                Long id = jsonQuote.getLong("FIELD1");
                String text = jsonQuote.getString("FIELD2");
                String spanishText = jsonQuote.getString("FIELD3");

                Long authorId = 1L;
                // The author id comes from the byNichiren flag, not from the file: 1 by default, 2
                // when byNichiren.
                if (byNichiren) authorId = 2L;

                quotes.add(new Quote(id, text, spanishText, authorId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return quotes;
    }

    public static List<String> parseStringList(String list) {
        ObjectMapper mapper = new ObjectMapper();
        ArrayList<String> emptyList = new ArrayList<>();
        List<String> parsedList;

        try {
            // On any failure, including null or malformed input, an empty list comes back instead
            // of an exception.
            parsedList = mapper.readValue(list, new com.fasterxml.jackson.core.type.TypeReference<List<String>>(){});
        } catch (Exception e) {
            // Do nothing. We are going to return an empty list.
            parsedList = emptyList;
        }

        return parsedList;
    }
}
