/*
 * Queues analytics events in memory, posts them in batches to the events endpoint, and triggers
 * server-defined event actions when a logged event matches one. start() creates the executor that
 * calls sendEvents every five seconds. It also registers foreground/background callbacks that
 * refresh the action list every fifteen minutes, and fetches the actions once right away.
 * addEvents appends to the shared pending store, checks each event against the cached actions, and
 * forces an early send at fifty queued events. Sending stays blocked until the first action
 * download succeeds. Failed batches, except on client errors, are put back at the front of the
 * queue.
 */
package com.fendavan.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.ResponseEventActions.Condition;
import com.fendavan.sdk.analytics.ResponseEventActions.EventAction;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.callbacks.LogOnOnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.push.inapp.InApp;
import com.fendavan.sdk.push.inapp.InAppType;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.RokoLifecycle;
import com.fendavan.sdk.rokomobi.Settings;
import com.fendavan.sdk.tools.RokoTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RokoLogger {

    private static final String TAG = "RokoLogger";

    private static final String APP_OPEN = "appOpen";

    /**
     * Period of the foreground refresh of event actions, in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static int UPDATE_EVENT_ACTIONS_INTERVAL = 15 * 60 * 1000;
    /**
     * Queue size at which addEvents triggers an immediate send instead of waiting for the next
     * scheduled run.
     */
    private static final int MAX_EVENTS_COUNT = 50;
    /**
     * Seconds between scheduled runs of sendEvents; start() passes TimeUnit.SECONDS with it.
     */
    private static final long TRACKING_INTERVAL = 5;

    /**
     * Runs both the periodic and the early sends. It is created in start() unless one was supplied
     * through setScheduledExecutorService.
     */
    private static ScheduledExecutorService scheduledExecutorService;

    private static RokoLoggerAPI client;

    /**
     * Pending events; the store's inner list also serves as the lock for every change to the
     * queue.
     */
    private static EventStorage pendingEvents = new EventStorage();

    /**
     * Source of the refresh timer, replaceable through setTimerFactory.
     */
    static private TimerFactory timerFactory = new TimerFactory();
    /**
     * Non-null only while the app is in the foreground; it is replaced on each foreground callback
     * and cleared on background.
     */
    private static Timer updateEventActionsTimer;

    /**
     * Varargs convenience that forwards to the collection overload; a null array is ignored.
     */
    public static void addEvents(Event... events) {
        if (events != null) {
            RokoLogger.addEvents(Arrays.asList(events));
        }
    }

    /**
     * Appends the events and runs action matching on just these new ones. When the queue reaches
     * MAX_EVENTS_COUNT it posts an extra send task; for example, 10 events added to 45 queued
     * makes 55 and triggers it. The executor must already exist, so start() or
     * setScheduledExecutorService has to run first.
     */
    public static void addEvents(Collection<Event> events) {

        if (events == null) {
            return;
        }

        // Holding the queue lock keeps sendEvents from taking and clearing a batch between the add
        // and the size check.
        synchronized (pendingEvents.events) {
            pendingEvents.addAll(events);
            checkEventActions(events);

            if (pendingEvents.size() >= MAX_EVENTS_COUNT) {
                scheduledExecutorService.execute(loggerTask());
            }
        }
    }

    /**
     * Compares each event against every cached action whose eventName equals the event's name and
     * whose date window contains now. An action without a conversation loads and shows its
     * notification. An action with a showable conversation starts the Instabot only if all of the
     * action's conditions hold for the event.
     */
    private static void checkEventActions(Collection<Event> events) {
        if (events == null)
            return;

        List<EventAction> actionList = RokoMobi.getSettings().eventActionList;

        for (Event event : events) {
            // Takes the class monitor, the same one updateEventActions holds while rebuilding the
            // Instabot map, so matching and showing don't interleave with that rebuild.
            synchronized (RokoLogger.class) {
                for (EventAction action : actionList) {
                    if (action != null && action.eventName.equals(event.name) && action.isTimeInRange()) {
                        if (action.conversation == null) {
                            showEventAction(action);
                        } else if (action.conversation.isShowable()){
                            if (checkConditions(event, action.conditions)) {
                                new Instabot().show(action.conversation.objectId, action.objectId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Location-type properties that checkConditions skips, so a condition on any of them never
     * fails.
     */
    private static Set<String> ignoreConditions = new HashSet<String>() {{
        add("city");
        add("region");
        add("country");
        add("ipadress");
    }};

    /**
     * Returns true only when every non-ignored condition holds, so a null or empty list passes.
     * System properties come from settings, except carrier and network type, which are read live
     * from Settings. Other properties are looked up among the event's own properties regardless of
     * case, so a condition on "Price" finds an event key "price". The first failing condition
     * returns false.
     */
    static boolean checkConditions(Event event, List<Condition> conditions){
        if (conditions != null){
            for (Condition condition : conditions){

                boolean conditionResult = false;
                String operator = condition.getOperator();

                if (ignoreConditions.contains(condition.getProperty())){
                    continue;
                }

                if (condition.isSystemProperty) {
                    String conditionValue = RokoMobi.getSettings()
                            .getString(condition.getProperty(), null);
                    if ("carrier".equalsIgnoreCase(condition.getProperty())){
                        conditionValue = Settings.getCarrier();
                    } else if ("networktype".equalsIgnoreCase(condition.getProperty())){
                        conditionValue = Settings.getNetworkType();
                    }
                    conditionResult = checkValue(conditionValue, operator, condition.value, condition.valueType);
                } else {
                    // Copying into a case-insensitive TreeMap lets the raw condition.property
                    // match keys written in any case.
                    Map<String, Object> caseInsensitiveProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    caseInsensitiveProperties.putAll(event.properties);

                    Object conditionValue = caseInsensitiveProperties.get(condition.property);
                    conditionResult = checkValue(conditionValue, operator, condition.value, condition.valueType);
                }
                if (!conditionResult){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dispatches on valueType (string, boolean or decimal, in any case); any other type fails, and
     * a missing value satisfies only isNotSet. For example, a decimal greaterThan condition with
     * value "10" and a property of 12.5 parses to 12.5 > 10.0 and passes. A property "abc" throws
     * NumberFormatException and fails instead.
     */
    private static boolean checkValue(Object firstValue, String operator, String secondValue, String valueType) {
        if (firstValue == null) {
            if ("isnotset".equalsIgnoreCase(operator)) {
                return true;
            }
            return false;
        }
        String firstValueAsString = firstValue.toString();
        if ("string".equalsIgnoreCase(valueType)) {
            return checkStringValues(firstValueAsString, operator, secondValue);
        }
        if ("boolean".equalsIgnoreCase(valueType)) {
            // Boolean.valueOf yields true only for "true" in any case, so anything else, such as
            // "yes", becomes false.
            return checkBooleanValue(Boolean.valueOf(firstValueAsString), operator, Boolean.valueOf(secondValue));
        }
        if ("decimal".equalsIgnoreCase(valueType)) {
            try {
                return checkDecimalValue(Double.parseDouble(firstValueAsString), operator, Double.parseDouble(secondValue));
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Both numbers are already parsed by the time this runs, so isNotSet gives false and isSet
     * gives true; unrecognized operators pass.
     */
    private static boolean checkDecimalValue(Double firstValue, String operator, Double secondValue) {
        if ("isNotSet".equalsIgnoreCase(operator)) {
            return firstValue == null;
        }
        if ("equals".equalsIgnoreCase(operator)) {
            // Double.equals compares exact values, so a computed 0.1 + 0.2 does not equal a
            // condition value of 0.3.
            return firstValue.equals(secondValue);
        }
        if ("notEquals".equalsIgnoreCase(operator)) {
            return !firstValue.equals(secondValue);
        }
        if ("isSet".equalsIgnoreCase(operator)) {
            return firstValue != null;
        }
        if ("greaterThan".equalsIgnoreCase(operator)) {
            return firstValue > secondValue;
        }
        if ("lessThan".equalsIgnoreCase(operator)) {
            return firstValue < secondValue;
        }
        if ("greaterThanOrEquals".equalsIgnoreCase(operator)) {
            return firstValue >= secondValue;
        }
        if ("lessThanOrEquals".equalsIgnoreCase(operator)) {
            return firstValue <= secondValue;
        }
        return true;
    }

    /**
     * Equality ignores case, and isNotSet and isSet test for an empty string; unrecognized
     * operators pass.
     */
    private static boolean checkStringValues(String firstValue, String operator, String secondValue) {
        if ("isNotSet".equalsIgnoreCase(operator)) {
            return TextUtils.isEmpty(firstValue);
        }
        if ("equals".equalsIgnoreCase(operator)) {
            return firstValue.equalsIgnoreCase(secondValue);
        }
        if ("notEquals".equalsIgnoreCase(operator)) {
            return !firstValue.equalsIgnoreCase(secondValue);
        }
        if ("isSet".equalsIgnoreCase(operator)) {
            return !TextUtils.isEmpty(firstValue);
        }
        return true;
    }

    /**
     * Boolean.valueOf returns the shared TRUE and FALSE instances, so the == and != below compare
     * values; unrecognized operators pass.
     */
    private static boolean checkBooleanValue(Boolean firstValue, String operator, Boolean secondValue) {
        if ("isNotSet".equalsIgnoreCase(operator)) {
            return firstValue == null;
        }
        if ("equals".equalsIgnoreCase(operator)) {
            return firstValue == secondValue;
        }
        if ("notEquals".equalsIgnoreCase(operator)) {
            return firstValue != secondValue;
        }
        if ("isSet".equalsIgnoreCase(operator)) {
            return firstValue != null;
        }
        return true;
    }

    /**
     * Drops events with an empty name and strips property keys that are empty or longer than 256
     * characters. The list passed in is the store's CopyOnWriteArrayList, whose iterator walks a
     * snapshot. Removing through the list while iterating therefore does not throw.
     */
    static private void filterInvalidEvents(Collection<Event> events) {
        Iterator<Event> eventIterator = events.iterator();
        while (eventIterator.hasNext()) {
            final Event event = eventIterator.next();

            if (TextUtils.isEmpty(event.name)) {
                events.remove(event);
            } else if (event.properties != null) {
                Iterator<Map.Entry<String, Object>> propertyIterator = event.properties.entrySet().iterator();
                while (propertyIterator.hasNext()) {
                    Map.Entry<String, Object> propertyItem = propertyIterator.next();
                    if (TextUtils.isEmpty(propertyItem.getKey()) || propertyItem.getKey().length() > 256) {
                        propertyIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Set after the first successful action download; until then sendEvents returns without
     * sending, so events keep queuing.
     */
    static boolean firstEventsActionsDownloaded = false;

    /**
     * Takes the whole filtered queue as one batch under the queue lock, empties the queue, and
     * posts the batch with the current session id. A success with code 200 logs the batch. On
     * failure, a 4xx response discards the batch, while any other code puts it back ahead of
     * events queued since, keeping the original order.
     */
    static void sendEvents() {

        if (!firstEventsActionsDownloaded) return;

        final Analytics analytics = new Analytics();
        synchronized (pendingEvents.events) {

            filterInvalidEvents(pendingEvents.asList());

            if (pendingEvents.size() == 0) {
                return;
            }

            // Copies before clear(), because asList returns the live list that clear() empties.
            final List<Event> events = new ArrayList<>(pendingEvents.asList());
            pendingEvents.clear();

            analytics.events = events;
        }

        analytics.applicationSessionUUID = RokoMobi.getSettings().getSessionId();

        client().sendEvents(analytics)
                .onSuccess(new OnSuccessCallback<Response>() {
                    @Override
                    public void success(Response response) {
                        if (response.code == 200) {
                            String body = Json.serialize(analytics);
                            Log.i(TAG, "Sent events\n" + body);
                        }
                    }
                })
                .onFailure(new OnFailureCallback<Response>() {
                    @Override
                    public void failure(Response response) {
                        Log.e(TAG, "Error " + response.code + " " + response.body);
                        // Client errors are treated as permanent, so the batch is emptied and the
                        // re-insert below adds nothing.
                        if (response.code >= 400 && response.code < 500) {
                            analytics.events.clear();
                        }
                        synchronized (pendingEvents.events){
                            pendingEvents.addAll(0, analytics.events);
                        }
                    }
                });
    }

    static void setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        RokoLogger.scheduledExecutorService = scheduledExecutorService;
    }

    /**
     * Starts sending at once and then every TRACKING_INTERVAL seconds, and hooks the app lifecycle
     * for the action refresh. It also fetches the actions immediately, so sending can begin before
     * the first foreground callback.
     */
    public static void start (){

        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        scheduledExecutorService.scheduleAtFixedRate(loggerTask(), 0, TRACKING_INTERVAL, TimeUnit.SECONDS);

        AppLifecycle.addListener(new RokoLifecycle.Callback() {
            @Override
            public void appForeground() {

                // Cancels any previous timer so only one refresh schedule runs.
                if (updateEventActionsTimer != null) {
                    updateEventActionsTimer.cancel();
                }

                updateEventActionsTimer = timerFactory.buildTimer();
                // The first refresh fires immediately, then repeats every
                // UPDATE_EVENT_ACTIONS_INTERVAL milliseconds while the app stays in the
                // foreground.
                updateEventActionsTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        updateEventActions();
                    }

                }, 0, UPDATE_EVENT_ACTIONS_INTERVAL);
            }

            @Override
            public void appBackground() {
                updateEventActionsTimer.cancel();
                updateEventActionsTimer = null;
            }
        });

        updateEventActions();
    }

    @Deprecated
    public static void start (Context context) {
        start();
    }

    /**
     * Fetches the actions for the current session and refills the cached list and the Instabot map
     * with those whose window contains now. On the first successful download only, an appOpen
     * action is shown if its conversation is under its send limit and the app is in the
     * foreground. The flag set at the end then unblocks sendEvents. A null data field leaves the
     * cache and the flag untouched, and failures are only logged.
     */
    public static void updateEventActions(){
        client().updateEventActions(RokoMobi.getSettings().getSessionId())
                .onSuccess(new OnSuccessCallback<ResponseEventActions>() {
                    @Override
                    public void success(ResponseEventActions response) {
                        if (response.data == null) return;

                        Log.d(TAG, "updateEventActions: " + response.data.size() + " events received");
                        List<EventAction> actionList = RokoMobi.getSettings().eventActionList;
                        actionList.clear();
                        Instabot.instabots.clear();
                        for (EventAction action : response.data) {
                            if (action.isTimeInRange()) {
                                actionList.add(action);

                                if (action.conversation != null) {
                                    synchronized (RokoLogger.class) {
                                        Instabot.instabots.put(action.conversation.objectId, action.conversation);
                                        if (APP_OPEN.equals(action.type) && !firstEventsActionsDownloaded
                                                && !action.conversation.isSentLimitReached
                                                && RokoTools.isAppOnForeground(RokoMobi.getInstance().getApplicationContext())) {
                                            new Instabot().show(action.conversation.objectId, action.objectId);
                                        }
                                    }
                                }
                            }
                        }
                        synchronized (RokoLogger.class) {
                            RokoMobi.getSettings().eventActionList = actionList;
                        }
                        firstEventsActionsDownloaded = true;
                    }
                })
                .onFailure(new LogOnOnFailureCallback(TAG));
    }

    private static void showEventAction(final EventAction event) {
        // Uses the notification's id when there is one, otherwise the promo campaign's, so one of
        // the two must be set.
        long notificationID = event.notification == null ? event.promoCampaign.objectId : event.notification.objectId;

        client().loadNotification(notificationID)
                .onSuccess(new OnSuccessCallback<ResponseNotification>() {
                               @Override
                    public void success(final ResponseNotification response) {
                                // Nothing is shown without an overlay; the in-app type follows
                                // which of the two ids was used.
                                if (response.data.overlay == null) return;
                                   InAppType type = event.notification != null ? InAppType.TYPE_OVERLAY : InAppType.TYPE_PROMO;
                                   InApp.show(response.data.overlay.objectId, type);
                           }
                       }
                )
                .onFailure(new LogOnOnFailureCallback(TAG));
    }

    /**
     * Built on first use from the apiUrl in settings at that moment, then reused.
     */
    private static RokoLoggerAPI client() {
        if (client == null) {
            client = RokoHttp.client(RokoMobi.getSettings().apiUrl, RokoLoggerAPI.class);
        }

        return client;
    }

    private interface RokoLoggerAPI {
        @POST("/events")
        Call<Response, Response> sendEvents(@Body Analytics analytics);

        @GET("/eventactions/?applicationSessionUUID={sessionId}&resolve=conversation,conversation.conversationTree,conversation.MessageStyle")
        Call<ResponseEventActions, Response> updateEventActions(@Path("sessionId") String applicationSessionUUID);

        @GET("/notifications/{notificationId}")
        Call<ResponseNotification, Response> loadNotification(@Path("notificationId") long eventActionId);
    }

    /**
     * Wraps sendEvents so it can be handed to the executor for both scheduled and early sends.
     */
    private static Runnable loggerTask() {
        return new Runnable() {
            @Override
            public void run() {
                RokoLogger.sendEvents();
            }
        };
    }

    /**
     * Replaces the pending store; the new store's list becomes the queue lock.
     */
    static void setEventStorage(EventStorage eventStorage) {
        RokoLogger.pendingEvents = eventStorage;
    }

    /**
     * Thin wrapper over a CopyOnWriteArrayList. Its list is exposed through asList and, from the
     * outer class, also used as a monitor.
     */
    static class EventStorage {
        private final CopyOnWriteArrayList<Event> events = new CopyOnWriteArrayList<>();

        public void add(Event event) {
            events.add(event);
        }

        public void remove(Event event) {
            events.remove(event);
        }

        public void addAll(Collection<Event> events) {
            this.events.addAll(events);
        }

        public void addAll(int position, Collection<Event> events) {
            this.events.addAll(position, events);
        }

        public void addAll(Event[] events) {
            this.events.addAll(Arrays.asList(events));
        }

        public void addAll(int position, Event[] events) {
            this.events.addAll(position, Arrays.asList(events));
        }

        public void clear() {
            this.events.clear();
        }

        /**
         * Returns the live list, not a copy, so changes made through it affect the queue.
         */
        public List<Event> asList() {
            return events;
        }
        public int size() {
            return events.size();
        }
    }

    static void setTimerFactory(TimerFactory timerFactory) {
        RokoLogger.timerFactory = timerFactory;
    }

    /**
     * Supplies timers for the foreground refresh; setTimerFactory lets another implementation be
     * swapped in.
     */
    static class TimerFactory {
        Timer buildTimer() {
            return new Timer();
        }
    }
}
