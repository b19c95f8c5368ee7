/*
 * Collects analytics events in an in-memory pending list and sends them as one POST batch to
 * "/events/", together with user and device parameters. The record methods stamp each event with a
 * random UUID and a time in seconds. recordAppStart can reload stored events and then either
 * flushes at once or persists the app start event, depending on the sync settings. flushEvents
 * takes a snapshot of the list, clears it and sends it. A retriable send failure saves the built
 * parameters under a random key and schedules a retry, and the retry manager later calls
 * retryFailedEvents to replay them. The lock on this guards the pending list and the shared
 * formatter.
 */
package com.helpshift.analytics.events;

import com.helpshift.account.domainmodel.UserDM;
import com.helpshift.analytics.AnalyticsEventDAO;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.analytics.dto.AnalyticsEventDTO;
import com.helpshift.common.AutoRetriable;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.network.GuardedNetwork;
import com.helpshift.common.domain.network.Network;
import com.helpshift.common.domain.network.PostNetwork;
import com.helpshift.common.domain.network.RequestParamsUtil;
import com.helpshift.common.domain.network.SafeNetwork;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Device;
import com.helpshift.common.platform.JsonSerializer;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.util.DateUtil;
import com.helpshift.util.ListUtil;
import com.helpshift.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import sdk.config.store.model.SdkSettings;

public class AnalyticsEventManager implements AutoRetriable {
    private final Domain dataModel;
    private final Platform platform;
    private final JsonSerializer serializer;
    private final AnalyticsEventDAO store;
    private List<AnalyticsEventDTO> pendingEvents;
    private SdkSettings settings;
    /**
     * US symbols force a '.' decimal separator whatever the default locale is; for example 1234567
     * ms / 1000 gives "1234.567".
     */
    final private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    public AnalyticsEventManager(Domain dataModel, Platform platform) {
        this.dataModel = dataModel;
        this.platform = platform;
        serializer = platform.getJsonSerializer();
        store = platform.getAnalyticsEventDAO();
        settings = dataModel.getSettings();
        // Registering here means the retry manager calls retryFailedEvents for ANALYTICS retries.
        this.dataModel.getAutoRetryFailedEventDM().register(AutoRetryFailedEventDM.EventType.ANALYTICS, this);
        pendingEvents = new ArrayList<>();
    }

    private void addPendingEvent(AnalyticsEventDTO eventDTO) {
        pendingEvents.add(eventDTO);
    }

    private void addPendingEvents(List<AnalyticsEventDTO> events) {
        pendingEvents.addAll(events);
    }

    /**
     * Starts from the user params and adds the serialized batch as "e". pv, rv, cc and dln are
     * only added when non-empty, so the request leaves those keys out rather than sending blanks.
     */
    private HashMap<String, String> buildEventParams(String json, UserDM user) {
        HashMap<String, String> eventParam = RequestParamsUtil.getUserParams(user);
        eventParam.put("id", getUserId(user));
        eventParam.put("e", json);
        Device deviceInfoDM = platform.getDevice();
        eventParam.put("v", deviceInfoDM.getSdkVersion());
        eventParam.put("os", deviceInfoDM.getOsVersion());
        eventParam.put("av", deviceInfoDM.getAppVersion());
        eventParam.put("dm", deviceInfoDM.getDeviceModel());
        eventParam.put("s", settings.getString("sdkType"));
        String pv = settings.getString("pluginVersion");
        String rv = settings.getString("runtimeVersion");
        if (!StringUtil.isEmpty(pv)) {
            eventParam.put("pv", pv);
        }
        if (!StringUtil.isEmpty(rv)) {
            eventParam.put("rv", rv);
        }
        eventParam.put("rs", deviceInfoDM.getRom());
        String countryCode = deviceInfoDM.getSimCountryIso();
        if (!StringUtil.isEmpty(countryCode)) {
            eventParam.put("cc", countryCode);
        }
        eventParam.put("ln", deviceInfoDM.getLanguage());
        String dln = dataModel.getLocaleProvider().getDeviceLanguage();
        if (!StringUtil.isEmpty(dln)) {
            eventParam.put("dln", dln);
        }
        eventParam.put("and_id", deviceInfoDM.getAndroidId());
        return eventParam;
    }

    /**
     * Uses the encoded identifier when the resolver gives one, and the user's local id for
     * anonymous users or users without an identifier.
     */
    private String getUserId(UserDM user) {
        UserIdentifierResolver resolver = new UserIdentifierResolver(platform);
        String userId = resolver.resolveIdentifier(user);
        if (StringUtil.isEmpty(userId)) {
            userId = user.getLocalId();
        }
        return userId;
    }

    /**
     * Builds a new wrapped POST chain on every call.
     */
    private Network createEventRequest() {
        PostNetwork endpoint =
                new PostNetwork("/events/", dataModel, platform);
        GuardedNetwork networkRequest= new GuardedNetwork(endpoint);
        return new SafeNetwork(networkRequest);
    }

    private void sendEventsBatch(List<AnalyticsEventDTO> eventAnalyticsDTOList, UserDM user) {
        // A null or empty batch makes no request and leaves the last sync time unchanged.
        if (ListUtil.isEmpty(eventAnalyticsDTOList)) {
            return;
        }

        HashMap<String, String> eventParams =
                buildEventParams(serializer.serializeAnalyticsEvents(eventAnalyticsDTOList), user);
        try {
            RequestData requestData= new RequestData(eventParams);
            Network request = createEventRequest();
            request.makeRequest(requestData);
            // Reached only when makeRequest returns without throwing.
            settings.updateLastSyncTime();
        } catch (RootAPIException e) {
            // A non-retriable failure is swallowed and the batch is not saved. Otherwise the
            // already built params, including the user data at send time, are stored so a retry
            // replays the same request. The exception then goes on to the caller.
            if (e.exceptionType != NetworkException.NON_RETRIABLE) {
                String key = UUID.randomUUID().toString();
                store.saveFailedEvent(key, eventParams);
                dataModel.getAutoRetryFailedEventDM().scheduleRetry(
                        AutoRetryFailedEventDM.EventType.ANALYTICS, e.getServerStatusCode());
                throw e;
            }
        }
    }

    @Override
    public void retryFailedEvents(AutoRetryFailedEventDM.EventType eventType) {
        if (eventType != AutoRetryFailedEventDM.EventType.ANALYTICS) {
            return;
        }

        // Keys are the random UUIDs assigned in sendEventsBatch.
        Map<String, HashMap<String, String>> eventsMap = store.getFailedEvents();
        if (eventsMap == null || eventsMap.size() <= 0) {
            return;
        }

        // One request chain is reused for every saved batch.
        Network request = createEventRequest();
        for (String key : eventsMap.keySet()) {
            try {
                RequestData requestData = new RequestData(eventsMap.get(key));
                request.makeRequest(requestData);
                store.removeFailedEvent(key);
            } catch (RootAPIException e) {
                // A retriable error stops the loop, leaving this entry and any unvisited ones
                // stored for the next retry. A non-retriable one drops the entry so it is never
                // replayed.
                if (e.exceptionType != NetworkException.NON_RETRIABLE) {
                    throw e;
                }
                store.removeFailedEvent(key);
            }
        }
    }
    public synchronized void clearPendingEvents() {
        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }
    public synchronized List<AnalyticsEventDTO> getPendingEvents() {
        // Returns a copy, so the caller can neither change nor see later changes to the internal
        // list.
        List<AnalyticsEventDTO> pending = new ArrayList<>();
        if (pendingEvents != null) {
            pending.addAll(pendingEvents);
        }
        return pending;
    }

    public synchronized void recordEvent(AnalyticsEventType eventType) {
        recordEventWithParams(eventType, null);
    }

    public synchronized void recordEventWithId(AnalyticsEventType eventType, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        recordEventWithParams(eventType, params);
    }

    public synchronized void recordEventWithParams(AnalyticsEventType eventType, Map<String, Object> params) {
        // Milliseconds divided by 1000 as a double, giving seconds with three decimals.
        String timeStamp = DECIMAL_FORMAT.format(System.currentTimeMillis() / 1000d);
        String id = UUID.randomUUID().toString();
        AnalyticsEventDTO eventAnalyticsDTO = new AnalyticsEventDTO(id, eventType, params, timeStamp);
        addPendingEvent(eventAnalyticsDTO);
    }

    public void recordAppStart(UserDM user) {
        // When set, nothing is recorded and stored events are not reloaded.
        boolean disableAppLaunchEvent = settings.getBoolean("disableAppLaunchEvent");
        if (disableAppLaunchEvent) {
            return;
        }
        AnalyticsEventDTO eventAnalyticsDTO;
        // The pending list and DECIMAL_FORMAT are shared with the synchronized record methods.
        synchronized (this) {
            // Only an empty list pulls in events that earlier storeEvent calls persisted, so they
            // join the next batch.
            if (ListUtil.isEmpty(pendingEvents)) {
                addPendingEvents(store.getStoredEvents());
            }
            String id = UUID.randomUUID().toString();
            String timeStamp = DECIMAL_FORMAT.format(System.currentTimeMillis() / 1000d);
            eventAnalyticsDTO = new AnalyticsEventDTO(id, AnalyticsEventType.APP_START, null, timeStamp);
            addPendingEvent(eventAnalyticsDTO);
        }
        // Elapsed milliseconds are compared directly with the sync interval, and Math.abs makes a
        // clock that went backwards count too. For example, last sync 1000, now 61000 and interval
        // 60000 gives 60000 >= 60000, so it syncs.
        boolean shouldSync = Math.abs(System.currentTimeMillis() - settings.getLastSyncTime()) >= settings.getSyncInterval();
        // DateUtil.isValid decides whether the stored last sync time can be used; an invalid one
        // forces a send.
        boolean launchTimeUnknown = !DateUtil.isValid(settings.getLastSyncTime());
        // Send right away when forced or due; otherwise keep the event stored for a later batch.
        if (settings.isSyncForced() || shouldSync || launchTimeUnknown) {
            flushEvents(user);
        } else {
            // The event also stays in pendingEvents; storing it lets a later recordAppStart reload
            // it when the list starts out empty.
            store.storeEvent(eventAnalyticsDTO);
        }
    }

    public void flushEvents(UserDM user) {
        List<AnalyticsEventDTO> events;
        // Copied and cleared under one lock, so an event recorded in between is not lost.
        synchronized (this) {
            events = getPendingEvents();
            clearPendingEvents();
        }
        // Stored events are dropped before sending. If a retriable send fails, the saved
        // failed-event params are then the only copy of the batch.
        store.clearStoredEvents();
        // It may throw RootAPIException from here even though the pending list is already cleared.
        sendEventsBatch(events, user);
    }
}
