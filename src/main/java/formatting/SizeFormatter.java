package formatting;

import java.util.Locale;

/**
 * Byte counts as text for people: 512 B, 1.5 KB, 2.0 MB.
 */
public class SizeFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // unit is the power of 1024: 1536 bytes gives 1, printed as "1.5 KB".
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
