/*
 * Defines the reader session as an observable ReaderState plus a dispatch entry point for
 * ReaderAction values, and builds the concrete session in its companion factory. create makes one
 * scheduler and one Storage and shares them among the components it builds. It then assembles the
 * reader callbacks, the TransactionsManager and three factory lambdas, for drivers, per-reader
 * sessions and scanner providers, and hands them all to ReaderManagerImpl. Order matters:
 * TransactionsManager must exist before its readers join the callback list, and the manager must
 * exist before readerComponent.attach receives it.
 */
package app.reader2

import android.content.Context
import android.os.PowerManager
import app.auth.model.UserConfig
import app.barcode.scanner.ScannerStore
import app.card.session.ReaderComponent
import app.cardreader.CardOption
import app.cardreader.CardReaderInfo
import app.cardreader.FilteredStoreFactory
import app.cardreader.ReaderCallback
import app.cardreader.ReaderStore
import app.cardreader.StatefulReader
import app.cardreader.Translator
import app.modelpicker.ScannerFactoryProvider
import app.bluetooth.BluetoothService
import app.payment.TransactionsManager
import app.reader.config.ReaderConfigurationReporter
import app.reader.config.ReaderConfiguratorStarter
import app.reader.config.ReaderRegistry as ConfigReaderRegistry
import app.state.MirivoReaderRegistry
import app.state.MirivoTouchV1ReaderBonder
import app.state.MirivoV2ReaderBonder
import app.state.ReaderRegistry as StateReaderRegistry
import app.emv.ReaderRegistry as EmvReaderRegistry
import app.emv.ReaderUpdater
import app.state2.ObservableState
import accessibility.PaymentPresenter
import analytics.EventTracker
import platform.ClockFactory
import app.observables.Observables
import app.core.AuthClient
import app.diagnostics.AppInfo
import app.diagnostics.AppState
import printer.link.ConnectionState
import printer.link.DriverFactory
import keystore.Storage
import net.ixrino.ConnectivityMonitor
import threads.Scheduler
import app.update.UpdateStateListener

/**
 * Callers read state and send every change through dispatch; the other three properties expose
 * components that create wires up.
 */
interface ReaderSession2 {
    val state: ObservableState<ReaderState>
    val transactions: TransactionsManager
    val paymentPresenter: PaymentPresenter

    val scannerFactory: ScannerFactoryProvider

    fun dispatch(action: ReaderAction)

    /**
     * Four of the six states carry the signed-in UserConfig, while Initial and NoUserProfile carry
     * none. Each toString returns only the state name, so logging a state never prints the
     * account, readers or sessions.
     */
    sealed class ReaderState {
        object Initial : ReaderState() {
            override fun toString() = "Initial"
        }

        object NoUserProfile : ReaderState() {
            override fun toString() = "NoUserProfile"
        }

        class Paused(val account: UserConfig) : ReaderState() {
            override fun toString() = "Paused"
        }

        class Loading(val account: UserConfig) : ReaderState() {
            override fun toString() = "Loading"
        }

        class Empty(val account: UserConfig) : ReaderState() {
            override fun toString() = "Empty"
        }

        // sessions is keyed by a String, the same type as the name that Save carries and the
        // readerFactory lambda takes.
        class HasReaders(
            val account: UserConfig,
            val readers: List<ConnectionState>,
            val sessions: Map<String, ReaderSession>,
        ) : ReaderState() {
            override fun toString() = "HasReaders"
        }
    }

    sealed class ReaderAction {
        object Start : ReaderAction() {
            override fun toString() = "Start"
        }

        object Stop : ReaderAction() {
            override fun toString() = "Stop"
        }

        /**
         * name, info and reader line up with the (String, CardReaderInfo, StatefulReader)
         * parameters of the readerFactory lambda in create.
         */
        class Save(
            val name: String,
            val info: CardReaderInfo,
            val reader: StatefulReader
        ) : ReaderAction() {
            override fun toString() = "Save"
        }

        class Forget(val name: String) : ReaderAction() {
            override fun toString() = "Forget"
        }

        class ReaderStateChanged(val connectionState: ConnectionState) : ReaderAction() {
            override fun toString() = "ReaderStateChanged"
        }

        /**
         * account is nullable here, while every state that carries an account holds a non-null
         * one.
         */
        class ProfileStateChanged(val account: UserConfig?) : ReaderAction() {
            override fun toString() = "ProfileStateChanged"
        }

        /**
         * Each pair holds a name and a CardReaderInfo, the same two arguments the driverFactory
         * lambda takes to build a StatefulReader.
         */
        class RestoreReaders(
            val readers: List<Pair<String, CardReaderInfo>>,
            val account: UserConfig,
        ) : ReaderAction() {
            override fun toString() = "RestoreReaders"
        }
    }

    companion object ReaderSessionFactory {
        fun create(
            context: Context,
            bluetooth: BluetoothService,
            connectivity: ConnectivityMonitor,
            appInfo: AppInfo,
            loginFlow: AuthClient,
            eventTracker: EventTracker,
            translator: Translator,
            scannerStore: ScannerStore,
            appState: AppState,
        ): ReaderSession2 {
            // This one scheduler goes to most components built below, including every entry in the
            // initial callback list.
            val scheduler = SchedulerFactory.create(Scheduler.INSTANCE)
            val readerComponent = ReaderComponent.FACTORY.create(context, eventTracker, scannerStore, scheduler)

            val cardReaderStore = ReaderStore.factory.create(
                loginFlow, appState, bluetooth, scheduler
            )
            // With a pinpad, the store passed to TransactionsManager is wrapped by
            // FilteredStoreFactory with three card options. Without one, the raw cardReaderStore
            // is used.
            val confirmingStore = if (readerComponent.controller.hasPinpad()) {
                FilteredStoreFactory.create(
                    cardReaderStore,
                    listOf(
                        CardOption.Authentication,
                        CardOption.FineLocationPermission,
                        CardOption.LocationEnabled
                    ),
                    scheduler
                )
            } else {
                cardReaderStore
            }

            // Same pinpad test, but only the Authentication option, so scanner providers and
            // transactions receive differently wrapped stores over the one cardReaderStore.
            val storeForInteractors = if (readerComponent.controller.hasPinpad()) {
                FilteredStoreFactory.create(
                    cardReaderStore,
                    listOf(CardOption.Authentication),
                    scheduler
                )
            } else {
                cardReaderStore
            }

            // Needed only by MirivoTouchV1ReaderBonder below.
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager

            // This single Storage, created with the device's unique id, supplies the key vault,
            // configuration DAO, settings and reader DAO used below.
            val storage = Storage.factory.create(context, appInfo.uniqueDeviceId)

            // Mutable because TransactionsManager's readers are appended once it exists; the
            // combined list then goes to ReaderManagerImpl.
            val callbacks = mutableListOf<ReaderCallback>(
                MirivoReaderRegistry(storage.keyVault, scheduler),
                ConfigReaderRegistry(storage.configurationDao, connectivity, appInfo, ClockFactory.INSTANCE, appState, Observables.observableFor(loginFlow), translator, scheduler),
                ReaderConfiguratorStarter(connectivity, scheduler),
                StateReaderRegistry(storage.keyVault, scheduler),
                EmvReaderRegistry(connectivity, translator, scheduler),
                ReaderUpdater(
                    storage.settings,
                    connectivity,
                    appInfo,
                    ClockFactory.INSTANCE.deviceInfo,
                    appState,
                    Observables.statusOf(loginFlow),
                    scheduler
                ),
                MirivoV2ReaderBonder(scheduler),
                MirivoTouchV1ReaderBonder(powerManager, scheduler),
                ReaderConfigurationReporter(eventTracker, scheduler, appInfo)
            )

            // Feeds both the scanner-provider lambda and ReaderManagerImpl.
            val accountState = Observables.observableFor(loginFlow)

            // The same instance is passed to TransactionsManager and to ReaderManagerImpl.
            val store = CardReaderStore.factory.create()
            val transactionsManager = TransactionsManager.FACTORY.create(
                context,
                connectivity,
                appInfo,
                appState,
                loginFlow,
                eventTracker,
                translator,
                store,
                confirmingStore,
                readerComponent.stateSource
            )

            // Must follow TransactionsManager's construction, so its readers end up in the one
            // callback list the manager receives.
            callbacks.addAll(transactionsManager.readers)

            val driverFactory: (String, CardReaderInfo) -> StatefulReader = { name, hardwareInfo ->
                DriverFactory.create(
                    StatefulReader.COMPANION,
                    readerComponent,
                    bluetooth,
                    name,
                    hardwareInfo
                )
            }

            // Each call builds a fresh UpdateStateListener, so no two reader sessions share one;
            // all share storage.readerDao, translator and the scheduler.
            val readerFactory: (String, CardReaderInfo, StatefulReader) -> ReaderSession = { name, info, reader ->
                val updateStateListener = UpdateStateListener.FACTORY.create(eventTracker, context)
                ReaderSession.factory.create(
                    name,
                    info,
                    reader,
                    storage.readerDao,
                    translator,
                    updateStateListener,
                    scheduler
                )
            }

            // Takes the session as a parameter instead of capturing it, because the manager
            // implementing ReaderSession2 is only constructed further down.
            val interactorsFactory: (ReaderSession2) -> ScannerFactoryProvider =
                { session ->
                    ScannerFactoryProvider.factory.createScanner(
                        session,
                        eventTracker,
                        storeForInteractors,
                        storage.keyVault,
                        bluetooth,
                        accountState,
                        scheduler
                    )
                }

            val readerDao = storage.readerDao
            val paymentPresenter = readerComponent.scanner
            val manager = ReaderManagerImpl(
                callbacks, transactionsManager, store, paymentPresenter, readerDao,
                driverFactory, readerFactory, interactorsFactory, accountState, scheduler
            )
            // Runs only after the manager is built, so readerComponent is given the finished
            // manager together with the TransactionsManager that was created from its stateSource.
            readerComponent.attach(manager, transactionsManager)
            return manager
        }
    }
}
