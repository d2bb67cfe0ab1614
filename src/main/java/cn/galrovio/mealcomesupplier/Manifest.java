/*
 * Holds the app's permission names as string constants: one platform permission and one
 * package-scoped push-message permission.
 */
package cn.galrovio.mealcomesupplier;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "cn.galrovio.mealcomesupplier.permission.JPUSH_MESSAGE";
    }
}
