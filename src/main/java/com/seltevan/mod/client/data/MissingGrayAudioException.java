/*
 * Unchecked exception that GrayQuoteClientState.play throws, before any sound plays or state
 * changes, when a quote's .ogg resource is absent; the message names the quote id and the expected
 * file.
 */
package com.seltevan.mod.client.data;

import net.minecraft.resources.ResourceLocation;

public class MissingGrayAudioException extends RuntimeException {
    public MissingGrayAudioException(String quoteId, ResourceLocation expectedFile) {
        super("The Gray quote '" + quoteId + "' has no audio yet — expected "
                + expectedFile + ".ogg to exist in resources. Add the file, "
                + "or remove/replace this quote in GrayQuotes until it does.");
    }
}
