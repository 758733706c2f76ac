// Stand-in for the Teads SDK's AdFailedReason (tv.teads.sdk.android is not served): why a load failed.
package tv.teads.sdk.android;

public class AdFailedReason {
    private final String type;
    private final String message;

    public AdFailedReason(String type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
