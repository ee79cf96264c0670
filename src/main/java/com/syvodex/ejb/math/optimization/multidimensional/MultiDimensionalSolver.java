/*
 * Remote EJB contract for multi-dimensional searches, each taking an ExtremumTypes value and a
 * start point and returning a double array. None of the search methods takes a function argument,
 * so the function comes in separately, through setFunction or the home's create(reference). Powell
 * and the five derivative methods share the line-search parameters: bracketing and locating
 * algorithms, an initial step, line and stop tolerances, an iteration cap and a function-change
 * tolerance. Across the methods, the declared exceptions include
 * TooManyMultiDimensionalIterationsException, which carries a partial result, and
 * InvalidMultiDimensionalFunctionException, which carries the rejected point, in different
 * combinations.
 */
package com.syvodex.ejb.math.optimization.multidimensional;

import com.syvodex.ejb.math.optimization.ExtremumTypes;
import com.syvodex.ejb.math.optimization.FunctionDelivery;
import com.syvodex.ejb.math.optimization.FunctionDeliveryException;
import com.syvodex.ejb.math.optimization.unidimensional.BracketingAlgorithm;
import com.syvodex.ejb.math.optimization.unidimensional.LocateAlgorithm;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface MultiDimensionalSolver extends EJBObject {

	void setFunction(FunctionDelivery reference) throws FunctionDeliveryException, RemoteException;

	/**
	 * Takes only a start point and a function-change tolerance, with no iteration cap and no
	 * line-search algorithms, yet still declares the too-many-iterations exception.
	 */
	double[] nelderMead(ExtremumTypes search_type,
			double[] start_x_array,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, MultiDimensionalException, InvalidMultiDimensionalFunctionException, RemoteException;

	/**
	 * axis_array, a two-dimensional array, is the only input beyond the parameter list of the
	 * derivative methods.
	 */
	double[] powell(ExtremumTypes search_type,
			double[] start_x_array,
			double[][] axis_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	/**
	 * The five deriv methods have identical parameters and throws clauses and differ only by name,
	 * and the five AnnealingAlgorithmTypes constants repeat those names.
	 */
	double[] derivSteepestDescent(ExtremumTypes search_type,
			double[] start_x_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	double[] derivFletcherPowell(ExtremumTypes search_type,
			double[] start_x_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	double[] derivBFGS(ExtremumTypes search_type,
			double[] start_x_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	double[] derivPolakRiviere(ExtremumTypes search_type,
			double[] start_x_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	double[] derivFletcherReeves(ExtremumTypes search_type,
			double[] start_x_array,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double initial_step,
			double line_tolerance,
			double stop_tolerance,
			int max_no_iterations,
			double f_delta_tolerance) throws TooManyMultiDimensionalIterationsException, InvalidMultiDimensionalFunctionException, MultiDimensionalException, RemoteException;

	/**
	 * The constraint data comes as a matrix, a bound array and an int type array, plus a scale
	 * vector; among the search exceptions, only MultiDimensionalException is declared here.
	 */
	double[] linearConstraintRosen(ExtremumTypes search_type,
			double[] start_x_array,
			double[][] constraint_matrix,
			double[] constraint_bound_array,
			int[] constraint_type_array,
			double[] scale_vector,
			double tolerance) throws MultiDimensionalException, RemoteException;

	/**
	 * This overload takes no line-search algorithms and, like linearConstraintRosen, declares only
	 * MultiDimensionalException among the search exceptions.
	 */
	double[] globalAnnealing(ExtremumTypes search_type,
			double[] start_x_array,
			int number_iterations,
			double temperature,
			double temperature_factor,
			double tolerance,
			double converged_temperature,
			int converged_temperature_iterations) throws MultiDimensionalException, RemoteException;

	/**
	 * Adds the shared line-search parameters and one AnnealingAlgorithmTypes constant that selects
	 * the gradient method, and also declares InvalidMultiDimensionalFunctionException.
	 */
	double[] globalAnnealing(ExtremumTypes search_type,
			double[] start_x_array,
			int number_iterations,
			double temperature,
			double temperature_factor,
			BracketingAlgorithm bracket_algorithm,
			LocateAlgorithm locate_algorithm,
			double intial_step,
			double line_tolerance,
			double convergence_criterion,
			int max_no_iterations,
			double converged_temperature,
			AnnealingAlgorithmTypes annealing_algorithm) throws MultiDimensionalException, InvalidMultiDimensionalFunctionException, RemoteException;
}
