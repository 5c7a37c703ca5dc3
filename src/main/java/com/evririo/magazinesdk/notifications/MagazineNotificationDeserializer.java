/*
 * Builds a MagazineNotification from a JSON object by walking its properties once, copying each
 * recognised key into a model field and removing that entry from the set as it goes. Day, minute
 * and time-of-day values are scaled to milliseconds, while enum, template and day-array values are
 * handed back to the Gson context. Whatever keys remain after the walk are copied as strings into
 * the model's extras map, so the removal in the first loop is what keeps handled keys out of the
 * extras.
 */
package com.evririo.magazinesdk.notifications;

import com.evririo.magazinesdk.notifications.source.NotificationSource;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The deserializer used to produce instances of {@link MagazineNotification} from their json descriptions.
 * Unknown properties are kept as string extras.
 */
public final class MagazineNotificationDeserializer implements JsonDeserializer {

    /**
     * Unit factors for the conversions below: 60,000 ms per minute, 3,600,000 per hour and
     * 86,400,000 per day.
     */
    private static final long MS_IN_MINUTE = 60000L;
    private static final long MS_IN_HOUR = 3600000L;
    private static final long MS_IN_DAY = 86400000L;

    @Override
    public final Object deserialize(final JsonElement json,
                                    final Type type,
                                    final JsonDeserializationContext context) throws JsonParseException {
        // Throws if the element is not a JSON object; fields for keys that are absent are left as
        // the new instance set them.
        final JsonObject object = json.getAsJsonObject();
        final MagazineNotification model = new MagazineNotification();
        final Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
        for (final Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator(); iterator.hasNext(); ) {

            final Map.Entry<String, JsonElement> element = iterator.next();
            // Keys matched by no case stay in the set and end up in the extras.
            switch (element.getKey()) {
                case ("id"):
                    model.notificationId = object.get("id").getAsString();
                    iterator.remove();
                    break;
                case ("trigger"):
                    model.trigger = context.deserialize(object.get("trigger"), MagazineNotification.Trigger.class);
                    iterator.remove();
                    break;
                // For example a duration of 2 becomes 2 × 86,400,000 = 172,800,000 ms.
                case ("duration"):
                    // Convert days to milliseconds.
                    model.durationMillis = MS_IN_DAY * object.get("duration").getAsLong();
                    iterator.remove();
                    break;
                case ("sourceType"):
                    model.sourceType = context.deserialize(object.get("sourceType"), NotificationSource.SourceType.class);
                    iterator.remove();
                    break;
                case ("validityTime"):
                    // Convert minutes to milliseconds.
                    model.cachedMillis = MS_IN_MINUTE * object.get("validityTime").getAsLong();
                    iterator.remove();
                    break;
                case ("template"):
                    model.template = context.deserialize(object.get("template"), NotificationBuilder.Template.class);
                    iterator.remove();
                    break;
                case ("startTime"):
                    // Convert time of day to milliseconds.
                    model.startTimeOfDay = parseTimeOfDay(object.get("startTime").getAsString());
                    iterator.remove();
                    break;
                case ("endTime"):
                    // Convert time of day to milliseconds.
                    model.endTimeOfDay = parseTimeOfDay(object.get("endTime").getAsString());
                    iterator.remove();
                    break;
                case ("recurrentDays"):
                    model.days = context.deserialize(object.get("recurrentDays"), int[].class);
                    iterator.remove();
                    break;
                case ("snoozeTime"):
                    // Convert minutes to milliseconds.
                    model.lastShownMillis = MS_IN_MINUTE * object.get("snoozeTime").getAsLong();
                    iterator.remove();
                    break;
            }
        }
        final Map<String, String> content = new HashMap<>();
        for (final Map.Entry<String, JsonElement> element : entries) {
            // Every leftover value is read with getAsString, so a nested object or array here
            // makes deserialization throw.
            content.put(element.getKey(), element.getValue().getAsString());
        }
        model.extras = content;
        return model;
    }

    /**
     * Splits on colons and uses only the first two parts, so "08:30" gives 8 × 3,600,000 + 30 ×
     * 60,000 = 30,600,000 ms, and "08:30:15" gives the same. A missing colon or a non-numeric part
     * is rethrown as a JsonSyntaxException carrying the original message.
     */
    private static long parseTimeOfDay(final String timeOfDay) {
        long value = 0;
        try {
            final String[] parts = timeOfDay.split(":");
            value = Long.parseLong(parts[0]) * MS_IN_HOUR + Long.parseLong(parts[1]) * MS_IN_MINUTE;
        } catch (final Exception e) {
            throw new JsonSyntaxException(e.getMessage());
        }
        return value;
    }
}
