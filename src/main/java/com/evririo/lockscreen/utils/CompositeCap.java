/*
 * Combines several impression caps: each impression is recorded in every cap, and the whole is
 * capped when any one of them is.
 */
package com.evririo.lockscreen.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeCap implements ImpressionCap {

	private final List<ImpressionCap> caps;

	public CompositeCap(ImpressionCap... caps) {
		this.caps = new ArrayList<>(Arrays.asList(caps));
	}

	@Override
	public void recordImpression() {
		for (ImpressionCap cap : caps) {
			cap.recordImpression();
		}
	}

	@Override
	public boolean isCapped() {
		boolean isCapped = false;
		for (ImpressionCap cap : caps) {
			// Using |= runs every cap's check, so each cap can reset its expired count.
			isCapped |= cap.isCapped();
		}
		return isCapped;
	}

}
