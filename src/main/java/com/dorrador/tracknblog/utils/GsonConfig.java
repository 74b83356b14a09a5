/*
 * Builds the app's Gson instances: getBuilder registers adapters that write DateTime and Date as
 * ISO 8601 strings in UTC and read them back, and buildDefaultJson adds Expose-only fields plus a
 * factory that gives FeedItem's action its concrete class. Both date adapters share the two static
 * formatters, which Joda makes immutable, so one copy serves every thread and every Gson built
 * here.
 */
package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.db.models.FeedAction;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.News;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * The Gson set-up of the app: dates travel as ISO 8601 strings (written in UTC).
 */
public class GsonConfig {

    /**
     * Full date-time with milliseconds, always converted to UTC, so a DateTime at 12:00+02:00
     * prints as ...T10:00:00.000Z.
     */
    private static final DateTimeFormatter fmtOut = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC);
    /**
     * The parser accepts ISO forms with optional parts, and withOffsetParsed keeps the offset
     * written in the text, so "...T12:00+02:00" parses to a DateTime in +02:00 instead of the
     * device zone.
     */
    private static final DateTimeFormatter fmtIn = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

    /**
     * The Gson of the REST API: only fields marked with Expose are read and written.
     */
    public static Gson buildDefaultJson() {
        // The Expose filter also binds the FeedItem delegate below, because that delegate is taken
        // from this same Gson.
        return getBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(new FeedItemAdapterFactory())
                .create();
    }

    /**
     * Dates only, with no Expose filter and no FeedItem handling, for callers that need every
     * field written.
     */
    public static GsonBuilder getBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(Date.class, new DateAdapter());
    }

    private static class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(fmtOut.print(src));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Malformed text makes Joda throw IllegalArgumentException, which is wrapped so
                // Gson reports an ordinary parse failure.
                return fmtIn.parseDateTime(json.getAsString());
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // A Date's epoch milliseconds go through the same UTC formatter as DateTime.
            return new JsonPrimitive(fmtOut.print(src.getTime()));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // The parsed offset is dropped here, but the instant stays the same.
                return fmtIn.parseDateTime(json.getAsString()).toDate();
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * FeedItem's "action" is a FeedTrack when action_type is "training" and News when it is
     * "news"; other types leave the action null. The other fields go through Gson's own adapter.
     */
    private static class FeedItemAdapterFactory implements TypeAdapterFactory {
        private static final String ACTION = "action";

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Returning null tells Gson that this factory does not handle the type, so it asks the
            // next factory.
            if (type.getRawType() != FeedItem.class) {
                return null;
            }
            // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
            // use; gson.getAdapter(FeedItem) would return this adapter again and recurse.
            final TypeAdapter<FeedItem> delegate = gson.getDelegateAdapter(this, TypeToken.get(FeedItem.class));
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<FeedItem>() {
                @Override
                public void write(JsonWriter out, FeedItem value) throws IOException {
                    // The "action" member is then set from the action's runtime class, so fields
                    // of FeedTrack or News are written, replacing any member the delegate already
                    // wrote.
                    JsonElement tree = delegate.toJsonTree(value);
                    if (value != null && value.getAction() != null && tree.isJsonObject()) {
                        tree.getAsJsonObject().add(ACTION, gson.toJsonTree(value.getAction()));
                    }
                    elementAdapter.write(out, tree);
                }

                @Override
                public FeedItem read(JsonReader in) throws IOException {
                    // Reading a tree first lets the same input go to the delegate and also be
                    // searched for "action".
                    JsonElement tree = elementAdapter.read(in);
                    FeedItem item = delegate.fromJsonTree(tree);
                    if (item != null && tree.isJsonObject()) {
                        JsonElement action = tree.getAsJsonObject().get(ACTION);
                        // With action_type "news" the action object is parsed as News; an unknown
                        // type, a missing member or a JSON null leaves setAction uncalled.
                        Class<? extends FeedAction> actionClass = getActionClass(item.getActionType());
                        if (action != null && !action.isJsonNull() && actionClass != null) {
                            item.setAction(gson.fromJson(action, actionClass));
                        }
                    }
                    return item;
                }
            };
        }

        /**
         * A null actionType matches neither constant, because equals is called on the constant, so
         * it also yields null.
         */
        private static Class<? extends FeedAction> getActionClass(String actionType) {
            if (FeedItem.TYPE_TRAINING.equals(actionType)) {
                return FeedTrack.class;
            }
            if (FeedItem.TYPE_NEWS.equals(actionType)) {
                return News.class;
            }
            return null;
        }
    }
}
