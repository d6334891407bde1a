package com.misatra.configswitch.core;

import com.misatra.configswitch.util.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Runs the registered service one request at a time on a background daemon thread. A state
 * machine guards it: from IDLE an operation's event enters that operation's state, whose action
 * runs the request and answers DONE, which leads back to IDLE; every other event is refused, so a
 * request made while another runs returns false and runs nothing. Callbacks run on the
 * background thread.
 */
public final class ConfigFileServices {

    private static final Map<ConfigEvent, ConfigState> FROM_IDLE = Map.of(
            ConfigEvent.PUSH, ConfigState.PUSHING,
            ConfigEvent.FETCH, ConfigState.FETCHING,
            ConfigEvent.RESTORE, ConfigState.RESTORING,
            ConfigEvent.EXPORT, ConfigState.EXPORTING,
            ConfigEvent.IMPORT, ConfigState.IMPORTING);
    private static final SyncReport SYNC_FAILED = new SyncReport(SyncOutcome.FAILED, 0);
    private static final PackReport PACK_FAILED = new PackReport(PackReport.outcome.IO_FAILED, 0, null);
    private static final Map<ConfigState, Action<ConfigState, ConfigEvent>> ACTIONS = new EnumMap<>(ConfigState.class);
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "configswitch-worker");
        thread.setDaemon(true);
        return thread;
    });

    private static IConfigFileService service;
    private static ConfigState state = ConfigState.IDLE;

    static {
        ACTIONS.put(ConfigState.PUSHING, action((SyncRequest request) ->
                service.pushActiveToGlobal(request.paths()), SyncRequest::callback, SYNC_FAILED));
        ACTIONS.put(ConfigState.FETCHING, action((SyncRequest request) ->
                service.fetchGlobalToActive(request.paths()), SyncRequest::callback, SYNC_FAILED));
        ACTIONS.put(ConfigState.RESTORING, action((RestoreRequest request) ->
                service.restore(request.snapshot(), request.targetRoot(), request.backupRoot()),
                RestoreRequest::onResult, SYNC_FAILED));
        ACTIONS.put(ConfigState.EXPORTING, action((ExportRequest request) ->
                service.exportRepo(request.root(), request.output(), request.version()),
                ExportRequest::onResult, PACK_FAILED));
        ACTIONS.put(ConfigState.IMPORTING, action((ImportRequest request) ->
                service.importRepo(request.root(), request.input(), request.backupRoot()),
                ImportRequest::onResult, PACK_FAILED));
    }

    private ConfigFileServices() {
    }

    public static void register(IConfigFileService configFileService) {
        service = configFileService;
    }

    public static boolean push(SyncRequest request) {
        return fire(ConfigEvent.PUSH, request);
    }

    public static boolean fetch(SyncRequest request) {
        return fire(ConfigEvent.FETCH, request);
    }

    public static boolean restore(RestoreRequest request) {
        return fire(ConfigEvent.RESTORE, request);
    }

    public static boolean exportRepo(ExportRequest request) {
        return fire(ConfigEvent.EXPORT, request);
    }

    public static boolean importRepo(ImportRequest request) {
        return fire(ConfigEvent.IMPORT, request);
    }

    /** Takes the transition for event, or refuses it; entering a state runs its action in the background. */
    private static synchronized boolean fire(ConfigEvent event, Object context) {
        ConfigState last = state;
        ConfigState next = last == ConfigState.IDLE ? FROM_IDLE.get(event)
                : event == ConfigEvent.DONE ? ConfigState.IDLE : null;
        if (next == null) {
            Log.info("Refused {} while {}", event, last);
            return false;
        }
        state = next;
        Action<ConfigState, ConfigEvent> action = ACTIONS.get(next);
        if (action != null) {
            WORKER.execute(() -> fire(action.execute(last, next, event, context), null));
        }
        return true;
    }

    /** The action of one operation: calls the service, hands its report to the callback, answers DONE. */
    private static <R, T> Action<ConfigState, ConfigEvent> action(Function<R, T> call,
            Function<R, Consumer<T>> callback, T failed) {
        return (lastState, newState, event, context) -> {
            @SuppressWarnings("unchecked")
            R request = (R) context;
            T report;
            try {
                report = call.apply(request);
            } catch (RuntimeException e) {
                Log.error("{} failed", newState, e);
                report = failed;
            }
            callback.apply(request).accept(report);
            return ConfigEvent.DONE;
        };
    }
}
