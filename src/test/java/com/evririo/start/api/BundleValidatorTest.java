package com.evririo.start.api;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InvalidObjectException;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BundleValidatorTest {

    @Test
    public void externalPluginContentNeedsEveryMandatoryKey() throws Exception {
        Bundle content = new Bundle();
        for (String key : new String[]{"title1", "itemText", "starterIcon1", "settingIcon"}) {
            content.putString(key, key);
        }
        try {
            BundleValidator.validate(content);
            fail("accepted content without a template");
        } catch (InvalidObjectException expected) {
            // the template is missing
        }
        content.putString("contentTemplate", "1");
        assertSame(content, BundleValidator.validate(content));
    }
}
