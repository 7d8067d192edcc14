/*
 * Time interpolator that eases in and out cubically: input 0.25 gives 0.0625, 0.5 gives 0.5, and
 * 0.75 gives 0.9375.
 */
package com.dorritec.bmob;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float input) {
		float output = 0;
		if ((input *= 2) < 1) {
			output = 0.5f * input * input * input;
		} else {
			input -= 2;
			output=0.5f  * (input * input *input+2);
		}
		return output;
	}

}
