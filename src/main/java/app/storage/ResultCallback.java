/*
 * Callback passed to StoreHelper.loadSetting; it receives a status code and JSON text.
 */
package app.storage;

public interface ResultCallback {
    void onResult(int status, String json);
}
