/*
 * Pulls resultStatus and result out of a raw string; memo is not kept.
 */
package com.cydador.go.baodian.wxapi;

/**
 * The payment SDK's result string, {@code resultStatus={..};memo={..};result={..}}, split into its
 * parts. A value ends at the next "};", the last one at the last "}". Null input gives nulls.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        if (raw != null) {
            resultStatus = value(raw, "resultStatus={");
            result = value(raw, "result={");
        }
    }

    private static String value(String raw, String key) {
        int begin = raw.indexOf(key);
        if (begin < 0) {
            return null;
        }
        begin += key.length();
        // For "resultStatus={a};memo={};result={ok}", resultStatus ends at the first "};" giving
        // "a"; result has no "};" after it, so it ends at the last '}', giving "ok".
        int end = raw.indexOf("};", begin);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // No '}' at or after the value gives null.
        return end < begin ? null : raw.substring(begin, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
