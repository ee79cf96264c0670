/*
 * Pairs a type with a value; MINIMUM (1) and MAXIMUM (-1) match Bracket.extremeType.
 */
package com.syvodex.ejb.math.optimization.unidimensional;

import java.io.Serializable;

public class Extremum implements Serializable
{
    public int type;
    public double value;
    public static int MINIMUM = 1;
    public static int MAXIMUM = -1;
}
