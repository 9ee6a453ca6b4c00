package com.t4l.transition;

import com.t4l.util.Strings;

/**
 * The option of a transition that offers none.
 */
public class DefaultTransitions {
	public static TransitionOption NoOption = new TransitionOption(Strings.getDefaultStrings(), "bricTransitions.options.none");
}
