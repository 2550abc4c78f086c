/*
 * Chooses the platform's default Random: PlatformThreadLocalRandom when the Android SDK level is
 * 34 or higher or cannot be read, and the superclass's choice otherwise. The level is read once by
 * reflection and reused by every later call.
 */
package platform.sdk;

import compat.ThrowableCompat;

import kotlin.random.Random;

import kotlin.random.jdk8.PlatformThreadLocalRandom;

/**
 * Uses {@link PlatformThreadLocalRandom} when the SDK version is unknown or at least 34.
 */
public class VersionedProviderFactory extends ThrowableCompat {
    /**
     * An unknown SDK version counts as new enough, so PlatformThreadLocalRandom is chosen whenever
     * the version cannot be read.
     */
    private final boolean isSdkAtLeast(int apiLevel) {
        final Integer sdkInt = SdkVersion.getInstance().getSdkInt();

        return (sdkInt == null) ? true : sdkInt >= apiLevel;
    }

    @Override
    public Random defaultPlatformRandom() {
        return isSdkAtLeast(34)
            ? new PlatformThreadLocalRandom()
            : super.defaultPlatformRandom();
    }

    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();

        /**
         * Read once, when SdkVersion is first used and its singleton is created.
         */
        private final Integer sdkInt = obtainSdkVersion();

        public static SdkVersion getInstance() {
            return instance;
        }

        public Integer getSdkInt() {
            return sdkInt;
        }

        private static Integer obtainSdkVersion() {
            try {
                // The class is looked up by name, so the code still runs where Android classes are
                // absent; any failure, a non-Integer value, or a level of zero or less gives null.
                final Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                final Object sdkInt = versionClass.getField("SDK_INT").get(null);
                final Integer sdkIntValue = sdkInt instanceof Integer ? (Integer) sdkInt : null;

                return sdkIntValue == null || sdkIntValue <= 0 ? null : sdkIntValue;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }
}
