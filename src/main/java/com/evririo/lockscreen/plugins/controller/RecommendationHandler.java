/*
 * Applies on/off recommendations to a backing store and then to subclass hooks: an enabled item is
 * stored and passed to onEnabled, and a disabled one is removed and passed to onDisabled.
 */
package com.evririo.lockscreen.plugins.controller;

import com.evririo.lockscreen.theme.server.RecommendationConsumer;
import com.evririo.lockscreen.utils.AbstractDataAccess;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.OnOffApp;
import com.google.common.base.Preconditions;

public abstract class RecommendationHandler<SetterType extends OnOffApp> implements
		RecommendationConsumer<SetterType> {
	private static final String TAG = RecommendationConsumer.class.getSimpleName();
	private final AbstractDataAccess<SetterType> store;

	public RecommendationHandler(AbstractDataAccess<SetterType> store) {
		// A null store fails here with a NullPointerException rather than at the first
		// recommendation.
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public void processRecommendation(SetterType data) {
		Logger.debug(TAG, "processRecommendation: " + data);
		try {
			if (data.isEnable()) {
				store.putObject(data);
				onEnabled(data);
			} else {
				store.removeObject(data);
				onDisabled(data);
			}
		} catch (DAOException e) {
			// A store failure is only logged and never rethrown; the matching hook is skipped
			// because the throw comes before it.
			Logger.w(TAG, e);
		}
	}

	protected abstract void onEnabled(SetterType data);

	protected abstract void onDisabled(SetterType data);

	protected AbstractDataAccess<SetterType> getStore() {
		return store;
	}

}
