package com.nuance.nmdp.speechkit;

import java.util.ArrayList;

/**
 * Stand-in for Nuance SpeechKit's recognition (see {@link SpeechKit}): the ranked texts heard. The
 * stand-in hears nothing, so it has none.
 */
public class Recognition {

    public interface Result {
        String getText();
    }

    private final ArrayList<Result> results = new ArrayList<Result>();

    public int getResultCount() {
        return results.size();
    }

    public Result getResult(int index) {
        return results.get(index);
    }
}
