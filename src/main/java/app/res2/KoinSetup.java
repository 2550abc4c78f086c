/*
 * Starts the Koin dependency-injection container, binding the given Application as Koin's Android
 * context and then loading AppModule.appModule into it.
 */
package app.res2;

import android.app.Application;
import api.AppModule;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;

public abstract class KoinSetup {
    /**
     * A null application throws before Koin is started.
     */
    public static final void initKoin(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        DefaultContextExtKt.startKoin(koinApplication -> configureKoin(application, koinApplication));
    }

    /**
     * Runs as startKoin's configuration lambda and returns Unit.INSTANCE because that lambda is a
     * Kotlin function returning Unit.
     */
    private static final Unit configureKoin(Application application, KoinApplication koinApplication) {
        Intrinsics.checkNotNullParameter(koinApplication, "koinApplication");
        KoinExtKt.androidContext(koinApplication, application);
        koinApplication.modules(AppModule.appModule);
        return Unit.INSTANCE;
    }
}
