/*
 * Builds the dependency-injection module that wires the data, sync and UI layer objects together
 * through Koin. The static appModule field is built once when the class loads: ModuleDSLKt.module
 * runs defineModule, which registers one binding per needed type. Each binding pairs a creator
 * method below with a BeanDefinition under the root scope, a primary type and an optional name,
 * and the definition is then indexed in the module. Long-lived objects are singles and per-request
 * objects are factories. The database single is shared by every DAO and repository creator, which
 * fetch it from the scope when they are first resolved, and named qualifiers keep apart bindings
 * that share a type.
 */
package api;

import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.KoinDefinition;
import org.koin.core.definition.Kind;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.instance.SingleInstanceFactory;

import org.koin.core.module.Module;

import org.koin.core.parameter.ParametersHolder;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.qualifier.QualifierKt;

import org.koin.core.registry.ScopeRegistry;

import org.koin.core.scope.Scope;

import org.koin.dsl.ModuleDSLKt;

import app.activity.ActivityViewModel;
import app.core.LanguageManager;
import app.core.LocationManager;
import app.core.SecurityProvider;
import app.dap.formlist.FormListViewModel;
import app.editor.LoginViewModelHolder;
import app.form.BinaryOutboxDao;
import app.form.CustomLookupDao;
import app.form.EventLogDao;
import app.form.FormContentDao;
import app.form.FormContentRepository;
import app.form.FormDao;
import app.form.FormDataDao;
import app.form.FormDataRepository;
import app.form.FormSpecificLookupDao;
import app.form.FormViewDao;
import app.form.FormViewRepository;
import app.form.LabelDao;
import app.form.LookupDao;
import app.form.LookupsMetaDataDao;
import app.form.OutboxBatchSync;

import com.quarivo.mobilepro.dap.BinaryOutboxUploader;
import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.dap.DapAnalyticsImpl;
import com.quarivo.mobilepro.dap.DapApiService;
import com.quarivo.mobilepro.dap.DapFileManager;
import com.quarivo.mobilepro.dap.DapInjectable;
import com.quarivo.mobilepro.dap.DapLabelProvider;
import com.quarivo.mobilepro.dap.DapLookupSync;
import com.quarivo.mobilepro.dap.DapObservableFacade;
import com.quarivo.mobilepro.dap.DapRepository2;
import com.quarivo.mobilepro.dap.DapServices;
import com.quarivo.mobilepro.dap.DapSessionApi;
import com.quarivo.mobilepro.dap.DapDataSourceDownloader;
import com.quarivo.mobilepro.dap.DapSummaryService;
import com.quarivo.mobilepro.dap.DapSyncManager;
import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.dap.DapUserService;
import com.quarivo.mobilepro.dap.DapViewModelBase;
import com.quarivo.mobilepro.dap.FormMetadataDownloader;
import com.quarivo.mobilepro.dap.LocationProvider;
import com.quarivo.mobilepro.dap.SyncRepositoryImpl;
import com.quarivo.mobilepro.dap.store.DapDatabase;
import com.quarivo.mobilepro.dap.store.DapRepository;
import com.quarivo.mobilepro.dap.store.FormStore;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValueSerializer;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValue;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRepeaterValueSerializer;
import com.quarivo.mobilepro.dap.store.entities.metadata.GsonUTCDateAdapter;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatchSerializer;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntitySerializer;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataChangeViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFilterViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataInfoViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.ParametersViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.RelatedDataListViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.SubFormDataViewModel;
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryViewModel;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

/**
 * Holds only static members, and being abstract it cannot be instantiated. Callers use it only
 * through the appModule field, which they pass to Koin when the application starts.
 */
public abstract class AppModule {
    /**
     * The module is built with Koin's default createdAtStart of false. As a result, the
     * get_createdAtStart() checks in defineModule stay false and every single is created lazily on
     * its first lookup.
     */
    public static final Module appModule = ModuleDSLKt.module(false, (module) -> {
        // The cast is needed because the module block arrives as an untyped Kotlin function
        // argument. Returning defineModule's Unit result satisfies the Kotlin function type that
        // the block must have.
        return defineModule((Module) module);
    });

    /**
     * Bound under DapObservableFacade, so a lookup of that interface gets a DapSyncManager. It is
     * created once and then cached.
     */
    private static final DapObservableFacade createSyncManager(Scope scope, ParametersHolder it) {
        // These null checks throw if Koin ever passes a null scope or parameter holder. Every
        // creator in this class keeps the same two checks and then ignores the parameter holder,
        // so values passed with get() are never read.
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapSyncManager();
    }

    /**
     * Resolved through the DapInjectable binding near the end of defineModule. It is a single, so
     * the first lookup creates a DapServices object and later lookups reuse it.
     */
    private static final DapInjectable createServices(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapServices();
    }

    /**
     * Bound under DapTextResolver as a single, so every resolver lookup shares one
     * DapLabelProvider.
     */
    private static final DapTextResolver createLabelProvider(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapLabelProvider();
    }

    /**
     * The uploader is exposed only as DapViewModelBase. A lookup must ask for that type, because
     * the concrete class has no key of its own.
     */
    private static final DapViewModelBase createBinaryOutboxUploader(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new BinaryOutboxUploader();
    }

    /**
     * Every DAO and repository creator below depends on this single. The first of them to run
     * triggers the database creation, and all later ones share that same instance.
     */
    private static final DapDatabase createDatabase(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // androidContext reads the Android context that was registered with Koin at startup. If
        // the application was started without one, this lookup fails and so does every object that
        // needs the database.
        return DapDatabase.Companion.getDatabase(ModuleExtKt.androidContext(scope));
    }

    /**
     * Wraps the shared database in a FormContentRepository and exposes it only as FormContentDao,
     * so callers never see the repository class.
     */
    private static final FormContentDao createFormContentRepository(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The two null arguments mean no qualifier and no parameters. They select the single
        // unnamed DapDatabase binding, so this gets the same object as every other database
        // lookup.
        return new FormContentRepository((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null));
    }

    /**
     * Same pattern as the content repository: the shared database goes into a FormDataRepository,
     * which is bound under FormDataDao.
     */
    private static final FormDataDao createFormDataRepository(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new FormDataRepository((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null));
    }

    /**
     * Same pattern again: a FormViewRepository around the shared database, bound under
     * FormViewDao.
     */
    private static final FormViewDao createFormViewRepository(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new FormViewRepository((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null));
    }

    // Registers the DAP singletons, factories and view models of this module.
    private static final Unit defineModule(Module module) {
        // Koin passes the module being built. The check stops a null module before any
        // registration is attempted.
        Intrinsics.checkNotNullParameter(module, "module");
        // The raw Function2 takes Object arguments, so the lambda casts them back. Koin calls it
        // with the scope doing the resolving and the parameters given to get(). The variable is
        // reassigned for each binding that follows.
        Function2 definition = (scope, parameters) -> {
            return createNetworkApi((Scope) scope, (ParametersHolder) parameters);
        };
        // All bindings in this module use the root scope qualifier. They are therefore found from
        // the root scope, not tied to an activity or other child scope.
        Qualifier qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        // This one Kind.Singleton value is reused for every single below. The factory bindings use
        // factoryKind, set further down.
        Kind kind = Kind.Singleton;
        // An empty list means the binding is keyed only by its primary type. Asking for a
        // supertype or another interface of NetworkApi will not find it.
        List secondaryTypes = CollectionsKt.emptyList();
        // The arguments are scope qualifier, primary type, name, creator, kind and secondary
        // types. Here ApiService resolves to a NetworkApi with no name.
        BeanDefinition beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(ApiService.class), (Qualifier) null, definition, kind, secondaryTypes);
        // The instance factory calls the creator on the first lookup and keeps the result. Later
        // lookups return that object without calling createNetworkApi again.
        SingleInstanceFactory instanceFactory = new SingleInstanceFactory(beanDefinition);
        // Indexing stores the factory under a key built from the primary type, the name and the
        // scope qualifier. Two bindings of one type therefore stay apart only if their names
        // differ.
        module.indexPrimaryType(instanceFactory);
        // The module was built with createdAtStart false, so this branch is skipped and the single
        // is created only on its first lookup. The check stays so that an eager module would work
        // without other changes.
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        // This builds the same wrapper that the DSL's single() returns. Nothing is chained onto
        // it, so no extra types or options are added to the binding.
        new KoinDefinition(module, instanceFactory);
        // Because creation is lazy, a creator may depend on a type that is registered later in
        // this method. Lookups happen only after the whole module is loaded.
        definition = (scope, parameters) -> {
            return createLookupSync((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // A lookup of DapUserService receives a DapLookupSync instance, made by createLookupSync.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapUserService.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createSyncRepository((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapApiService resolves to a SyncRepositoryImpl made by createSyncRepository. It is
        // cached as a single.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapApiService.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormMetadataDownloader((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapSummaryService resolves to a FormMetadataDownloader. Only the creator name and the
        // bound type connect the two.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapSummaryService.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createDapDataSourceDownloader((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The primary type and the concrete class are the same here, so DapDataSourceDownloader is
        // looked up by its own class.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapDataSourceDownloader.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createSyncManager((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The sync manager single is keyed by DapObservableFacade, not by DapSyncManager.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapObservableFacade.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createBinaryOutboxUploader((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The binary outbox uploader is cached once and returned for every DapViewModelBase
        // lookup.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapViewModelBase.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createDatabase((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The database binding is an unnamed single. Every scope.get of DapDatabase in the
        // creators below therefore returns this one instance, so all repositories and DAOs share
        // one connection object.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapDatabase.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormContentRepository((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The first lookup of FormContentDao makes the repository and may also trigger the
        // database creation. Both objects are then cached.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormContentDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormDataRepository((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // FormDataDao is cached once, so every caller shares one FormDataRepository over the
        // shared database.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormViewRepository((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // FormViewDao follows the same single pattern as the two repositories above.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormViewDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormSpecificLookupDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The DAO bindings from here down to EventLogDao each wrap a database getter in a single.
        // A getter runs at most once for the life of the cached instance.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormSpecificLookupDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createLookupsMetaDataDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The LookupsMetaDataDao binding resolves through the shared database's getter.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LookupsMetaDataDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFormDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The FormDao binding is cached after one call to getFormDao.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createLookupDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The LookupDao binding is cached after one call to getLookupDao.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LookupDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createOutboxBatchSync((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // OutboxBatchSync comes from a database getter too, so it is registered the same way as
        // the DAOs, not as a standalone object.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(OutboxBatchSync.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createBinaryOutboxDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The BinaryOutboxDao binding is cached after one call to getBinaryOutboxDao.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(BinaryOutboxDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createCustomLookupDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The CustomLookupDao binding is cached after one call to getCustomLookupDao.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(CustomLookupDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createLabelDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The LabelDao binding is cached after one call to getLabelDao.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LabelDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createEventLogDao((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // EventLogDao is the last binding drawn from the database. The bindings that follow
        // construct their objects directly.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(EventLogDao.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createDapRepository((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // FormStore resolves to a DapRepository built with no constructor arguments. Unlike the
        // repositories above, it is given no database here.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormStore.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createFileManager((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapRepository2 resolves to a DapFileManager. A lookup of DapFileManager itself has no
        // key and would not find it.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapRepository2.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createLocationProvider((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapSessionApi resolves to a LocationProvider instance, cached as a single.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapSessionApi.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createAnalytics((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapAnalytics resolves to DapAnalyticsImpl, one shared instance.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapAnalytics.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createGson((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // One Gson instance, with all its registered adapters, is shared by every component that
        // asks for Gson.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(Gson.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createIsoDateFormat((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // This SimpleDateFormat binding has no name, so an unqualified get of SimpleDateFormat
        // returns the ISO format. The file-name format must be asked for by name.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(SimpleDateFormat.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        // The name "filenames" separates the second SimpleDateFormat binding from the unnamed one.
        // Both have the same primary type and scope, so without a name they would map to the same
        // key.
        Qualifier filenamesQualifier = QualifierKt.named("filenames");
        definition = (scope, parameters) -> {
            return createFileNameDateFormat((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // Same type, scope and kind as the ISO format binding; only the filenamesQualifier
        // argument differs. Each name keeps its own cached instance.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(SimpleDateFormat.class), filenamesQualifier, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        // Factory bindings call their creator on every lookup and cache nothing. This is how the
        // current user and location, and each view model, are read fresh each time.
        Kind factoryKind = Kind.Factory;
        definition = (scope, parameters) -> {
            return createCurrentUser((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // Each UserEntity lookup calls createCurrentUser again, so it reflects whoever
        // SecurityProvider reports at that moment.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(UserEntity.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        FactoryInstanceFactory factory = new FactoryInstanceFactory(beanDefinition);
        // Factories skip the createdAtStart check because eager creation applies only to singles.
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createCurrentLocation((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // Like the user, LocationEntity is a factory, so every lookup reads the current location
        // anew.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LocationEntity.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createCurrentLanguage((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // This uses kind, which is Singleton, not factoryKind. The language returned by the first
        // lookup is cached and returned for all later lookups, even if LanguageManager later
        // reports another one.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LanguageEntity.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        // The view model names below let several FormDataViewModel bindings coexist. A caller
        // picks one by passing the matching name.
        Qualifier viewModelQualifier = QualifierKt.named("primary");
        definition = (scope, parameters) -> {
            return createFormDataViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // All five FormDataViewModel bindings (primary, info, change, filter and subcontrol) share
        // this primary type. An unnamed lookup of FormDataViewModel matches none of them, because
        // each key includes its name.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        // The name "info" selects the FormDataInfoViewModel subclass, returned typed as
        // FormDataViewModel.
        viewModelQualifier = QualifierKt.named("info");
        definition = (scope, parameters) -> {
            return createFormDataInfoViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        // The name "change" selects FormDataChangeViewModel, a new instance per lookup.
        viewModelQualifier = QualifierKt.named("change");
        definition = (scope, parameters) -> {
            return createFormDataChangeViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        // The name "filter" selects FormDataFilterViewModel, a new instance per lookup.
        viewModelQualifier = QualifierKt.named("filter");
        definition = (scope, parameters) -> {
            return createFormDataFilterViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        // This name is attached to the only FormSummeryViewModel binding. Callers must still pass
        // it, since an unnamed lookup builds a different key.
        viewModelQualifier = QualifierKt.named("dap_form_summery_view_model");
        definition = (scope, parameters) -> {
            return createFormSummeryViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // FormSummeryViewModel is its own primary type, not one of the FormDataViewModel group,
        // and it is created fresh on each lookup.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormSummeryViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        // The name "subcontrol" selects SubFormDataViewModel, the fifth binding keyed by
        // FormDataViewModel.
        viewModelQualifier = QualifierKt.named("subcontrol");
        definition = (scope, parameters) -> {
            return createSubFormDataViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // Reusing the FormDataViewModel type with a new name adds a separate key. It does not
        // replace the primary, info, change or filter bindings.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormDataViewModel.class), viewModelQualifier, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createFormListViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // The remaining view model bindings have no name and are looked up by their own class.
        // Each lookup returns a new object.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(FormListViewModel.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createRelatedDataListViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(RelatedDataListViewModel.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createActivityViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // ActivityViewModel is a factory, so two lookups give two separate instances that share no
        // state through Koin.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(ActivityViewModel.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createLoginViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // LoginViewModelHolder is created per lookup, like the other view models.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(LoginViewModelHolder.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createParametersViewModel((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // ParametersViewModel is the last factory; the last two bindings are singles again.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(ParametersViewModel.class), (Qualifier) null, definition, factoryKind, secondaryTypes);
        factory = new FactoryInstanceFactory(beanDefinition);
        module.indexPrimaryType(factory);
        new KoinDefinition(module, factory);
        definition = (scope, parameters) -> {
            return createServices((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapServices is bound under DapInjectable as a single. Registering it after the view
        // models is harmless, because no binding is created until its first lookup.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapInjectable.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        definition = (scope, parameters) -> {
            return createLabelProvider((Scope) scope, (ParametersHolder) parameters);
        };
        qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        secondaryTypes = CollectionsKt.emptyList();
        // DapTextResolver is the last binding. After it the module holds every key that callers of
        // this module can resolve.
        beanDefinition = new BeanDefinition(qualifier, Reflection.getOrCreateKotlinClass(DapTextResolver.class), (Qualifier) null, definition, kind, secondaryTypes);
        instanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(instanceFactory);
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(instanceFactory);
        }

        new KoinDefinition(module, instanceFactory);
        // Returning Unit.INSTANCE satisfies the Kotlin module block, which expects a Unit result.
        return Unit.INSTANCE;
    }

    /**
     * This is the creator behind the first binding: ApiService resolves to a new NetworkApi, made
     * once and cached.
     */
    private static final ApiService createNetworkApi(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new NetworkApi();
    }

    /**
     * Returns DapLookupSync typed as DapUserService, the type its binding is keyed by.
     */
    private static final DapUserService createLookupSync(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapLookupSync();
    }

    /**
     * The DAO is taken from the shared database once and cached as a single. Each later
     * FormSpecificLookupDao lookup returns that same object rather than calling getFormSpecificLookupDao()
     * again.
     */
    private static final FormSpecificLookupDao createFormSpecificLookupDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The value returned by getFormSpecificLookupDao() is bound under FormSpecificLookupDao. Koin looks
        // it up only by that declared type.
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getFormSpecificLookupDao();
    }

    private static final LookupsMetaDataDao createLookupsMetaDataDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Like the other DAO creators, this fetches the shared database single and returns one of
        // its getters' results. The binding then caches that value.
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getLookupsMetaDataDao();
    }

    private static final FormDao createFormDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getFormDao();
    }

    private static final LookupDao createLookupDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getLookupDao();
    }

    private static final OutboxBatchSync createOutboxBatchSync(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // OutboxBatchSync is taken from the database like a DAO, so it shares the database
        // instance used by all the DAO bindings.
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getOutboxBatchSync();
    }

    private static final BinaryOutboxDao createBinaryOutboxDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getBinaryOutboxDao();
    }

    private static final CustomLookupDao createCustomLookupDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getCustomLookupDao();
    }

    private static final LabelDao createLabelDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getLabelDao();
    }

    private static final EventLogDao createEventLogDao(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return ((DapDatabase) scope.get(Reflection.getOrCreateKotlinClass(DapDatabase.class), null, null)).getEventLogDao();
    }

    /**
     * The returned type FormStore matches the binding key. The concrete DapRepository is hidden
     * from callers.
     */
    private static final FormStore createDapRepository(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapRepository();
    }

    /**
     * SyncRepositoryImpl is returned as DapApiService, the type its binding is keyed by.
     */
    private static final DapApiService createSyncRepository(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new SyncRepositoryImpl();
    }

    /**
     * DapFileManager is returned as DapRepository2, the type its binding is keyed by.
     */
    private static final DapRepository2 createFileManager(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapFileManager();
    }

    /**
     * LocationProvider is returned as DapSessionApi, the type its binding is keyed by.
     */
    private static final DapSessionApi createLocationProvider(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new LocationProvider();
    }

    /**
     * DapAnalyticsImpl is returned as the DapAnalytics interface, the type its binding is keyed
     * by.
     */
    private static final DapAnalytics createAnalytics(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapAnalyticsImpl();
    }

    private static final Gson createGson(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // UPPER_CAMEL_CASE capitalises the first letter of each field name in JSON, so a field
        // formId is written and read as FormId. The registered adapters take over for the outbox,
        // control value, repeater value and Date types in place of Gson's reflective handling.
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).registerTypeAdapter(DapOutboxBatch.class, new DapOutboxBatchSerializer()).registerTypeAdapter(DapOutboxEntity.class, new DapOutboxEntitySerializer()).registerTypeAdapter(DapControlValue.class, new DapControlValueSerializer()).registerTypeAdapter(DapRepeaterValue.class, new DapRepeaterValueSerializer()).registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
        // create() is declared by a Java library, so Kotlin cannot know it never returns null.
        // This check throws if a null ever comes back, rather than returning it to a caller.
        Intrinsics.checkNotNullExpressionValue(gson, "create(...)");
        return gson;
    }

    // ISO-8601 timestamps in UTC.
    private static final SimpleDateFormat createIsoDateFormat(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Locale.US keeps the digits in ASCII on devices set to other locales. The quoted T and Z
        // are literal text, so the output has the shape yyyy-MM-ddTHH:mm:ss.SSSZ with three digits
        // of milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The Z in the pattern is only a literal letter. Setting UTC here makes the printed time
        // actually be UTC; without it the device's local time would appear next to the Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // UTC timestamps used in file names.
    private static final SimpleDateFormat createFileNameDateFormat(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The pattern has no colons, spaces or separators other than the underscore, so a
        // timestamp of this shape can be part of a file name. Locale.US keeps the digits in ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        // UTC makes names generated on devices in different time zones comparable, and sorting
        // them as text keeps them in time order.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static final UserEntity createCurrentUser(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Because this is a factory creator, getCurrentUser is called on every UserEntity lookup,
        // not just once.
        return SecurityProvider.getInstance().getCurrentUser();
    }

    private static final LocationEntity createCurrentLocation(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each LocationEntity lookup calls getCurrentLocation again, so the result is whatever
        // LocationManager holds at that moment.
        return LocationManager.getInstance().getCurrentLocation();
    }

    private static final LanguageEntity createCurrentLanguage(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Unlike the user and location creators, this runs only once, because its binding is a
        // single. Later lookups return the cached language.
        return LanguageManager.getInstance().getCurrentLanguage();
    }

    private static final FormDataViewModel createFormDataViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // This is the binding named "primary". It builds the base FormDataViewModel class, not one
        // of its subclasses.
        return new FormDataViewModel();
    }

    /**
     * FormMetadataDownloader is returned as DapSummaryService, the type its binding is keyed by.
     */
    private static final DapSummaryService createFormMetadataDownloader(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new FormMetadataDownloader();
    }

    /**
     * DapDataSourceDownloader is the only data-layer single here whose concrete class is also its
     * lookup type.
     */
    private static final DapDataSourceDownloader createDapDataSourceDownloader(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DapDataSourceDownloader();
    }

    private static final FormDataViewModel createFormDataInfoViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // Returns the subclass through the base type, so the "info" binding can share the
        // FormDataViewModel key space with the other named view models.
        return new FormDataInfoViewModel();
    }

    private static final FormDataViewModel createFormDataChangeViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The "change" binding gets this subclass upcast to FormDataViewModel. Callers must
        // downcast to reach members specific to the subclass.
        return new FormDataChangeViewModel();
    }

    private static final FormDataViewModel createFormDataFilterViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The "filter" binding gets this subclass, upcast to FormDataViewModel like the others.
        return new FormDataFilterViewModel();
    }

    private static final FormSummeryViewModel createFormSummeryViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The return type is the summary view model itself, matching its binding's primary type.
        // It shares no key with the FormDataViewModel group.
        return new FormSummeryViewModel();
    }

    private static final FormDataViewModel createSubFormDataViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // The "subcontrol" binding gets SubFormDataViewModel, upcast to FormDataViewModel.
        return new SubFormDataViewModel();
    }

    private static final FormListViewModel createFormListViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new FormListViewModel on every call. Nothing from the scope is injected through the
        // constructor.
        return new FormListViewModel();
    }

    private static final RelatedDataListViewModel createRelatedDataListViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new RelatedDataListViewModel on every call.
        return new RelatedDataListViewModel();
    }

    private static final ActivityViewModel createActivityViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new ActivityViewModel on every call.
        return new ActivityViewModel();
    }

    private static final LoginViewModelHolder createLoginViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new LoginViewModelHolder on every call.
        return new LoginViewModelHolder();
    }

    private static final ParametersViewModel createParametersViewModel(Scope scope, ParametersHolder it) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new ParametersViewModel on every call. It is the last creator used by the factory
        // bindings.
        return new ParametersViewModel();
    }
}
