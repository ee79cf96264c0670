package com.syvodex.ejb.math.optimization.multidimensional;

import java.io.Serializable;

/**
 * Typesafe enumeration of the gradient algorithms the annealing search can use; the private
 * constructor limits instances to the five constants, and a deserialized copy resolves to its
 * constant, so identity comparison is enough.
 */
public final class AnnealingAlgorithmTypes implements Serializable {

	public static final AnnealingAlgorithmTypes STEEPEST_DESCENT = new AnnealingAlgorithmTypes(0);
	public static final AnnealingAlgorithmTypes FLETCHER_POWELL = new AnnealingAlgorithmTypes(1);
	public static final AnnealingAlgorithmTypes BFGS = new AnnealingAlgorithmTypes(2);
	public static final AnnealingAlgorithmTypes POLAK_RIVIERE = new AnnealingAlgorithmTypes(3);
	public static final AnnealingAlgorithmTypes FLETCHER_REEVES = new AnnealingAlgorithmTypes(4);

	private int value = 0;

	private AnnealingAlgorithmTypes(int value) {
			
		this.value = value;
	}

	private int value() {
			
		return value;
	}

	private Object readResolve() {

		return new AnnealingAlgorithmTypes[] {STEEPEST_DESCENT, FLETCHER_POWELL, BFGS, POLAK_RIVIERE, FLETCHER_REEVES}[value];
	}

}
