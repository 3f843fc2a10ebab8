package ix.com.android.VirtualCountdown;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
