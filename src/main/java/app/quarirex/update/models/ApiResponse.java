/*
 * Gson fills expiry_date by its field name. It stays null if the answer lacks that field.
 */
package app.quarirex.update.models;

/**
 * The login API's answer, read with Gson.
 */
public class ApiResponse {

    private String expiry_date;

    public String getExpiry_date() {
        return expiry_date;
    }
}
