package com.evririo.lockscreen.persistency;

import static org.junit.Assert.assertEquals;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The app's ORMLite database stores a model and reads it back, its list column through the JSON persister.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void storedModelIsReadBackWithItsJsonColumn() throws Exception {
        final Dao<AdConfiguration, String> dao = Application.getInstance().getPersistencyManager()
                .getDao(AdConfiguration.class);
        final AdConfiguration configuration = new AdConfiguration();
        configuration.setId("rss_1");
        configuration.setTargetStarter("rss");
        configuration.setAdFrequency(4);
        configuration.setAdTypes(Arrays.asList(AdTypes.FACEBOOK, AdTypes.ADMOB));
        dao.createOrUpdate(configuration);

        final AdConfiguration read = dao.queryForId("rss_1");
        assertEquals("rss", read.getTargetStarter());
        assertEquals(4, read.getAdFrequency());
        assertEquals(Arrays.asList(AdTypes.FACEBOOK, AdTypes.ADMOB), read.getAdType());
    }
}
