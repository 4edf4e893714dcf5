package com.dorrezo.kuaidibang.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SMS gateway the server sends verification codes through: instead of texting,
 * it keeps the last code sent to each phone, where tests read it.
 */
public class SmsGateway {

    private static final Map<String, String> LAST = new HashMap<String, String>();

    static synchronized void send(String phone, String code) {
        LAST.put(phone, code);
    }

    public static synchronized String lastCode(String phone) {
        return LAST.get(phone);
    }
}
