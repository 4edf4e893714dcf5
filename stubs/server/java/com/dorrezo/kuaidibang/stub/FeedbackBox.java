package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's store of the feedback user/feedback receives, per user phone; tests read it.
 */
public class FeedbackBox {

    private static final Map<String, List<String>> FEEDBACK = new HashMap<String, List<String>>();

    static synchronized void add(String phone, String content) {
        FEEDBACK.computeIfAbsent(phone, k -> new ArrayList<String>()).add(content);
    }

    public static synchronized List<String> of(String phone) {
        return new ArrayList<String>(FEEDBACK.getOrDefault(phone, new ArrayList<String>()));
    }
}
