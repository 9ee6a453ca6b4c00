package com.t4l.transition;

/**
 * The transitions on offer, and the reading of stored names.
 */
public class TransitionManager {
	/** The available transitions. */
	public static Transition[] getTransitions(boolean a, boolean b, int[] c) {
		return new Transition[] { BricTransitionRenderer.BLEND, BricTransitionRenderer.MOTION_BLEND, BricTransitionRenderer.CIRCLE,
				BricTransitionRenderer.PUSH, BricTransitionRenderer.SPLIT };
	}

	/** Transitions and options by the names the settings store. */
	public static class Legacy {
		/** Null for null or an unknown name. */
		public static Transition getTransitionByName(String name) {
			Transition[] all = getTransitions(true, false, new int[1]);
			for (int i = 0; i < all.length && name != null; i++) {
				if (all[i].getName().equalsIgnoreCase(name)) return all[i];
			}
			return null;
		}

		/** That transition's option with this key, or NoOption. */
		public static TransitionOption getTransitionOptionByNames(String transitionName, String optionName) {
			Transition t = getTransitionByName(transitionName);
			TransitionOption[] options = t == null ? new TransitionOption[0] : t.getOptions();
			for (int i = 0; i < options.length; i++) {
				if (options[i].getKey().equals(optionName)) return options[i];
			}
			return DefaultTransitions.NoOption;
		}
	}
}
