package com.evririo.lockscreen.persistency;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.lang.reflect.Type;

/**
 * Stores a field as its JSON text, written and read with {@link DatabaseHelper#getGson()}.
 */
abstract class JsonPersister extends StringType {

    private final Type type;

    JsonPersister(Type type) {
        super(SqlType.LONG_STRING, new Class<?>[0]);
        this.type = type;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return javaObject == null ? null : DatabaseHelper.getGson().toJson(javaObject, type);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return sqlArg == null ? null : DatabaseHelper.getGson().fromJson((String) sqlArg, type);
    }
}
