package com.syrotor.dexloader;

/**
 * The parent of the class loader of the AppRight dex: classes that the dex does not hold come from
 * the app's own class loader.
 */
public class ParentLoader extends ClassLoader {

    public ParentLoader() {
        super(ParentLoader.class.getClassLoader());
    }
}
