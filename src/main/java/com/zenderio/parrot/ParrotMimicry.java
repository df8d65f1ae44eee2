/*
 * Cuts a chat message into punctuation-trimmed words and returns one to three of its final words
 * joined by single spaces, within a character budget, using the caller's random source to pick the
 * count.
 */
package com.zenderio.parrot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/**
 * Turns overheard chat into mimicry: the last handful of words a player typed,
 * ready to be squawked word for word.
 */
public final class ParrotMimicry {
    /** The most words a parrot will mimic at once. */
    public static final int MAX_WORDS = 3;
    /** Keeps a single runaway message from flooding chat. */
    public static final int MAX_LENGTH = 32;

    private ParrotMimicry() {
    }

    /** Returns the last few words of {@code message}, or empty if nothing is left once punctuation is trimmed. */
    public static Optional<String> snippet(String message, RandomSource random) {
        List<String> words = new ArrayList<>();
        for (String word : message.trim().split("\\s+")) {
            // Strips punctuation only at a word's ends, so "don't" survives while "..." becomes
            // empty and is dropped; a message of only punctuation or spaces yields empty.
            String cleaned = word.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "");
            if (!cleaned.isEmpty()) {
                words.add(cleaned);
            }
        }
        if (words.isEmpty()) {
            return Optional.empty();
        }

        // Picks between one and min(3, word count) words: five words give nextInt(3), so 1 to 3,
        // and a single word always gives 1.
        int wanted = 1 + random.nextInt(Math.min(MAX_WORDS, words.size()));
        StringBuilder snippet = new StringBuilder();
        for (int i = words.size() - 1; i >= words.size() - wanted; i--) {
            String word = words.get(i);
            // Words are prepended from the end, and the length includes the joining space; once
            // the next word would push the text past 32 characters the loop stops, keeping the
            // later words already taken.
            int length = snippet.isEmpty() ? word.length() : word.length() + 1 + snippet.length();
            if (length > MAX_LENGTH) {
                break;
            }
            snippet.insert(0, snippet.isEmpty() ? word : word + " ");
        }
        if (snippet.isEmpty()) {
            // One word longer than the whole budget: sample its tail.
            String last = words.getLast();
            // Reached only when the final word alone exceeds 32 characters, since only then does
            // the first pass break with nothing added; a 40-character word keeps its last 32.
            snippet.append(last.substring(last.length() - MAX_LENGTH));
        }
        return Optional.of(snippet.toString());
    }
}
