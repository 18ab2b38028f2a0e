/*
 * Gives the app one shared PhrasebookProvider, created lazily from the first caller's context. Its
 * methods pass phrasebook entries straight to a PhrasebookStorage instance for reading, inserting,
 * updating, deleting and duplicate checks.
 */
package com.privelio.itranslate.app.providers;

import android.content.Context;

import com.privelio.itranslate.app.widgets.PhrasebookStorage;
import com.privelio.itranslate.app.model.PhrasebookEntry;

import java.util.ArrayList;

public class PhrasebookProvider {

    /**
     * Lives for the rest of the process once created, keeping the storage object it owns.
     */
    private static PhrasebookProvider mInstance = null;
    private PhrasebookStorage mDatabase;

    /**
     * Later calls ignore their context and return the instance built on the first call.
     */
    public static PhrasebookProvider getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PhrasebookProvider(ctx);
        }

        return mInstance;
    }

    private PhrasebookProvider(Context ctx) {
        mDatabase = new PhrasebookStorage(ctx);
    }

    public ArrayList<PhrasebookEntry> getPhrasebookEntries() {
        return mDatabase.getEntries();
    }

    public void addPhrasebookEntry(PhrasebookEntry newEntry) {
        mDatabase.insert(newEntry);
    }

    public void updatePhrasebookEntry(PhrasebookEntry updateEntry) {
        mDatabase.update(updateEntry);
    }

    public void deletePhrasebookEntry(PhrasebookEntry deletedEntry) {
        mDatabase.delete(deletedEntry);
    }

    /**
     * True when an entry with this exact text in this dialect is already stored, as judged by the
     * storage.
     */
    public boolean entryAlreadyExists(String text, String dialectKey) {
        return mDatabase.exists(text, dialectKey);
    }
}
