/*
 * Gson adapter that keeps polymorphic setters intact. serialize writes the runtime class name into
 * an "@class" property, and deserialize reads it back to pick the concrete AbstractSetter
 * subclass. Anything it cannot map becomes an UnknownSetter holding the original JSON text.
 */
package com.evririo.start.server.recommender.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AbstractSetterDeserializer implements JsonDeserializer<AbstractSetter>, JsonSerializer<AbstractSetter> {

    @Override
    public AbstractSetter deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException if the element is not a JSON object, before
        // any fallback applies.
        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        final UnknownSetter unknownSetter = new UnknownSetter(jsonElement.toString());
        final JsonElement abstractSetterClass = jsonObject.get("@class");
        if (null != abstractSetterClass) {
            final String stringClassName = abstractSetterClass.getAsString();
            try {
                // Loads the class without running its static initializers. A class that is not an
                // AbstractSetter subtype falls back to UnknownSetter instead of being
                // deserialized.
                final Class<?> setterClass = Class.forName(stringClassName, false, AbstractSetterDeserializer.class.getClassLoader());
                if (!AbstractSetter.class.isAssignableFrom(setterClass)) {
                    return unknownSetter;
                }
                return jsonDeserializationContext.deserialize(jsonObject, setterClass);
            } catch (final ClassNotFoundException e) {
                return unknownSetter;
            }
        } else {
            return unknownSetter;
        }
    }

    @Override
    public JsonElement serialize(final AbstractSetter abstractSetter, final Type type, final JsonSerializationContext jsonSerializationContext) {
        final JsonElement jsonElement = jsonSerializationContext.serialize(abstractSetter);
        // The tag is added to the object produced by default serialization, alongside the setter's
        // own fields.
        jsonElement.getAsJsonObject().addProperty("@class", abstractSetter.getClass().getCanonicalName());
        return jsonElement;
    }
}
