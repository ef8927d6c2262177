// Stand-in for ML Kit translate (com.google.mlkit:translate, not served here): Translation.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Translators need an on-device language model. No model exists here and none can be downloaded,
 * so a model download fails and so does every translation (the model is not on the device).
 */
public final class Translation {
    private Translation() {
    }

    public static Translator getClient(final TranslatorOptions options) {
        return new Translator() {
            private boolean closed;

            @Override
            public Task<Void> downloadModelIfNeeded() {
                return downloadModelIfNeeded(new DownloadConditions.Builder().build());
            }

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                return Tasks.forException(new MlKitException("No translation model for "
                        + options.getSourceLanguage() + " -> " + options.getTargetLanguage()
                        + " is available offline.", MlKitException.UNAVAILABLE));
            }

            @Override
            public Task<String> translate(String input) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("Translator is closed"));
                }
                return Tasks.forException(new MlKitException("The translation model for "
                        + options.getTargetLanguage() + " is not downloaded.", MlKitException.NOT_FOUND));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
