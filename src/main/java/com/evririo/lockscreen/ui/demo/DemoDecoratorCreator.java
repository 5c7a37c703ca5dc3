package com.evririo.lockscreen.ui.demo;

/**
 * Maps each decorator type to a factory; every createDecoration call returns a new instance, and
 * because it is protected, code in this package such as DemoBadge can reach it.
 */
public class DemoDecoratorCreator {

    public enum DECORATOR_TYPE {

        PREFERENCES_DECORATOR {
            @Override
            protected Decorator createDecoration() {
                return new PreferencesDecorator();
            }
        },

        ACTIVITY_DECORATOR {
            @Override
            protected Decorator createDecoration() {
                return new ActivityDecorator();
            }
        };

        protected abstract Decorator createDecoration();

    }
}
