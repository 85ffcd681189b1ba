package permission;

/**
 * Request codes of the runtime permissions the app asks for; onRequestPermissionsResult matches
 * on them.
 */
public class PermissionCode {
    /**
     * Another permission needs a different value, or their results cannot be told apart.
     */
    public static final int STORAGE = 1;
}
