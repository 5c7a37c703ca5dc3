package com.evririo.lockscreen.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notifies its callbacks when all of its {@link ReadinessGate} conditions are ready.
 * NOT THREAD SAFE!
 */
public class ReadinessNotifier {

	/** Called when readiness condition is reached. */
	public static interface ReadyCallback {

		/**
		 * The method is called when the {@code owner} is ready.
		 *
		 * @param owner
		 *            the owner of the condition
		 */
		void onReady(@NonNull ReadinessNotifier owner);
	}

	/**
	 * A gate on the way to the condition.
	 * The gate is opened when ready.
	 * The gate is closed when not ready.
	 */
	public static class ReadinessGate {

		/**
		 * Null until the gate is registered with a notifier; until then setReady only stores the
		 * flag.
		 */
		@Nullable
		private ReadinessNotifier owner;

		private boolean ready;

		public ReadinessGate(boolean ready) {
			this.ready = ready;
		}

		/**
		 * A gate has a single owner, so registering it with a second notifier stops the first one
		 * from hearing when it opens.
		 */
		private void attach(ReadinessNotifier newOwner) {
			owner = newOwner;
		}

		public boolean isReady() {
			return ready;
		}

		/**
		 * Only opening triggers the owner's check; closing a gate never notifies anyone.
		 */
		public void setReady(boolean ready) {
			this.ready = ready;
			notifyOwnerIfReady();
		}

		private void notifyOwnerIfReady() {
			if (ready && owner != null) {
				owner.checkConditions();
			}
		}
	}

	/**
	 * Opens when the notifier it is registered on as a callback becomes ready. Used as a condition
	 * of another notifier, it chains the two.
	 */
	public static class ReadySetter extends ReadinessGate implements ReadyCallback {

		public ReadySetter() {
			super(false);
		}

		@Override
		public void onReady(@NonNull ReadinessNotifier owner) {
			setReady(true);
		}
	}

	/** All the gates must be open to notify the callbacks */
	private final List<ReadinessGate> conditions;

	/** When conditions are reached these are notified and thrown. */
	private final List<WeakReference<ReadyCallback>> callbacks = new ArrayList<>();

	/**
	 * The final check fires the given callbacks during construction if every condition is already
	 * open or there are none.
	 */
	public <T extends ReadinessGate> ReadinessNotifier(List<ReadyCallback> callbacks, List<T> conditions) {
		for (ReadyCallback cb : callbacks) {
			this.callbacks.add(new WeakReference<>(cb));
		}
		this.conditions = new ArrayList<>();
		for (T condition : conditions) {
			registerCondition(condition);
		}
		checkConditions();
	}

	public ReadinessNotifier() {
		// With no conditions the notifier is ready at once, so every later addCallback runs its
		// callback synchronously.
		this(Collections.<ReadinessGate>emptyList());
	}

	public <T extends ReadinessGate> ReadinessNotifier(T condition) {
		this(Collections.<T>singletonList(condition));
	}

	public <T extends ReadinessGate> ReadinessNotifier(List<T> conditions) {
		this(Collections.<ReadyCallback>emptyList(), conditions);
	}

	public void addCondition(ReadinessGate condition) {
		registerCondition(condition);
		checkConditions();
	}

	private void registerCondition(ReadinessGate condition) {
		condition.attach(this);
		this.conditions.add(condition);
	}

	/**
	 * When ready, the callback runs now and is not stored. Otherwise it is held only weakly, so
	 * the caller must keep a strong reference or it may be collected and never called.
	 */
	public void addCallback(@NonNull ReadyCallback callback) {
		if (checkConditions()) {
			callback.onReady(this);
		} else {
			callbacks.add(new WeakReference<>(callback));
		}
	}

	private void notifyCallbacks() {
		// Works on a copy so callbacks may add callbacks re-entrantly. removeAll drops only the
		// ones notified or collected, so each callback fires at most once.
		final List<WeakReference<ReadyCallback>> oldCallbacks = new ArrayList<>(callbacks);
		for (WeakReference<ReadyCallback> callback : oldCallbacks) {
			ReadyCallback actualCallback = callback.get();
			if (actualCallback != null) {
				actualCallback.onReady(this);
			}
		}
		callbacks.removeAll(oldCallbacks);
	}

	private boolean checkConditions() {
		for (ReadinessGate condition : new ArrayList<>(conditions)) {
			if (!condition.isReady()) {
				return false;
			}
		}
		notifyCallbacks();
		return true;
	}

}
