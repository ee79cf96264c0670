package com.syvodex.ejb.math.optimization.multidimensional;

/**
 * Typesafe enumeration of the gradient algorithms the annealing search can use; the private
 * constructor limits instances to the five constants, so identity comparison is enough.
 */
public final class AnnealingAlgorithmTypes {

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

}
