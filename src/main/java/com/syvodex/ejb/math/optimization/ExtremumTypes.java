package com.syvodex.ejb.math.optimization;

import com.syvodex.ejb.math.optimization.unidimensional.Extremum;

import java.io.Serializable;

/**
 * A set of objects that represent the types of extremum to find.
 * <p>
 * ExtremumTypes.MINIMUM : a minimum will be found
 * ExtremumTypes.MAXIMUM : a maximum will be found
 */
public final class ExtremumTypes implements Serializable
{
	/**
	 * Only Extremum.MINIMUM or Extremum.MAXIMUM, since the constructor is private.
	 */
	private int value = 0;

  /**
   * Only two instances, MINIMUM and MAXIMUM.
   */
  public final static ExtremumTypes MAXIMUM = 
    new ExtremumTypes(Extremum.MAXIMUM);

  /**
   * Only two instances, MINIMUM and MAXIMUM.
   */
  public final static ExtremumTypes MINIMUM = 
    new ExtremumTypes(Extremum.MINIMUM);

	private ExtremumTypes (int value) 
  {
		this.value = value;
	}

	public int value () 
  {
		return value;
	}

  /**
   * Keeps the two instances unique when a copy is deserialized.
   */
  private Object readResolve()
  {
    // Any value other than MINIMUM's maps to MAXIMUM, so == against the constants still holds for
    // deserialized copies.
    return value == MINIMUM.value ? MINIMUM : MAXIMUM;
  }
}
