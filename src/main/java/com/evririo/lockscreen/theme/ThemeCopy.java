package com.evririo.lockscreen.theme;

/**
 * A class which stores basic information about a theme (needed to identify the package where it comes from).
 */
public class ThemeCopy extends ThemeDescriptor {

    /**
     * Keeps only package name and version. Equality ignores package-name case and never matches
     * another class.
     */
    public ThemeCopy(ThemeStyle style) {
        super(style.getPackageName(), style.getVersion());
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ThemeCopy that = (ThemeCopy)obj;
        return getPackageName().equalsIgnoreCase(that.getPackageName());
    }

    @Override
    public int hashCode(){
        String name = getPackageName();
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
