/*
 * Public entry point to the SDK. setup configures the authentication client, and initialize builds
 * the whole object graph once, registers shared objects as single bindings in the dependency
 * registry, and publishes the resulting SdkCore through SdkHolder. Each later getter, start and
 * stop reads that published core and throws NotInitializedException while it is absent. setup must
 * therefore run before start, stop or any getter, and repeated setup or initialize calls return
 * without effect once a core exists.
 */
package app.login;

import accessibility.SpeechOutput;

import analytics.AnalyticsSdk;
import analytics.EventTracker;
import analytics.SdkAnalytics;

import android.content.Context;

import app.auth.AuthProvider;

import app.barcode.scanner.ScannerStore;

import app.bluetooth.BluetoothService;

import app.cardreader.Translator;

import platform.ClockFactory;
import app.common.Flags;
import logging.Logger;

import app.core.AuthClient;
import app.core.LookupConfig;

import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;

import login.LoginHandler;

import app.http.HttpClient;

import app.interceptors.AppInfoInterceptor;
import app.interceptors.AuthInterceptor;
import app.interceptors.TokenInterceptor;

import app.logging.LoggerConfig;
import app.logging.Logging;

import app.modelpicker.ScannerFactoryProvider;

import app.net.UuidFactory;

import app.observables.Observables;

import app.payment.TransactionsManager;

import app.payment.choice.ChoiceAction;
import app.payment.choice.ChoiceFactory;

import app.reader2.ReaderSession2;

import app.refund2.ReasonProvider;
import app.refund2.ReasonProviderFactory;

import app.requirements.Requirements;

import app.sync.SessionRepository;
import app.sync.SyncService;

import app.tipping.PaymentController;

import app.update.UpdateNotificationManager;
import app.update.UpdateSessionFactory;

import di.Registry;
import di.Key;
import inject.Arguments;
import inject.Scope;

import okhttp3.OkHttpClient;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import net.ixrino.ConnectivityMonitor;

import payment.PaymentProvider;

import payment.tracking.PaymentView;
import payment.tracking.Tracker;
import payment.tracking.ViewFactory;

import payment.transaction.RefundFeature;

import paypal.qrc.setup.PayPalQrcComponent;

import threads.Scheduler;

public interface SdkFacade {
   /**
    * Companion is the singleton implementation, so callers go through SdkFacade.Companion rather
    * than constructing one.
    */
   SdkFacade.SdkFacadeImpl Companion = SdkFacade.SdkFacadeImpl.INSTANCE;

   void start();

   void stop();

   public static final class SdkFacadeImpl implements SdkFacade {
      public static final SdkFacadeImpl INSTANCE = new SdkFacadeImpl();
      private static final String versionName = "1.32.0";
      private static final int versionCode = 13200;

      private SdkFacadeImpl() {
         super();
      }

      /**
       * Builds in dependency order: logging and app info first, then the event tracker, HTTP
       * clients and connectivity monitor, then sessions, reader, update manager, refund feature
       * and tracker, and finally the core. The unlocked null check returns at once on the
       * already-initialized path.
       */
      private final void initialize(Context context, AuthClient authClient, boolean sessionFlag, boolean disableTracking, Flags flags) {
         if (SdkHolder.getCore() != null) {
            return;
         }

         // Checked again under the lock so that concurrent callers build the SDK only once.
         synchronized(this) {
            if (SdkHolder.getCore() == null) {
               LoggerConfig loggerConfig = new LoggerConfig.Builder(context).build();
               Logging.getInstance().setConfig(loggerConfig);
               // App info is tied to the auth client's unique device id and feeds the tracker
               // adapters, the app-info interceptor and several services below.
               AppInfo appInfo = AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, context, authClient.getClientInfo().getUniqueDeviceId());
               // Both analytics adapters share an observable of the same auth client and the same
               // app info.
               EventTracker.EventTrackerBuilder trackerBuilder = new EventTracker.EventTrackerBuilder(context)
                  .addAdapter(AnalyticsSdk.factory.create(Observables.observableFor(authClient), appInfo))
                  .addAdapter(SdkAnalytics.factory.create(Observables.observableFor(authClient), appInfo));
               long dispatchInterval;
               TimeUnit unit;
               // With the flag on, the dispatch timeout is 0 hours, otherwise 1 hour; both
               // branches use HOURS and only the amount differs.
               if (flags.getBoolean("Instant dispatch GDP events", false)) {
                  dispatchInterval = 0L;
                  unit = TimeUnit.HOURS;
               } else {
                  dispatchInterval = 1L;
                  unit = TimeUnit.HOURS;
               }

               trackerBuilder.setTimeout(dispatchInterval, unit);
               // Disabling is set on the builder before build, so the single tracker handed to
               // every consumer below is already disabled.
               if (disableTracking) {
                  trackerBuilder.disable();
               }

               EventTracker eventTracker = trackerBuilder.build();
               Monitor monitor = Monitor.COMPANION.invoke(context);
               AuthProvider authProvider = new AuthProvider(authClient);
               // One AuthInterceptor serves both as the OkHttp authenticator, which OkHttp
               // consults on authentication challenges, and as an application interceptor on every
               // request.
               AuthInterceptor authInterceptor = new AuthInterceptor(authClient);
               OkHttpClient restClient = new OkHttpClient.Builder()
                  .authenticator(authInterceptor)
                  .addInterceptor(authInterceptor)
                  .addInterceptor(new AppInfoInterceptor(appInfo))
                  .build();
               // The connectivity monitor gets a CallFactory over the base client, so its per-call
               // clients carry the auth and app-info interceptors but not the token interceptor
               // that is added only to sdkClient.
               ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.FACTORY.createMonitor(
                  context, Scheduler.INSTANCE.getMainScheduler(), new CallFactory(restClient), authProvider, ClockFactory.INSTANCE.getVersion()
               );
               // sessionFlag is used only by the session repository; setup always passes false.
               SessionRepository sessionRepository = SessionRepository.FACTORY.create(context, connectivityMonitor, appInfo, sessionFlag);
               BluetoothService bluetoothService = BluetoothService.PROVIDER.createService(context);
               Translator translator = Translator.factory.create(context, Observables.observableFor(authClient));
               ScannerStore scannerStore = ScannerStore.INSTANCE.create();
               Requirements requirements = PermissionStoreFactoryKt.createStore$default(
                  Requirements.Companion, authClient, monitor, bluetoothService, null, 8, null
               );
               ReaderSession2 readerSession = ReaderSession2.ReaderSessionFactory
                  .create(context, bluetoothService, connectivityMonitor, appInfo, authClient, eventTracker, translator, scannerStore, monitor);
               UpdateNotificationManager updateManager = UpdateNotificationManager.FACTORY
                  .create(context, readerSession, UpdateSessionFactory.factory.create(context));
               // sdkClient extends the base client with a TokenInterceptor appended after the
               // inherited interceptors; sessions, the registry binding and the component
               // installer use it.
               OkHttpClient sdkClient = restClient.newBuilder().addInterceptor(new TokenInterceptor(authClient)).build();
               PaymentView paymentView = ViewFactory.create(PaymentView.empty, eventTracker);
               // The login presenter receives the background scheduler; it serves both as the
               // core's LoginService and as the registry's LoginHandler.
               LoginPresenter loginPresenter = new LoginPresenter(authClient, Scheduler.INSTANCE.getBackgroundScheduler(), paymentView);
               // SessionFactory is handed to the refund feature, which can call it for a fresh
               // reason provider.
               SessionFactory sessionFactory = new SessionFactory(loginPresenter, sdkClient);
               RefundFeature refundFeature = RefundFeature.Companion
                  .create(authClient, connectivityMonitor, appInfo, monitor, translator, sessionFactory);
               Tracker tracker = Tracker.Companion.create(eventTracker);
               // The sync service starts here, before the core is published and independently of
               // start().
               SyncService.FACTORY.create(context, Observables.observableFor(authClient), sessionRepository).start();
               // The core is published only after the registry bindings below are done, so the
               // unlocked check above and the accessors never see an unfinished SDK.
               SdkCore core = new SdkCore(
                  translator,
                  bluetoothService,
                  loginPresenter,
                  readerSession.getTransactions(),
                  scannerStore,
                  readerSession.getScannerFactory(),
                  refundFeature,
                  tracker,
                  readerSession,
                  updateManager,
                  monitor,
                  Scheduler.INSTANCE.getBackgroundScheduler(),
                  connectivityMonitor
               );
               // Each binding is single and its provider ignores scope and arguments, so every
               // lookup yields the instance built above. The requirements, login handler, speech
               // output and payment controller keys are unqualified; the rest carry a string
               // qualifier.
               Registry.Binder registry = Registry.INSTANCE.newBinder();
               registry.single(new Key<>(Requirements.class), new ServiceProvider(requirements));
               registry.single(new Key<>(LoginHandler.class), new EventSinkProvider(loginPresenter));
               registry.single(new Key<>(SpeechOutput.class), new StoreProvider(readerSession.getPaymentPresenter().getSpeechOutput()));
               registry.single(new Key<>(PaymentController.class), new ModuleProvider(readerSession.getTransactions().getConfig()));
               registry.single(new Key<>(OkHttpClient.class, "Alipay"), new ClientProvider(sdkClient));
               registry.single(new Key<>(Context.class, "Alipay"), new ContextProvider(context));
               registry.single(new Key<>(Flags.class, "Alipay"), new FlagsProvider(flags));
               registry.single(new Key<>(AuthClient.class, "Alipay"), new ConfigProvider(authClient));
               registry.single(new Key<>(EventTracker.class, "Alipay"), new TrackerProvider(eventTracker));
               registry.single(new Key<>(Monitor.class, "Alipay"), new StorageProvider(monitor));
               registry.single(new Key<>(AppInfo.class, "Alipay"), new DeviceInfoProvider(appInfo));
               // The installer receives the open binder, so it can add its own bindings before
               // done() is called.
               PayPalQrcComponent.installer.install(context, authClient, sdkClient, monitor, eventTracker, appInfo, registry, flags);
               registry.done();
               SdkHolder.setCore(core);
               return;
            }
         }
      }

      /**
       * Fills in defaults selected by mask bits: 8 resets disableTracking to false, and 16
       * replaces flags with an instance that answers through Flags.DefaultImpls. setup passes 24,
       * which is 8 plus 16, so both defaults apply and its null flags argument is never used. The
       * marker argument is ignored.
       */
      public static void initialize$default(SdkFacadeImpl impl, Context context, AuthClient authClient, boolean sessionFlag, boolean disableTracking, Flags flags, int mask, Object marker) {
         if ((mask & 8) != 0) {
            disableTracking = false;
         }

         if ((mask & 16) != 0) {
            flags = new Flags() {
               @Override
               public boolean getBoolean(String key, boolean defaultValue) {
                  return Flags.DefaultImpls.getBoolean(this, key, defaultValue);
               }
            };
         }

         impl.initialize(context, authClient, sessionFlag, disableTracking, flags);
      }

      /**
       * The four getters read the published core on each call and throw NotInitializedException
       * when it is null; none of them caches a reference.
       */
      public ScannerFactoryProvider getTransactionReader() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            return core.getTransactionReader();
         } else {
            throw new NotInitializedException();
         }
      }

      public RefundFeature getEventBus() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            return core.getEventBus();
         } else {
            throw new NotInitializedException();
         }
      }

      public TransactionsManager getSessionManager() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            return core.getSessionManager();
         } else {
            throw new NotInitializedException();
         }
      }

      public LoginService getHttpClient() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            return core.getHttpClient();
         } else {
            throw new NotInitializedException();
         }
      }

      /**
       * Returns early when a core already exists, so a second setup neither rebuilds the auth
       * config nor re-initializes AuthClient. Otherwise it builds a config from the application
       * context, a LookupConfig for the key, the redirect URL and a new HttpClient, initializes
       * the shared AuthClient, and then initializes the SDK with that instance.
       */
      public final void setup(Context context, String lookupKey, String redirectUrl) {
         if (SdkHolder.getCore() != null) {
            return;
         }

         AuthClient.AuthConfig config = AuthClient.AuthConfig.Companion.builder()
            .context(context.getApplicationContext())
            .appName("payments-sdk")
            .environment(new LookupConfig(lookupKey))
            .redirectUrl(redirectUrl)
            .httpClient(HttpClient.COMPANION.newBuilder().build())
            .build();
         AuthClient.Companion.init(config);
         // sessionFlag is always false from here, and the instance passed is the AuthClient
         // initialized just above.
         initialize$default(this, context, AuthClient.Companion.getInstance(), false, false, null, 24, null);
      }

      @Override
      public void start() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            core.start();
         } else {
            throw new NotInitializedException();
         }
      }

      @Override
      public void stop() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            core.stop();
         } else {
            throw new NotInitializedException();
         }
      }

      /**
       * Returns the captured client whatever scope and arguments are given, as do the typed
       * providers below for their own values.
       */
      public static final class ClientProvider extends Lambda<OkHttpClient> implements Function2<Scope, Arguments, OkHttpClient> {
         public final OkHttpClient client;

         public ClientProvider(OkHttpClient client) {
            super(2);
            this.client = client;
         }

         @Override
         public final OkHttpClient invoke(Scope scope, Arguments params) {
            return this.client;
         }
      }

      public static final class ConfigProvider extends Lambda<AuthClient> implements Function2<Scope, Arguments, AuthClient> {
         public final AuthClient authClient;

         public ConfigProvider(AuthClient authClient) {
            super(2);
            this.authClient = authClient;
         }

         @Override
         public final AuthClient invoke(Scope scope, Arguments params) {
            return this.authClient;
         }
      }

      public static final class ContextProvider extends Lambda<Context> implements Function2<Scope, Arguments, Context> {
         public final Context context;

         public ContextProvider(Context context) {
            super(2);
            this.context = context;
         }

         @Override
         public final Context invoke(Scope scope, Arguments params) {
            return this.context;
         }
      }

      public static final class DeviceInfoProvider extends Lambda<AppInfo> implements Function2<Scope, Arguments, AppInfo> {
         public final AppInfo appInfo;

         public DeviceInfoProvider(AppInfo appInfo) {
            super(2);
            this.appInfo = appInfo;
         }

         @Override
         public final AppInfo invoke(Scope scope, Arguments params) {
            return this.appInfo;
         }
      }

      /**
       * Untyped provider. The bridge casts its arguments and then returns the stored value, so a
       * non-Scope or non-Arguments argument throws ClassCastException.
       */
      public static final class EventSinkProvider extends Lambda implements Function2 {
         public final Object value;

         public EventSinkProvider(Object value) {
            super(2);
            this.value = value;
         }

         public final Object invoke(Scope scope, Arguments params) {
            return this.value;
         }

         @Override
         public Object invoke(Object scope, Object params) {
            return this.invoke((Scope)scope, (Arguments)params);
         }
      }

      public static final class FlagsProvider extends Lambda<Flags> implements Function2<Scope, Arguments, Flags> {
         public final Flags flags;

         public FlagsProvider(Flags flags) {
            super(2);
            this.flags = flags;
         }

         @Override
         public final Flags invoke(Scope scope, Arguments params) {
            return this.flags;
         }
      }

      /**
       * Same untyped pattern as EventSinkProvider, here backing the payment controller binding.
       */
      public static final class ModuleProvider extends Lambda implements Function2 {
         public final Object value;

         public ModuleProvider(Object value) {
            super(2);
            this.value = value;
         }

         public final Object invoke(Scope scope, Arguments params) {
            return this.value;
         }

         @Override
         public Object invoke(Object scope, Object params) {
            return this.invoke((Scope)scope, (Arguments)params);
         }
      }

      /**
       * Same untyped pattern as EventSinkProvider, here backing the requirements binding.
       */
      public static final class ServiceProvider extends Lambda implements Function2 {
         public final Object value;

         public ServiceProvider(Object value) {
            super(2);
            this.value = value;
         }

         public final Object invoke(Scope scope, Arguments params) {
            return this.value;
         }

         @Override
         public Object invoke(Object scope, Object params) {
            return this.invoke((Scope)scope, (Arguments)params);
         }
      }

      /**
       * Each invoke builds a new ChoiceAction from a new UUID out of UuidFactory.newTimeUuid, a
       * logger named Public, the wallet provider and sdkClient, then wraps it in a reason provider
       * with the default reason; nothing is cached between calls.
       */
      public static final class SessionFactory extends Lambda<ReasonProvider> implements Function0<ReasonProvider> {
         public final LoginPresenter loginPresenter;
         public final OkHttpClient restClient;

         public SessionFactory(LoginPresenter loginPresenter, OkHttpClient restClient) {
            super(0);
            this.loginPresenter = loginPresenter;
            this.restClient = restClient;
         }

         @Override
         public final ReasonProvider invoke() {
            UUID uuid = UuidFactory.newTimeUuid();
            Logger logger = Logger.Companion.create("Public");
            ChoiceAction choiceAction = ChoiceFactory.create(
               ChoiceAction.Companion,
               this.loginPresenter,
               PaymentProvider.Wallet.INSTANCE,
               uuid,
               this.restClient,
               logger
            );
            return ReasonProviderFactory.create(ReasonProvider.defaultReason, choiceAction);
         }
      }

      public static final class StorageProvider extends Lambda<Monitor> implements Function2<Scope, Arguments, Monitor> {
         public final Monitor monitor;

         public StorageProvider(Monitor monitor) {
            super(2);
            this.monitor = monitor;
         }

         @Override
         public final Monitor invoke(Scope scope, Arguments params) {
            return this.monitor;
         }
      }

      /**
       * Same untyped pattern as EventSinkProvider, here backing the speech output binding.
       */
      public static final class StoreProvider extends Lambda implements Function2 {
         public final Object value;

         public StoreProvider(Object value) {
            super(2);
            this.value = value;
         }

         public final Object invoke(Scope scope, Arguments params) {
            return this.value;
         }

         @Override
         public Object invoke(Object scope, Object params) {
            return this.invoke((Scope)scope, (Arguments)params);
         }
      }

      public static final class TrackerProvider extends Lambda<EventTracker> implements Function2<Scope, Arguments, EventTracker> {
         public final EventTracker tracker;

         public TrackerProvider(EventTracker tracker) {
            super(2);
            this.tracker = tracker;
         }

         @Override
         public final EventTracker invoke(Scope scope, Arguments params) {
            return this.tracker;
         }
      }
   }
}
