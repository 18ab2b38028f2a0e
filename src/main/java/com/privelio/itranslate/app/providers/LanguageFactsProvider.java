/*
 * Loads a JSON array of language facts from a raw resource once, in the constructor, and parses it
 * with Gson into a list. It then hands out a uniformly random entry on each request.
 */
package com.privelio.itranslate.app.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privelio.itranslate.app.model.LanguageFact;
import com.privelio.itranslatevoiceandroid.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class LanguageFactsProvider {

    private ArrayList<LanguageFact> mLanguageFacts;
    private Random mRandomGenerator;

    public LanguageFactsProvider(Context ctx) {
        String jsonString = loadJSONAsString(ctx);

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LanguageFact objects rather than untyped maps.
        Type listType = new TypeToken<ArrayList<LanguageFact>>() {
        }.getType();
        mLanguageFacts = new Gson().fromJson(jsonString, listType);

        mRandomGenerator = new Random();
    }

    public LanguageFact getRandomLanguageFact() {
        // nextInt needs a positive bound, so the list must hold at least one fact; with three
        // facts the index is 0, 1 or 2.
        int randomNumber = mRandomGenerator.nextInt(mLanguageFacts.size());

        return mLanguageFacts.get(randomNumber);
    }

    private static String loadJSONAsString(Context ctx) {

        Writer writer = new StringWriter();
        try {
            InputStream inputStream = ctx.getResources().openRawResource(R.raw.language_facts);
            // The buffer is sized from available() and refilled until read returns -1; any
            // exception is swallowed and whatever was written so far, possibly nothing, is
            // returned.
            int n = inputStream.available();
            char[] buffer = new char[n];
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int nRead;
            try {
                while ((nRead = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, nRead);
                }
                inputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return writer.toString();
    }
}
