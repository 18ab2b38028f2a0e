package com.privelio.itranslate.app.activities;

import com.privelio.itranslate.app.model.Dialect;

/**
 * Process-wide holder for a single dialect listener, used to deliver the picker's result.
 */
public class DialectNotifier {
    private static DialectNotifier instance = null;

    private DialectListener listener;

    /**
     * Singleton accessor
     *
     * @return the shared notifier
     */
    public static DialectNotifier getInstance() {
        if (DialectNotifier.instance == null) {
            DialectNotifier.instance = new DialectNotifier();
        }

        return DialectNotifier.instance;
    }

    /**
     * Sets the listener which will get notified then the dialects change
     *
     * @param dl a Listener for the event.
     */
    public void setListener(DialectListener dl) {
        // Replaces any earlier listener; passing null detaches it. The notifier keeps the
        // reference until it is replaced.
        listener = dl;
    }

    /**
     * Notifies the listener that the dialects have changed
     *
     * @param inputDialect  The current input dialect
     * @param outputDialect The current output dialect
     */
    public void notifyDialectsChanged(Dialect inputDialect, Dialect outputDialect) {
        // With no listener set, the change is dropped.
        if (listener != null) {
            listener.onDialectsChanged(inputDialect, outputDialect);
        }
    }

    public interface DialectListener {
        void onDialectsChanged(Dialect inputDialect, Dialect outputDialect);
    }
}
