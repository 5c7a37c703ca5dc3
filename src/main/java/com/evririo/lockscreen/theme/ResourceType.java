/*
 * Resource kinds, each carrying a type string in defType; for example, BOOLEAN uses "bool".
 */
package com.evririo.lockscreen.theme;

enum ResourceType {
    RAW("raw"),
    STRING("string"),
    DRAWABLE("drawable"),
    COLOR("color"),
    DIMEN("dimen"),
    IMAGE_PATH("image_path"),
    BOOLEAN("bool");

    public final String defType;

    ResourceType(final String defType) {
        this.defType = defType;
    }

}
