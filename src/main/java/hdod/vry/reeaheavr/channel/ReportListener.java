/*
 * Single-method callback that receives a response as a plain string.
 */
package hdod.vry.reeaheavr.channel;

public interface ReportListener {
    void onResult(String response);
}
