package app.util;

/**
 * Module-id helpers for code that receives a module id as a plain int.
 */
public final class ModuleUtils {

    private ModuleUtils() {
    }

    /** True when module is the module with id moduleId (e.g. 15 incidents, 21 BBS). */
    public static boolean isModule(int module, int moduleId) {
        return module == moduleId;
    }
}
