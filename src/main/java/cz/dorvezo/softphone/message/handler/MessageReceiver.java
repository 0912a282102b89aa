package cz.dorvezo.softphone.message.handler;

import androidx.lifecycle.Observer;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.Timestamp;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.softphone.app.NotifyTimeOutFilter;
import cz.dorvezo.softphone.message.MessageDetailActivity;
import cz.dorvezo.softphone.message.MessageUtil;
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo;
import cz.dorvezo.softphone.notification.NotificationType;
import cz.dorvezo.softphone.notification.SoftphoneNotificationService;
import cz.dorvezo.startup.Embryo;
import cz.dorvezo.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class that handles receiving incoming messages
 */
class MessageReceiver implements Observer<List<? extends MessageEvent>> {
    private static final Log LOG = new Log(MessageReceiver.class);

    /**
     * onChanged passes incoming events through this filter, and only the filter calls
     * processNotification. Events are not notified directly.
     */
    private final NotifyTimeOutFilter mNotifyTimeOutFilter = new NotifyTimeOutFilter(new int[]{700, 10_000, 30_000}, 2) {

        @Override
        public void doNotification(Event event) {
            processNotification((MessageEvent) event);
        }
    };

    /**
     * Called when a change in events occurs
     */
    void onEventsChanged(ChangedStreams changedStreams) {
        List<String> streams = new ArrayList<>(Arrays.asList(changedStreams.streamKeys));
        updateMessageNotifications(streams);
    }

    @Override
    public void onChanged(List<? extends MessageEvent> list) {
        list.forEach(mNotifyTimeOutFilter::onIncomingNotification);
    }

    void processNotification(MessageEvent event) {
        // Events flagged as read elsewhere get no notification. A missing flag counts as false.
        if (Types.toBool(event.transients.get("readElsewhere"), false)) return;
        //do not show notification if this streamKey is already displayed
        MessageDetailActivity lastShownDetail = Activity.getLast(MessageDetailActivity.class);
        // Skip the notification when the resumed detail screen already shows this event's stream.
        // The repeated null check guards the key lookup.
        if (lastShownDetail != null
                && lastShownDetail.isActivityResumed()
                && lastShownDetail.getEventStream() != null
                && lastShownDetail.getEventStream().key.equals(event.getStream().key)) {
            return;
        }
        UnreadMessagesInfo unreadMessagesInfo = MessageUtil.getUnreadMessagesCount(event.getStreamKey());
        // A notification is shown only when the stream has unread messages and do-not-disturb is
        // off for the event's account.
        if (!unreadMessagesInfo.getUnreadMessageList().isEmpty() && !Instance.Registration.isDndActive(event.getAccountId())) {
            Embryo.getService(SoftphoneNotificationService.class).showMessageEventNotification(
                    event,
                    unreadMessagesInfo,
                    NotificationType.MessageGeneral);
        }
    }

    /**
     * Returns list of threads corresponding to input stream IDs
     *
     * @param streamKeys list of stream IDs
     * @return list of threads
     */
    private List<EventStream> getEventStreams(List<String> streamKeys) {
        // Null keys are removed from the caller's list itself, so that list is changed by this
        // call.
        streamKeys.removeAll(Collections.singleton(null));
        StreamQuery query = new StreamQuery();
        query.withStreamKeys = streamKeys.toArray(new String[0]);
        StreamFetchResult result = Instance.Events.fetch(query);
        // Returns null, not an empty list, when no stream matches, and callers check for null.
        return result.streams.length > 0 ? Arrays.asList(result.streams) : null;
    }

    /**
     * Checks if a thread contains some incoming messages
     *
     * @param streamKey stream id
     * @return true if a thread contains some incoming messages
     */
    private boolean isIncomingMessageStream(String streamKey) {
        EventQuery eventQuery = new EventQuery();
        eventQuery.eventType = MessageEvent.class;
        eventQuery.directionMask = Event.DIRECTION_INCOMING;
        EventPaging eventPaging = new EventPaging();
        // Only totalCount is read, so a single-event page is enough.
        eventPaging.limit = 1;
        eventQuery.streamKey = streamKey;
        return Instance.Events.fetch(eventQuery, eventPaging).totalCount > 0;
    }

    /**
     * Removes notifications for all message threads that has no unread messages
     *
     * @param streamKeys ids of threads to check
     */
    private void updateMessageNotifications(List<String> streamKeys) {
        if (streamKeys.isEmpty()) {
            return;
        }
        List<EventStream> eventStreams = getEventStreams(streamKeys);
        if (eventStreams == null) {
            return;
        }
        SoftphoneNotificationService notificationService = Embryo.getService(SoftphoneNotificationService.class);
        for (EventStream stream : eventStreams) {
            // A notification is cancelled only for a stream with no unread messages that holds at
            // least one message matched by isIncomingMessageStream.
            if (stream.getUnreadCount() == 0 && isIncomingMessageStream(stream.key)) {
                notificationService.cancelMessageNotification(stream.key);
            }
        }
    }

    /**
     * Removes all message notifications
     */
    void clearMessageNotifications() {
        SoftphoneNotificationService notificationService = Embryo.getService(SoftphoneNotificationService.class);
        notificationService.cancelAllMessageNotifications();
    }

    void markMessagesRead(String streamKey, Timestamp timestamp) {
        EventStream stream = EventStream.load(streamKey);
        // Nothing is saved for a missing stream or one without unread messages. A null timestamp
        // marks everything seen up to now.
        if (stream == null || stream.getUnreadCount() <= 0) return;
        if (timestamp != null) {
            stream.setLastSeenTimestamp(timestamp);
        } else {
            stream.setLastSeenNow();
        }
        stream.save();
    }

    void markMessagesRead(List<String> streams) {
        List<EventStream> eventStreams = getEventStreams(streams);
        if (eventStreams == null) return;

        for (EventStream stream : eventStreams) {
            // Streams without unread messages are left untouched and not saved.
            if (stream.getUnreadCount() > 0) {
                stream.setLastSeenNow();
                stream.save();
            }
        }
    }

    public void markAllMessagesRead() {
        StreamQuery streamQuery = new StreamQuery();
        // The legacy call history stream is excluded, so only the other streams are marked read.
        streamQuery.withoutStreamKeys = new String[]{StreamQuery.legacyCallHistoryStreamKey()};
        StreamFetchResult fetchResult = Instance.Events.fetch(streamQuery);
        for (EventStream loadedStream : fetchResult.streams) {
            if (loadedStream.getUnreadCount() > 0) {
                loadedStream.setLastSeenNow();
                loadedStream.save();
            }
        }
    }
}
